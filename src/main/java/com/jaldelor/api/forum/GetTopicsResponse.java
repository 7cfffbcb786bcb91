/*
 * Converts a BaseResponse into a list of topics. It is shared by the topic list and topic search
 * requests. parse reads data.topics on success and, on any JSONException, returns an empty failed
 * response with topics null.
 */
package com.jaldelor.api.forum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class GetTopicsResponse extends BaseResponse
{
	public ArrayList<IGetTopics.Topic>	topics;

	public static GetTopicsResponse parse(final BaseResponse base) {
		GetTopicsResponse response;

		try {
			response = new GetTopicsResponse(base);
			if(response.success) {
				JSONObject joData = response.json.getJSONObject("data");
				// Discarded, but its read makes a missing or non-integer size fail the parse.
				joData.getInt("size");
				JSONArray jaTopics = joData.getJSONArray("topics");
				response.topics = new ArrayList<IGetTopics.Topic>();
				for(int i = 0; i < jaTopics.length(); i++) {
					JSONObject joTopic = jaTopics.getJSONObject(i);
					// Each element nests the topic under its own data object, unlike
					// PostTopicResponse, which passes data straight to Topic.
					JSONObject joTopicData = joTopic.getJSONObject("data");
					response.topics.add(new IGetTopics.Topic(joTopicData));
				}
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
			response = new GetTopicsResponse();
			// Returning a new instance drops any topics already parsed before the error.
			response.success = false;
		}

		return response;
	}

	public GetTopicsResponse(final BaseResponse base) {
		super(base);
	}

	public GetTopicsResponse() {

	}
}
