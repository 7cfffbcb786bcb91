/*
 * Service call to the permission path with method code 1. It sends three integer settings,
 * profile, contact and mail, as decimal strings in params; for example, profile 2 is sent as "2".
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class SetPermissionRequest extends ServiceCall {
	@Override protected String getPath()	{ return "/ISetPermission"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class containing a request to set user permissions
	 */
	public SetPermissionRequest(int profile, int contact, int mail)
	{
		params.put("profile", Integer.toString(profile));
		params.put("contact", Integer.toString(contact));
		params.put("mail", Integer.toString(mail));
	}
}
