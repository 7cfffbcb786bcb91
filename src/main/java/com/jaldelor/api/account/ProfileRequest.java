/*
 * Runs an authenticated call and builds a LoginResponse from the raw reply body together with the
 * inherited authToken.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.AuthenticationRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.params.BaseServiceCall;

public class ProfileRequest extends AuthenticationRequest<LoginResponse> {
	
	public ProfileRequest(BaseServiceCall call,
			ResultCallback<LoginResponse> listener,
			ErrorCallback errorListener) {
		super(call, listener, errorListener);
	}
	
	@Override
	protected com.android.volley.Response<LoginResponse> parseNetworkResponse(
			com.android.volley.NetworkResponse response) {
		// The parent's parse runs first but its return value is dropped; the result comes only
		// from LoginResponse.parse on the raw bytes and authToken.
		super.parseNetworkResponse(response);
		
		LoginResponse resp = LoginResponse.parse(response.data, authToken);
		
		return com.android.volley.Response.success(resp, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
