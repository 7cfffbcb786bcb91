/*
 * Builds the "/IDelMails" call with method code 1; all message ids travel as one string under
 * "msgIDs".
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class DelMailsParams extends ServiceCall {
	
	public DelMailsParams(String msgIds) {
		super();
		params.put("msgIDs", msgIds);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IDelMails";
	}
	

}
