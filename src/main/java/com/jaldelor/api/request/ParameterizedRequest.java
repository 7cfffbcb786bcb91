package com.jaldelor.api.request;

import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.query.RequestContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that keeps its own copy of the parameters from the request
 * context.
 */
public abstract class ParameterizedRequest<T> extends AuthenticatedRequest<T> {
	/**
	 * A second copy of the context parameters, kept alongside extraHeaders in the parent.
	 */
	protected Map<String, String> headers = new HashMap<String, String>();

	/**
	 * 
	 * @param method
	 *            Request method
	 * @param requestContext
	 *            URL information
	 * @param callback
	 *            Callback for processing the results
	 * @param error
	 *            Callback for handling error.
	 */
	public ParameterizedRequest(int method, final RequestContext requestContext,
			final ResultCallback<T> callback, final ErrorCallback error) {
		// The parent has already filled extraHeaders from the same parameters.
		super(method, requestContext, callback, error);

		// initialize optional parameters
		headers.putAll(requestContext.getParams());
	}
}
