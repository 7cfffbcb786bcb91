package com.jaldelor.api.request.context;

import com.jaldelor.api.request.query.RequestContext;

/**
 * A request context with a map of form parameters (the VIP calls).
 */
public abstract class MapRequest extends RequestContext {
}
