/*
 * Login call bound to the /fb/ILogin path with method code 1; everything else comes from
 * LoginServiceCall.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.LoginServiceCall;

public class LoginRequest extends LoginServiceCall
{
	@Override protected String getPath()	{ return "/fb/ILogin"; }
	@Override public int getMethod()		{ return 1; }
}
