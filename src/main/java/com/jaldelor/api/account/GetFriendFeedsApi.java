/*
 * Asks the friend-feeds endpoint for a fixed page of 50 events, with no other query parameters.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetFriendFeedsApi extends ServiceCall {

	public GetFriendFeedsApi() {
		uriBuilder.appendQueryParameter("size", "50");
	}
	
	@Override
	protected String getPath() {
		return "/IGetFriendFeeds";
	}
}
