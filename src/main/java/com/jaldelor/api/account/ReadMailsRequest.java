/*
 * Sends a ReadMailsParams call and delivers the outcome to the callback as a MailReadResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class ReadMailsRequest extends ServiceRequest {

	public ReadMailsRequest(ReadMailsParams params,
			ResultCallback<MailReadResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * MailReadResponse.wrap only re-wraps the parent's parsed BaseResponse; HttpHeaderParser
	 * builds the cache entry from the reply headers.
	 */
	@Override
	protected com.android.volley.Response<MailReadResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(MailReadResponse.wrap((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
