package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Network wrapper that turns a report reply into ReportChatMessageResponse.
 */
public class ReportChatMessageNetRequest extends ServiceRequest {
	public ReportChatMessageNetRequest(ReportChatMessageRequest request, ResultCallback<ReportChatMessageResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected c.b.a.p<ReportChatMessageResponse> a(c.b.a.k response) {
		// The cast assumes the base class result holds a BaseResponse.
		BaseResponse base = (BaseResponse) super.a(response).a;
		ReportChatMessageResponse r = ReportChatMessageResponse.parse(base);
		return c.b.a.p.a(r, com.android.volley.toolbox.g.a(response));
	}
}
