/*
 * POSTs a birthday string as the single form parameter to the profile-birthday endpoint;
 * SetBirthdayCall parses the reply.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

public class SetBirthdayApi extends ServiceCall {

	public SetBirthdayApi(String birthday) {
		this.params.put("birthday", birthday);
	}

	@Override
	protected String getPath() {
		return "/ISetProfileBirthday";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}
}
