/*
 * Runs an authenticated call, extending AuthenticationRequest without a type argument, and builds
 * a LoginResponse from the raw body and the inherited authToken.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.AuthenticationRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.params.BaseServiceCall;

public class ProfileRequestRaw extends AuthenticationRequest {

	public ProfileRequestRaw(BaseServiceCall call,
			ResultCallback<LoginResponse> listener,
			ErrorCallback errorListener) {
		super(call, listener, errorListener);
	}
	
	
	@Override
	protected com.android.volley.Response<LoginResponse> parseNetworkResponse(
			com.android.volley.NetworkResponse response) {
		// The parent's parse runs first and its return value is dropped; LoginResponse.parse then
		// reads the raw bytes with authToken.
		super.parseNetworkResponse(response);
		
		LoginResponse resp = LoginResponse.parse(response.data, authToken);
		
		return com.android.volley.Response.success(resp, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

}
