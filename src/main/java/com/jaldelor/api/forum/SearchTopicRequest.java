/*
 * Wraps a SearchTopicCall as a Volley request whose callback receives a GetTopicsResponse. Search
 * results are parsed exactly like the topic list, so each entry must nest its topic under a data
 * object; otherwise the response reports success=false.
 */
package com.jaldelor.api.forum;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public class SearchTopicRequest extends ServiceRequest
{
	public SearchTopicRequest(final SearchTopicCall call,
			final ResultCallback<GetTopicsResponse> resultCallback,
			final ErrorCallback errorCallback) {
		super(call, resultCallback, errorCallback);
	}

	@Override
	protected Response<GetTopicsResponse> parseNetworkResponse(final NetworkResponse response) {
		final BaseResponse br = (BaseResponse) super.parseNetworkResponse(response).result;
		// Volley always sees a success; parse errors appear only as success=false in the response.
		return Response.success(GetTopicsResponse.parse(br), HttpHeaderParser.parseCacheHeaders(response));
	}
}
