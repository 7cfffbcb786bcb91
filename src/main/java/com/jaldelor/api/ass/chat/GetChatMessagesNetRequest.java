package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Network wrapper that turns a chat reply into ChatMessagesResponse.
 */
public class GetChatMessagesNetRequest extends ServiceRequest {
	public GetChatMessagesNetRequest(GetChatMessagesRequest request, ResultCallback<ChatMessagesResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected c.b.a.p<ChatMessagesResponse> a(c.b.a.k response) {
		// The cast assumes the base class result holds a BaseResponse.
		BaseResponse base = (BaseResponse) super.a(response).a;
		ChatMessagesResponse r = ChatMessagesResponse.parse(base);
		return c.b.a.p.a(r, com.android.volley.toolbox.g.a(response));
	}
}
