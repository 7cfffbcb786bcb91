package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.call.ParamServiceCall;

public class ReportChatMessageRequest extends ParamServiceCall {
	@Override protected String getPath()	{ return "/IReportChatMessage"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class containing a request to report a user
	 * @param rid Identifier of the reported post
	 * @param userName userName of the user who is being reported
	 * @param reasonId Reason ID number for the report
	 */
	public ReportChatMessageRequest(String roomName, String rid, String userName, int reasonId)
	{
		params.put("roomId", roomName);
		params.put("rid", rid);
		params.put("userName", userName);
		params.put("reasonId", String.valueOf(reasonId));
	}
}
