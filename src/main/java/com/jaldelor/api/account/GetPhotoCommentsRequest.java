package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Fetches photo comments, parsed with the same parser as profile comments.
 */
public class GetPhotoCommentsRequest extends ServiceRequest {

	public GetPhotoCommentsRequest(GetPhotoCommentsParams params,
			ResultCallback<GetProfileCommentsResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<GetProfileCommentsResponse> a(c.b.a.k response) {
		// The shared parser reads the BaseResponse from the inherited step.
		return c.b.a.p.a(GetProfileCommentsResponse.parse((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
