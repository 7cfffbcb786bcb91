/*
 * Sends a ChoosePhotoParams call and hands the callback an AgeResponse built from the parent's
 * parsed reply.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

public class ChoosePhotoRequest extends ServiceRequest {

	public ChoosePhotoRequest(ChoosePhotoParams params,
			ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	/**
	 * Casts the parent's parsed result to BaseResponse, converts it with AgeResponse.parse, and
	 * attaches cache metadata that Volley's HttpHeaderParser derives from the reply headers.
	 */
	@Override
	protected com.android.volley.Response<AgeResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(AgeResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
