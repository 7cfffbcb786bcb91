/*
 * Sends a GetPermissionParams call and reads its reply as badge counts through
 * BadgeCountsResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class GetPermissionRequest extends ServiceRequest {

	public GetPermissionRequest(GetPermissionParams params,
			ResultCallback<BadgeCountsResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * Casts the parent's parsed result to BaseResponse for parseBadgeCounts; HttpHeaderParser
	 * builds the cache entry from the reply headers.
	 */
	@Override
	protected com.android.volley.Response<BadgeCountsResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(BadgeCountsResponse.parseBadgeCounts((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
