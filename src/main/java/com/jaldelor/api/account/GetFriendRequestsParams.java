/*
 * Builds the "/IGetFriendRequests" call, paging with "offset" and "size" query parameters; for
 * (40, 20) it appends offset=40 and size=20.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetFriendRequestsParams extends ServiceCall {

	public GetFriendRequestsParams(int startIdx, int maxRows) {
		super();
		uriBuilder.appendQueryParameter("offset", Integer.toString(startIdx));
		uriBuilder.appendQueryParameter("size", Integer.toString(maxRows));
	}
	
	@Override
	protected String getPath() {
		return "/IGetFriendRequests";
	}

	
}
