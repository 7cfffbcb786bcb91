/*
 * Sends a SearchUserParams call and delivers the matching users as a GetUsersResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class SearchUserRequest extends ServiceRequest {

	public SearchUserRequest(SearchUserParams params,
			ResultCallback<GetUsersResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * The parent's parsed result is cast to BaseResponse for GetUsersResponse.parse;
	 * HttpHeaderParser builds the cache entry from the headers.
	 */
	@Override
	protected com.android.volley.Response<GetUsersResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(GetUsersResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
