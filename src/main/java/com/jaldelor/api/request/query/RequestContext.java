package com.jaldelor.api.request.query;

import android.net.Uri;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a request goes: the one base URL setting, the subclass's path, the query built in
 * uriBuilder, the form parameters in params and the HTTP method (GET unless overridden).
 */
public abstract class RequestContext {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089";

    private static volatile String baseUrl = DEFAULT_BASE_URL;

    /** Form parameters (the body of a POST/PUT). */
    protected Map<String, String> params = new HashMap<String, String>();

    /** Query string parameters. */
    protected Uri.Builder uriBuilder = new Uri.Builder();

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** The path below the base URL, starting with "/". */
    protected abstract String getPath();

    public int getMethod() {
        return Request.Method.GET;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        final String query = uriBuilder.build().getEncodedQuery();
        return baseUrl + getPath() + (query == null || query.isEmpty() ? "" : "?" + query);
    }
}
