package com.jaldelor.api.forum;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.response.ApiResponse;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import c.b.a.k;
import c.b.a.p;

public class ReportReplyRequest extends ServiceRequest
{
	public ReportReplyRequest(final ReportReplyCall call,
			final ResultCallback<ApiResponse> resultCallback,
			final ErrorCallback errorCallback) {
		super(call, resultCallback, errorCallback);
	}

	@Override
	protected p<ApiResponse> a(final k response) {
		final BaseResponse br = (BaseResponse) super.a(response).a;
		return p.a(ApiResponse.parse(br), HttpHeaderParser.parseCacheHeaders(response));
	}
}
