package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.url.UrlRequest;

/**
 * JoinRoom
 */
public class JoinRoomRequest extends UrlRequest {

	/**
	 * Placed in the body parameters, not the query, to match the POST method below.
	 */
	public JoinRoomRequest(String roomId) {
		params.put("roomId", roomId);
	}

	@Override
	public int getMethod() {
		// POST, the room id is sent as a body parameter
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IJoinRoom";
	}
}
