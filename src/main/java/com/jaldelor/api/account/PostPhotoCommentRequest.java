/*
 * Sends a PostPhotoCommentParams call and reports the reply to the callback as a
 * PhotoCommentResponse.
 */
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
	
	/**
	 * PhotoCommentResponse.wrap only re-wraps the parent's parsed BaseResponse; HttpHeaderParser
	 * builds the cache entry from the reply headers.
	 */
	@Override
	protected com.android.volley.Response<PhotoCommentResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(PhotoCommentResponse.wrap((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
