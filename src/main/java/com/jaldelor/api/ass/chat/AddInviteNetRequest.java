package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Network wrapper for an invite; the reply is checked as a chat room user.
 */
public class AddInviteNetRequest extends ServiceRequest {
	public AddInviteNetRequest(AddInviteRequest request, ResultCallback<ChatRoomUserResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected c.b.a.p<ChatRoomUserResponse> a(c.b.a.k response) {
		// The cast assumes the base class result holds a BaseResponse.
		BaseResponse base = (BaseResponse) super.a(response).a;
		ChatRoomUserResponse r = ChatRoomUserResponse.parse(base);
		return c.b.a.p.a(r, com.android.volley.toolbox.g.a(response));
	}
}
