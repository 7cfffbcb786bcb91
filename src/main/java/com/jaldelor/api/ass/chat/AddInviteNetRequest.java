/*
 * Network request that sends an AddInviteRequest and checks its reply as a ChatRoomUserResponse.
 * Success therefore also depends on the reply's name field, not only on the base status.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class AddInviteNetRequest extends ServiceRequest {
	public AddInviteNetRequest(AddInviteRequest request, ResultCallback<ChatRoomUserResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected com.android.volley.Response<ChatRoomUserResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// Narrowing happens after the generic parse. Volley still gets Response.success even when
		// the parsed result has success false, so callers read the flag from the result.
		BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;
		ChatRoomUserResponse r = ChatRoomUserResponse.parse(base);
		return com.android.volley.Response.success(r, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
