/*
 * Network request that sends a ReportChatMessageRequest. The listener gets a
 * ReportChatMessageResponse, which carries only the base status fields.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class ReportChatMessageNetRequest extends ServiceRequest {
	public ReportChatMessageNetRequest(ReportChatMessageRequest request, ResultCallback<ReportChatMessageResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected com.android.volley.Response<ReportChatMessageResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;
		// The report parse only rewraps the base. Success is whatever the generic parse decided,
		// and the cache headers come from the raw response.
		ReportChatMessageResponse r = ReportChatMessageResponse.parse(base);
		return com.android.volley.Response.success(r, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
