/*
 * Builds the "/IDelProfileComment" call with method code 1, sending the profile's user name and
 * the "rids" string in the params map.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class DelProfileCommentParams extends ServiceCall {

	public DelProfileCommentParams(String userName, String rids)  {
		super();
		params.put("userName", userName);
		params.put("rids", rids);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IDelProfileComment";
	}
}
