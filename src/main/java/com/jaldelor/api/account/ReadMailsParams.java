/*
 * Builds the "/IReadMails" call with method code 1; all message ids travel as one string under
 * "msgIDs".
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class ReadMailsParams extends ServiceCall {
	
	public ReadMailsParams(String msgIds) {
		super();
		params.put("msgIDs", msgIds);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IReadMails";
	}
	

}
