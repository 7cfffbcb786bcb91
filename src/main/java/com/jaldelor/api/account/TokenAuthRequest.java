package com.jaldelor.api.account;

import com.jaldelor.api.request.call.AuthCall;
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

	public TokenAuthRequest(AuthCall api, AccessToken token,
			ResultCallback<LoginResponse> onSuccess,
			ErrorCallback onCallError) {
		super(api, onSuccess, onCallError);
		this.token = token;
	}

	/**
	 * Builds a header of the form "Bearer <token>" from the value returned by g().
	 */
	private static String toBearerHeader(AccessToken token) {
		return "Bearer " + token.g();
	}

	@Override
	public Map<String, String> getHeaders() {
		// A fresh map is used so the header set from super is not changed; the Authorization entry
		// replaces any one that super supplied.
		HashMap<String, String> map = new HashMap<String, String>();
		map.putAll(super.getHeaders());
		map.put("Authorization", toBearerHeader(this.token));
		return map;
	}
}
