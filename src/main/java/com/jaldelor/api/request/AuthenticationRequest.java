package com.jaldelor.api.request;

import com.jaldelor.api.ApiHelper;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.request.query.RequestContext;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that does not pass the current auth token header value and sends
 * a Google token instead.
 * 
 * This class should ONLY be used when setting up the authentication.
 */
public abstract class AuthenticationRequest<T extends BaseResponse> extends ServiceRequest<T>
{
	private final Logger log = LoggerFactory.getLogger("AuthenticationRequest");

	public AuthenticationRequest(RequestContext requestContext, ResultCallback<T> callback, ErrorCallback error)
	{
		super(requestContext, callback, error);
	}

	/**
	 * Replaces the auth token header with the Google token.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// The parent's headers include the stored account token, which must not go out with this
		// request.
		Map<String, String> superHeaders = super.getHeaders();

		// copy headers from super, remove token
		Map<String, String> newHeaders = new HashMap<String, String>();
		newHeaders.putAll(superHeaders);
		newHeaders.remove("x-airg-token");
		String googleAuthToken = ApiHelper.getThirdParty();
		log.debug("GA: %s", null != googleAuthToken ? "present" : "missing");
		// The key is put even when the token is missing.
		newHeaders.put("google-token", googleAuthToken);

		// set the user agent fields for request feedback
		newHeaders.put("user-agent", RequestManager.getUserAgent());
		return newHeaders;
	}

	@Override
	protected void deliverResponse(final T response)
	{
		// Skips onAuthToken, so a token from this response is not passed to the callback.
		deliverServerMessages();
		responseListener.onResult(response);
	}
}
