/*
 * Builds the result of joining a room: a reply code of 1 counts as success only if its data parses
 * as a room.
 */
package com.jaldelor.api.ass.chat;

import org.json.JSONException;

import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;

public class JoinRoomResponse extends BaseResponse {

	public JoinRoomResponse() {

	}

	public JoinRoomResponse(BaseResponse baseResponse) {
		super(baseResponse);
	}

	public static JoinRoomResponse parseJoinRoom(BaseResponse baseResponse) {
		JoinRoomResponse response = new JoinRoomResponse(baseResponse);
		// For any other code, success keeps whatever value the base response set.
		if (response.code == 1) {
			try {
				// parsing the room only validates the returned data
				new IGetRoomList$ChatRoom(response.json
						.getJSONObject("data"));
				response.success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				response.success = false;
			}
		}

		return response;
	}
}
