/*
 * Converts a BaseResponse into the single topic the server returns after a post. On success it
 * reads the data object, and on JSONException it returns a fresh response with success=false and
 * topic null.
 */
package com.jaldelor.api.forum;

import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class PostTopicResponse extends BaseResponse
{
	public IGetTopics.Topic	topic;

	public static PostTopicResponse parse(final BaseResponse base) {
		PostTopicResponse response;

		try {
			response = new PostTopicResponse(base);
			if(response.success) {
				JSONObject joData = response.json.getJSONObject("data");
				// The data object itself is the topic here, with no per-element nested data as in
				// GetTopicsResponse.
				response.topic = new IGetTopics.Topic(joData);
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
			response = new PostTopicResponse();
			response.success = false;
		}

		return response;
	}

	public PostTopicResponse(final BaseResponse base) {
		super(base);
	}

	public PostTopicResponse() {

	}
}
