/*
 * Sends a DelProfileCommentParams call and reports the reply to the callback as a
 * ProfileCommentResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class DelProfileCommentRequest extends ServiceRequest {

	public DelProfileCommentRequest(DelProfileCommentParams params,
			ResultCallback<ProfileCommentResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * The parent's parsed result is cast to BaseResponse and wrapped without further parsing;
	 * HttpHeaderParser supplies the cache entry from the reply headers.
	 */
	@Override
	protected com.android.volley.Response<ProfileCommentResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(ProfileCommentResponse.wrap((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
