package com.jaldelor.api.forum;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import c.b.a.k;
import c.b.a.p;

public class GetTopicsRequest extends ServiceRequest
{
	public GetTopicsRequest(final GetTopicsCall call,
			final ResultCallback<GetTopicsResponse> resultCallback,
			final ErrorCallback errorCallback) {
		super(call, resultCallback, errorCallback);
	}

	@Override
	protected p<GetTopicsResponse> a(final k response) {
		final BaseResponse br = (BaseResponse) super.a(response).a;
		return p.a(GetTopicsResponse.parse(br), HttpHeaderParser.parseCacheHeaders(response));
	}
}
