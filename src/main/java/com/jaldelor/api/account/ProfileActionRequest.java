/*
 * Sends a DenyFriendRequest call and delivers the outcome to the callback as an AgeResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

public class ProfileActionRequest extends ServiceRequest {

	public ProfileActionRequest(DenyFriendRequest params,
			ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * Casts the parent's parsed result to BaseResponse, converts it with AgeResponse.parse, and
	 * attaches the cache entry HttpHeaderParser reads from the reply headers.
	 */
	@Override
	protected com.android.volley.Response<AgeResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(AgeResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
