/*
 * Builds the users-in-room query, passing the room id as a URL parameter.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.url.UrlRequest;

/**
 * GetUsersInRoom
 * 
 */
public class UsersInRoomRequest extends UrlRequest {

	public UsersInRoomRequest(String roomId) {
		uriBuilder.appendQueryParameter("roomId", roomId);
	}

	@Override
	protected String getPath() {
		return "/IGetUsersInChatRoomEx";
	}
}
