/*
 * Passes a service call, a Facebook access token and the result and error callbacks straight to
 * TokenAuthRequest, adding no behaviour of its own and typing results as LoginResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.params.BaseServiceCall;
import com.facebook.AccessToken;

public class AuthenticatedRequest extends TokenAuthRequest {

	public AuthenticatedRequest(BaseServiceCall call, AccessToken authToken,
			ResultCallback<LoginResponse> listener,
			ErrorCallback errorListener) {
		super(call, authToken, listener, errorListener);
	}

}
