/*
 * Treats a reply as successful only if the base succeeded and its top-level name field equals
 * ChatRoomUser, ignoring case; for example, a name of "chatroomuser" passes.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;

public class ChatRoomUserResponse extends BaseResponse {

	public ChatRoomUserResponse() {}
	public ChatRoomUserResponse(BaseResponse other) { super(other); }

	public static ChatRoomUserResponse parse(BaseResponse base) {
		ChatRoomUserResponse resp;
		try {
			resp = new ChatRoomUserResponse(base);
			if (resp.success) {
				// getString throws when name is missing. That lands in the catch below and
				// replaces the base copy with a new failed response.
				String name = resp.json.getString("name");
				if (name == null || !name.equalsIgnoreCase("ChatRoomUser"))
					resp.success = false;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			resp = new ChatRoomUserResponse();
			resp.success = false;
		}
		return resp;
	}
}
