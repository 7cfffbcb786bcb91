package com.jaldelor.api.request.params;

import com.jaldelor.api.request.query.RequestContext;

/**
 * A request context built from a path and a query (the forum calls).
 */
public abstract class PathQueryRequest extends RequestContext {
}
