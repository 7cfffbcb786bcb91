/*
 * Reads the msg field from a chat post reply, but only when the result code is 1.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;

public class PostChatMessageResponse extends BaseResponse {
	public String msg;

	public PostChatMessageResponse() {}
	public PostChatMessageResponse(BaseResponse other) { super(other); }

	public static PostChatMessageResponse parse(BaseResponse base) {
		PostChatMessageResponse response = new PostChatMessageResponse(base);
		// For any other code, success stays as copied from base and msg stays null. With code 1,
		// success is set true once msg is read, whatever the base flag was, and a missing msg
		// clears it.
		if (response.code == 1) {
			try {
				response.msg	= response.json.getString("msg");
				response.success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				response.success = false;
			}
		}
		return response;
	}
}
