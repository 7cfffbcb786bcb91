/*
 * Builds the "/ICreateUser" call, putting the user name and password into the params map and
 * overriding the method code with 1.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.params.BaseServiceCall;

public class CreateUserParams extends BaseServiceCall {

	public CreateUserParams(String userName, String pass) {
		super();
		params.put("userName", userName);
		params.put("password", pass);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/ICreateUser";
	}

}
