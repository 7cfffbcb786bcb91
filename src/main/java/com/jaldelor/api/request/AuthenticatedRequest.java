package com.jaldelor.api.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.jaldelor.api.SystemMessage;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.request.query.RequestContext;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base implementation common to many requests, with no expectation of
 * specific parsing. It attaches the stored account token, picks up a token and
 * server messages from responses and hands everything to the callback.
 * Subclasses return their own things as required.
 */
public abstract class AuthenticatedRequest<T> extends Request<T>
{
	/**
	 * Token from the server response headers, handed to the callback on
	 * delivery.
	 */
	protected String authToken;

	/**
	 * Parameters taken from the request context.
	 */
	protected Map<String, String> extraHeaders;

	/**
	 * One logger per request instance.
	 */
	private final Logger log = LoggerFactory.getLogger("AuthenticatedRequest");

	/**
	 * Hash maps for incoming server messages. Accessed by sub-classes in
	 * delegate callback methods.
	 */
	protected static HashMap<String, SystemMessage> infoMessages = new HashMap<String, SystemMessage>();
	/**
	 * Static maps, shared by every request and never cleared here, so messages pile up across
	 * responses. A later message with the same key replaces the earlier one.
	 */
	protected static HashMap<String, SystemMessage> warningMessages = new HashMap<String, SystemMessage>();

	/**
	 * Delegate callback for the token, the server messages and the result.
	 */
	final protected ResultCallback<T> responseListener;

	/**
	 * @param method
	 *            Request method of the URL.
	 * @param requestContext
	 *            source of the URL and the parameters for this request
	 * @param callback
	 *            The result properly casted.
	 * @param error
	 *            A function to handle errors.
	 */
	public AuthenticatedRequest(int method, final RequestContext requestContext, final ResultCallback<T> callback, final ErrorCallback error)
	{
		super(method, requestContext.getUrl(), error);
		responseListener = callback;

		// initialize optional parameters
		extraHeaders = new HashMap<String, String>();
		extraHeaders.putAll(requestContext.getParams());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(final NetworkResponse response)
	{
		// pull out auth token if it exists
		final String authToken = response.headers.get("x-airg-token");
		// An empty token header keeps the earlier value instead of clearing it.
		if (null != authToken && !TextUtils.isEmpty(authToken))
		{
			this.authToken = authToken;
		}
		final byte[] data = response.data;
		// The whole body is logged when present, together with the status code.
		String logData = "";
		if (null != data && data.length > 0)
			logData = new String(data);
		log.info("%d: %s", response.statusCode, logData);

		processServerMessages(response.headers);

		// Hands the raw network response to the result type; subclasses override this to parse the
		// body.
		return Response.success((T) response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected VolleyError parseNetworkError(final VolleyError error)
	{
		NetworkResponse response = error.networkResponse;
		if (null != response && null != response.data && response.data.length > 0)
		{
			// Logs the error body when one exists, otherwise only the exception message.
			this.log.error("Network Error - %d; '%s'", response.statusCode, new String(error.networkResponse.data));
		}
		else
		{
			log.error("Network Error: %s", error.getMessage());
		}
		super.parseNetworkError(error);
		return error;
	}

	@Override
	public Map<String, String> getParams()
	{
		// Parameters from the request context are sent as the request parameters.
		return extraHeaders;
	}

	/**
	 * Copies the base headers without the Google token and adds the stored
	 * account token and the user agent.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{

		Map<String, String> superHeaders = super.getHeaders();

		// copy headers from super, remove the Google token
		Map<String, String> newHeaders = new HashMap<String, String>();
		newHeaders.putAll(superHeaders);
		newHeaders.remove("google-token");
		// responseListener must provide a Context; a null callback fails here.
		AccountManager am = AccountManager.get(responseListener.getContext());
		Account account = AccountHelper.getAccount(responseListener.getContext());
		if (null != account)
		{
			String token = am.peekAuthToken(account, "com.jaldelor");
			// The key is set even when the token is null.
			newHeaders.put("x-airg-token", token);
			if (null != token)
				log.debug("Auth token attached");
		}

		// set the user agent fields for request feedback
		newHeaders.put("user-agent", RequestManager.getUserAgent());
		return newHeaders;
	}

	@Override
	protected void deliverResponse(final T response)
	{
		// The token is delivered first, then the messages, then the result.
		responseListener.onAuthToken(authToken);
		deliverServerMessages();
		responseListener.onResult(response);
	}

	/** Hands the listener copies of the shared message maps, taken under their lock. */
	protected void deliverServerMessages()
	{
		HashMap<String, SystemMessage> info;
		HashMap<String, SystemMessage> warnings;
		synchronized (AuthenticatedRequest.class)
		{
			info = new HashMap<String, SystemMessage>(infoMessages);
			warnings = new HashMap<String, SystemMessage>(warningMessages);
		}
		responseListener.onServerMessages(info, warnings);
	}

	/**
	 * Update message collections from the "x-server-messages" header.
	 * 
	 * @param headers
	 */
	private void processServerMessages(Map<String, String> headers)
	{
		// The header is expected to hold a JSON array of objects with "type" and "message", and
		// optional "id" and "code".
		String jsonArray = headers.get("x-server-messages");

		if (jsonArray == null)
			return;

		try
		{
			// get messages
			JSONArray jsonAllMessagesArray = new JSONArray(jsonArray);

			for (int i = 0; i < jsonAllMessagesArray.length(); i++)
			{
				// get message
				JSONObject jsonMessage = jsonAllMessagesArray.getJSONObject(i);

				// process this message
				SystemMessage msg = new SystemMessage(jsonMessage.optString("id", ""), jsonMessage.getString("type"), jsonMessage.getString("message"),
						jsonMessage.optString("code", ""));

				// Warnings are keyed by code and info messages by id, so entries with a missing
				// key all collapse onto "". Other types are ignored.
				synchronized (AuthenticatedRequest.class)
				{
					if (msg.type.equalsIgnoreCase("warning"))
						warningMessages.put(msg.code, msg);
					else if (msg.type.equalsIgnoreCase("info"))
						infoMessages.put(msg.id, msg);
				}
			}
		}
		catch (JSONException e)
		{
			// A malformed entry stops processing; messages already read in this loop are kept.
			e.printStackTrace();
		}
	}
}
