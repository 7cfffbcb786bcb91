package com.jaldelor.api.request.params;

import com.jaldelor.api.request.query.RequestContext;

/**
 * A request context for the account calls sent by AuthenticationRequest (sign-in, sign-up, logout).
 */
public abstract class BaseServiceCall extends RequestContext {
}
