/*
 * Builds the "/ILogout" call with method code 1 and no parameters.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.params.BaseServiceCall;

public class LogoutParams extends BaseServiceCall {
	
	@Override
	public int getMethod() {
		return 1;
	}
	
	@Override
	protected String getPath() {
		return "/ILogout";
	}
}
