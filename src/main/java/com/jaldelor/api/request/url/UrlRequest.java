package com.jaldelor.api.request.url;

import com.jaldelor.api.request.query.RequestContext;

/**
 * A request context given by its URL path (the chat room calls).
 */
public abstract class UrlRequest extends RequestContext {
}
