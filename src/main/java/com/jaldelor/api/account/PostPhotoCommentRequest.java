package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class PostPhotoCommentRequest extends ServiceRequest {

	public PostPhotoCommentRequest(PostPhotoCommentParams params,
			ResultCallback<PhotoCommentResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<PhotoCommentResponse> a(c.b.a.k response) {
		return c.b.a.p.a(PhotoCommentResponse.wrap((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
