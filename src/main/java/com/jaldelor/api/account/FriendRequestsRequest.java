package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Fetches friend requests, or only their total when totalOnly is set.
 */
public class FriendRequestsRequest extends ServiceRequest {
	
	/**
	 * Passed to the parser, so that requests stay null when only the total is needed.
	 */
	private boolean totalOnly;

	public FriendRequestsRequest(GetFriendRequestsParams params, boolean totalOnly,
			ResultCallback<FriendRequestsResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
		this.totalOnly = totalOnly;
	}

	@Override
	protected c.b.a.p<FriendRequestsResponse> a(c.b.a.k response) {
		// Parsing reads the BaseResponse taken from the inherited step.
		return c.b.a.p.a(FriendRequestsResponse.parseFriendRequests((BaseResponse) super.a(response).a, totalOnly), com.android.volley.toolbox.g.a(response));
	}
}
