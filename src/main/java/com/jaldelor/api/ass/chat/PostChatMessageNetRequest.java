/*
 * Network request that posts a chat message and delivers a PostChatMessageResponse holding the
 * server's msg field.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class PostChatMessageNetRequest extends ServiceRequest {
	public PostChatMessageNetRequest(PostChatMessageRequest request, ResultCallback<PostChatMessageResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected com.android.volley.Response<PostChatMessageResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;
		// The post parse decides success from the result code. Volley is handed that result
		// together with the raw response's cache headers.
		PostChatMessageResponse r = PostChatMessageResponse.parse(base);
		return com.android.volley.Response.success(r, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
