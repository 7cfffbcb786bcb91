/*
 * POSTs the target user name as a form parameter to the block-user endpoint; BlockUserCall parses
 * the reply.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

public class BlockUserApi extends ServiceCall {
	public BlockUserApi(String targetUserName) {
		this.params.put("targetUserName", targetUserName);
	}
	
	@Override
	protected String getPath() {
		return "/IBlockUser";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}
}
