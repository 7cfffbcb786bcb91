/*
 * Sends a GetProfileCommentsRequest call and delivers the comments as a
 * GetProfileCommentsResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class ProfileCommentsRequest extends ServiceRequest {

	public ProfileCommentsRequest(GetProfileCommentsRequest params,
			ResultCallback<GetProfileCommentsResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * The parent's parsed result is cast to BaseResponse and handed to
	 * GetProfileCommentsResponse.parse; HttpHeaderParser supplies cache metadata from the headers.
	 */
	@Override
	protected com.android.volley.Response<GetProfileCommentsResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(GetProfileCommentsResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
