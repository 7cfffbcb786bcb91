/*
 * Sends a GetFriendRequestsParams call and parses the reply into a FriendRequestsResponse holding
 * either the full request list or only the total count.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class FriendRequestsRequest extends ServiceRequest {
	
	/**
	 * Chosen at construction and handed to parseFriendRequests when the reply arrives; true reads
	 * only the count.
	 */
	private boolean totalOnly;

	public FriendRequestsRequest(GetFriendRequestsParams params, boolean totalOnly,
			ResultCallback<FriendRequestsResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
		this.totalOnly = totalOnly;
	}

	/**
	 * Casts the parent's parsed result to BaseResponse before parsing; HttpHeaderParser builds the
	 * cache entry from the headers.
	 */
	@Override
	protected com.android.volley.Response<FriendRequestsResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(FriendRequestsResponse.parseFriendRequests((BaseResponse) super.parseNetworkResponse(response).result, totalOnly), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
