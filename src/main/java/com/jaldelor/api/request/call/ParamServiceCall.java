package com.jaldelor.api.request.call;

import com.jaldelor.api.request.query.RequestContext;

/**
 * A request context with form parameters and a query (the chat calls).
 */
public abstract class ParamServiceCall extends RequestContext {
}
