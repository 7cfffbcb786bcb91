/*
 * Sends a DelMailsParams call and delivers the outcome to the callback as an AgeResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

public class DelMailsRequest extends ServiceRequest {

	public DelMailsRequest(DelMailsParams params,
			ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * The parent's parsed result is cast to BaseResponse and passed to AgeResponse.parse; the
	 * cache entry comes from HttpHeaderParser reading the raw reply headers.
	 */
	@Override
	protected com.android.volley.Response<AgeResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(AgeResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
