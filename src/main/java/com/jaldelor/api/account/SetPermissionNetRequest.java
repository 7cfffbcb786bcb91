/*
 * Network request that sends a SetPermissionRequest and delivers a BadgeCountsResponse, not a
 * permission-specific type. The superclass parse produces the generic BaseResponse, which is then
 * narrowed here.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class SetPermissionNetRequest extends ServiceRequest {
	public SetPermissionNetRequest(SetPermissionRequest request, ResultCallback<BadgeCountsResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected com.android.volley.Response<BadgeCountsResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// The superclass result is cast to BaseResponse and read for badge counts. The cache
		// headers are parsed from the raw HTTP response so Volley can apply its usual caching to
		// the reply.
		BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;
		BadgeCountsResponse r = BadgeCountsResponse.parseBadgeCounts(base);
		return com.android.volley.Response.success(r, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
