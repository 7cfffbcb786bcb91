package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Deletes profile comments and reports a ProfileCommentResponse.
 */
public class DelProfileCommentRequest extends ServiceRequest {

	public DelProfileCommentRequest(DelProfileCommentParams params,
			ResultCallback<ProfileCommentResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<ProfileCommentResponse> a(c.b.a.k response) {
		// Wraps the inherited BaseResponse without extra parsing.
		return c.b.a.p.a(ProfileCommentResponse.wrap((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
