/*
 * Network request that sends a CreateRoomRequest and delivers a CreateRoomResponse. The response
 * carries the created room parsed from the reply.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

public class CreateRoomNetRequest extends ServiceRequest {
	public CreateRoomNetRequest(CreateRoomRequest request, ResultCallback<CreateRoomResponse> listener,
			ErrorCallback errorCallback) {
		super(request, listener, errorCallback);
	}

	@Override
	protected com.android.volley.Response<CreateRoomResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// The cast trusts the superclass to put a BaseResponse in result. The room parse then runs
		// on it before Volley gets the result and the cache headers.
		BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;
		CreateRoomResponse r = CreateRoomResponse.parse(base);
		return com.android.volley.Response.success(r, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
