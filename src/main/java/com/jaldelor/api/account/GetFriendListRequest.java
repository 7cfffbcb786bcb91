package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Fetches one page of the friend list and parses it into profile entries.
 */
public class GetFriendListRequest extends ServiceRequest {

	public GetFriendListRequest(GetFriendListParams params,
			ResultCallback<FriendListResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<FriendListResponse> a(c.b.a.k response) {
		// Friend parsing runs on the BaseResponse produced by the inherited step.
		return c.b.a.p.a(FriendListResponse.parseFriendList((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
