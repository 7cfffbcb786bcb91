/*
 * Sends the parameters of a SetTopicRequest as a service request. ServiceRequest first parses the
 * reply into a BaseResponse, and this class then turns it into an ApiResponse with cache headers
 * taken from the HTTP response.
 */
package com.jaldelor.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.ApiResponse;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class ProfileRequest extends ServiceRequest {

	public ProfileRequest(int method, SetTopicRequest request, ResultCallback<ApiResponse> listener, ErrorCallback errorListener) {
		super(request, listener, errorListener);
	}

	@Override
	protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
		final Response<BaseResponse> baseResponse = super.parseNetworkResponse(response);
		// ApiResponse.parse receives the base response's result, and HttpHeaderParser builds the
		// cache entry from the HTTP headers.
		return Response.success(ApiResponse.parse(baseResponse.result), HttpHeaderParser.parseCacheHeaders(response));
	}
}
