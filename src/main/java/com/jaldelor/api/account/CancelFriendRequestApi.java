/*
 * Sends a PUT to cancel a friend request. The user name and a removeRequest flag of 1 go in the
 * query string rather than in the form parameters.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

public class CancelFriendRequestApi extends ServiceCall {
	public CancelFriendRequestApi(String userName) {
		this.uriBuilder.appendQueryParameter("removeRequest", "1");
		this.uriBuilder.appendQueryParameter("userName", userName);
	}

	@Override
	protected String getPath() {
		return "/ICancelFriendRequest";
	}

	@Override
	public int getMethod() {
		return Method.PUT;
	}

}
