/*
 * POSTs the target user name as a form parameter to the unblock-user endpoint, mirroring
 * BlockUserApi.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

public class UnblockUserApi extends ServiceCall {

	public UnblockUserApi(String targetUserName) {
		this.params.put("targetUserName", targetUserName);
	}

	@Override
	protected String getPath() {
		return "/IUnblockUser";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}
}
