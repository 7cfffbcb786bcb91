package com.jaldelor.api.account;

import com.jaldelor.api.request.call.AuthCall;
import com.android.volley.Request.Method;

/**
 * Login with user name and password.
 */
public class LoginApi extends AuthCall {
    /**
     * construct a call for a local user
     * @param userName using username/password combination
     * @param password
     */
    public LoginApi( String userName, String password ) {
    	// Credentials are posted as form parameters.
    	this.params.put("userName", userName);
    	this.params.put("password", password);
    }
    
	@Override
	protected String getPath() {
		return "/ILogin";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}
}
