package com.jaldelor.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.query.RequestContext;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A thin wrapper around {@link AuthenticatedRequest} that takes the request
 * method from the request context and parses the body into a
 * {@link BaseResponse}.
 */
public abstract class ServiceRequest<T extends BaseResponse> extends AuthenticatedRequest<T>
{
	/**
	 * The HTTP method always comes from the request context.
	 */
	public ServiceRequest(final RequestContext requestContext, final ResultCallback<T> callback, final ErrorCallback error)
	{
		super(requestContext.getMethod(), requestContext, callback, error);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(final NetworkResponse response)
	{
		// Called only for its side effects: it stores the response token and records server
		// messages. Its return value is discarded.
		super.parseNetworkResponse(response);
		// The unchecked cast holds only if BaseResponse.parse returns a T; subclasses re-parse the
		// result anyway.
		return Response.success((T) BaseResponse.parse(response.data), HttpHeaderParser.parseCacheHeaders(response));
	}
}
