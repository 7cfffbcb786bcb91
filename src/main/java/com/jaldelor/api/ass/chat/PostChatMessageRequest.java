package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.call.ParamServiceCall;

/**
 * Posts a message; the room name is sent under the roomId key.
 */
public class PostChatMessageRequest extends ParamServiceCall {
	@Override protected String getPath()	{ return "/IPostChatMessage"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class that will send a chat message
	 * @param roomName Name of the chat room
	 * @param message The chat message
	 */
	public PostChatMessageRequest(String roomName, String message)
	{
		// The key is roomId even though the value passed is a room name.
		params.put("roomId", roomName);
		params.put("message", message);
	}
}
