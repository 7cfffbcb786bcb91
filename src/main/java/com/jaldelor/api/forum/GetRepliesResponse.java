/*
 * Converts a BaseResponse into a list of replies. parse reads data.replies when the base reports
 * success, and on any JSONException it returns a fresh response with success=false and replies
 * left null.
 */
package com.jaldelor.api.forum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class GetRepliesResponse extends BaseResponse
{
	public ArrayList<IGetReplies.Reply>	replies;

	public static GetRepliesResponse parse(final BaseResponse base) {
		GetRepliesResponse response;

		try {
			response = new GetRepliesResponse(base);
			if(response.success) {
				JSONObject joData = response.json.getJSONObject("data");
				// Only read so that a missing or non-integer size aborts the parse; the number
				// itself is not used.
				joData.getInt("size");
				JSONArray jaReplies = joData.getJSONArray("replies");
				response.replies = new ArrayList<IGetReplies.Reply>();
				for(int i = 0; i < jaReplies.length(); i++) {
					JSONObject joReply = jaReplies.getJSONObject(i);
					// Each array element holds its reply under a nested data object; one element
					// lacking it fails the whole list.
					JSONObject joReplyData = joReply.getJSONObject("data");
					response.replies.add(new IGetReplies.Reply(joReplyData));
				}
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
			response = new GetRepliesResponse();
			// The partial list is dropped, so callers never see a half-filled replies field.
			response.success = false;
		}

		return response;
	}

	public GetRepliesResponse(final BaseResponse base) {
		super(base);
	}

	public GetRepliesResponse() {

	}
}
