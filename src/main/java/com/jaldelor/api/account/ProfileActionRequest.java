package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

/**
 * Sends DenyFriendRequest parameters and reports the result as an AgeResponse.
 */
public class ProfileActionRequest extends ServiceRequest {

	public ProfileActionRequest(DenyFriendRequest params,
			ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<AgeResponse> a(c.b.a.k response) {
		// Wraps the inherited BaseResponse without extra parsing.
		return c.b.a.p.a(AgeResponse.wrap((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
