package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.call.ParamServiceCall;

public class AddBanRequest extends ParamServiceCall {
	@Override protected String getPath()	{ return "/IAddBan"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class containing a request to ban a user
	 * @param userName userName of the user to ban
	 * @param roomName Name of the room where the member is being banned from
	 * @param duration How long to ban the user for
	 */
	public AddBanRequest(String roomName, String userName, int duration)
	{
		params.put("userName", userName);
		params.put("roomId", roomName);
		// Duration goes out as decimal text; its unit is not set here.
		params.put("duration", Integer.toString(duration));
	}
}
