/*
 * Describes a POST to the add-friend-request endpoint. The target user name and a message go as
 * form parameters in the inherited params map, and AddFriendRequestCall sends it.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

/**
 * add friend
 */
public class AddFriendRequestApi extends ServiceCall {

	public AddFriendRequestApi(String targetUserName, String msg) {
		this.params.put("targetUserName", targetUserName);
		this.params.put("msg", msg);
	}

	@Override
	protected String getPath() {
		return "/IAddFriendRequest";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}
}
