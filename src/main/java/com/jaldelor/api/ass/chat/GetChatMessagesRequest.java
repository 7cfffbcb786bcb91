package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.call.ParamServiceCall;

public class GetChatMessagesRequest extends ParamServiceCall {
	@Override protected String getPath()	{ return "/IGetChatMessages"; }

	/**
	 * Class containing a request to get the chat messages for a particular room
	 * @param roomName Name of the room
	 */
	public GetChatMessagesRequest(String roomName)
	{
		uriBuilder.appendQueryParameter("roomName", roomName);
		// Always asks for 10 messages; the caller cannot change the page size.
		uriBuilder.appendQueryParameter("size", "10");
	}
}
