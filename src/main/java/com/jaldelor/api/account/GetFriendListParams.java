/*
 * Builds the "/IGetFriendList" call with type, offset and size as query parameters; for (0, 20, 1)
 * it appends type=1, offset=0 and size=20 in that order.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetFriendListParams extends ServiceCall {
	
	public GetFriendListParams(int startIdx, int maxRows, int rosterType) {
		super();
		uriBuilder.appendQueryParameter("type", Integer.toString(rosterType));
		uriBuilder.appendQueryParameter("offset", Integer.toString(startIdx));
		uriBuilder.appendQueryParameter("size", Integer.toString(maxRows));
	}
	
	@Override
	protected String getPath() {
		return "/IGetFriendList";
	}

	
}
