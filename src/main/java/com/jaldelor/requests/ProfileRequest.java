package com.jaldelor.requests;

import c.b.a.k;
import c.b.a.p;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.ApiResponse;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class ProfileRequest extends ServiceRequest {

	/**
	 * The method argument is not used; only the SetTopicRequest, listener and error callback go to
	 * the superclass.
	 */
	public ProfileRequest(int method, SetTopicRequest request, ResultCallback<ApiResponse> listener, ErrorCallback errorListener) {
		super(request, listener, errorListener);
	}

	@Override
	protected p<ApiResponse> a(k response) {
		// Parses with the superclass first, then wraps its payload as an ApiResponse and attaches
		// cache headers from this raw response.
		final p<BaseResponse> baseResponse = super.a(response);
		return p.a(ApiResponse.from(baseResponse.a), HttpHeaderParser.parseCacheHeaders(response));
	}
}
