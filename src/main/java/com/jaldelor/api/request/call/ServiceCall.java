package com.jaldelor.api.request.call;

import com.jaldelor.api.request.query.RequestContext;

/**
 * A request context for the app's service calls (path, query, form parameters, method).
 */
public abstract class ServiceCall extends RequestContext {

    /** Which step of a multi-step call this context stands for (0 when the call has none). */
    public int getUploadStage() {
        return 0;
    }
}
