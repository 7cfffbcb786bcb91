/*
 * Builds the "/fb/ICreateUser" call with method code 1, carrying only the user name in the params
 * map.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.params.BaseServiceCall;

public class CreateFbUserParams extends BaseServiceCall {

	public CreateFbUserParams(String userName) {
		super();
		params.put("userName", userName);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/fb/ICreateUser";
	}

}
