/*
 * Sends a GetFriendListParams call and delivers a FriendListResponse built from the parent's
 * parsed reply.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class GetFriendListRequest extends ServiceRequest {

	public GetFriendListRequest(GetFriendListParams params,
			ResultCallback<FriendListResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * The parent's result is cast to BaseResponse and passed to parseFriendList; cache metadata
	 * comes from HttpHeaderParser on the reply headers.
	 */
	@Override
	protected com.android.volley.Response<FriendListResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(FriendListResponse.parseFriendList((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
