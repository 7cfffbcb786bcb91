package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.call.ParamServiceCall;

public class CreateRoomRequest extends ParamServiceCall {
	@Override protected String getPath()	{ return "/ICreateRoom"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class containing a request to create a chat room
	 * @param roomName Name of the chat room
	 * @param isPrivate Whether the room is private
	 */
	public CreateRoomRequest(String roomName, boolean isPrivate)
	{
		params.put("roomName", roomName);
		// Any value other than true is sent as PUBLIC.
		params.put("roomType", isPrivate ? "PRIVATE" : "PUBLIC");
	}
}
