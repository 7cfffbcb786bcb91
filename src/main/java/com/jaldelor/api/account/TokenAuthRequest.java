package com.jaldelor.api.account;

import com.jaldelor.api.request.params.BaseServiceCall;
import com.android.volley.AuthFailureError;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * request that sends a Facebook access token as its bearer authorization
 */
public class TokenAuthRequest extends ProfileRequest {
	protected final AccessToken token;

	public TokenAuthRequest(BaseServiceCall api, AccessToken token,
			ResultCallback<LoginResponse> onSuccess,
			ErrorCallback onCallError) {
		super(api, onSuccess, onCallError);
		this.token = token;
	}

	/**
	 * Builds a header of the form "Bearer <token>" from the value returned by getToken().
	 */
	private static String toBearerHeader(AccessToken token) {
		return "Bearer " + token.getToken();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map is used so the header set from super is not changed; the Authorization entry
		// replaces any one that super supplied.
		HashMap<String, String> map = new HashMap<String, String>();
		map.putAll(super.getHeaders());
		map.put("Authorization", toBearerHeader(this.token));
		return map;
	}
}
