/*
 * Turns a base service response into a list of chat posts by reading each entry's nested data
 * object from the top-level data array.
 */
package com.jaldelor.api.ass.chat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.api.ass.chat.IGetChatMessages$ChatPost;

public class ChatMessagesResponse extends BaseResponse {

	public ArrayList<IGetChatMessages$ChatPost> posts;

	public ChatMessagesResponse() {

	}

	public ChatMessagesResponse(BaseResponse baseResponse) {
		super(baseResponse);
	}

	/**
	 * When the base response failed, the returned response has a null posts list. Any JSON error
	 * yields a fresh response with success false and no posts, so partial results are dropped.
	 */
	public static ChatMessagesResponse parseChatMessages(BaseResponse baseResponse) {
		ChatMessagesResponse response = null;
		try {
			response = new ChatMessagesResponse(baseResponse);
			if (response.success) {

				response.posts = new ArrayList<IGetChatMessages$ChatPost>();

				JSONArray array = response.json.getJSONArray("data");
				for(int i=0;i<array.length();i++) {
					JSONObject object = array.getJSONObject(i)
							.getJSONObject("data");
					response.posts.add(new IGetChatMessages$ChatPost(object));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = new ChatMessagesResponse();
			response.success = false;
		}

		return response;

	}

}
