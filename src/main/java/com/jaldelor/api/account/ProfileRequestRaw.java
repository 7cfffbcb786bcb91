package com.jaldelor.api.account;

import com.jaldelor.api.request.AuthenticationRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.params.BaseServiceCall;

/**
 * Does the same as ProfileRequest, but extends the raw AuthenticationRequest type.
 */
public class ProfileRequestRaw extends AuthenticationRequest {

	public ProfileRequestRaw(BaseServiceCall call,
			ResultCallback<LoginResponse> listener,
			ErrorCallback errorListener) {
		super(call, listener, errorListener);
	}
	
	
	@Override
	protected c.b.a.p<LoginResponse> a(
			c.b.a.k response) {
		// The inherited step runs first, while the raw body is parsed with authToken.
		super.a(response);
		
		LoginResponse resp = LoginResponse.parse(response.b, authToken);
		
		return c.b.a.p.a(resp, com.android.volley.toolbox.g.a(response));
	}

}
