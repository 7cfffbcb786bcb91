package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.call.ParamServiceCall;

public class AddInviteRequest extends ParamServiceCall {
	@Override protected String getPath()	{ return "/IAddInvite"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class containing a request to add an invite
	 * @param userName userName of the person who will receive the invite
	 * @param roomName Name of the room where the member is to be invited to
	 */
	public AddInviteRequest(String userName, String roomName)
	{
		params.put("userName", userName);
		params.put("roomId", roomName);
		// Always asks for a mail to be sent with the invite.
		params.put("sendMail", "1");
	}
}
