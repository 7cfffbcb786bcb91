package com.jaldelor.api;

import com.jaldelor.api.request.AuthenticatedRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Authenticated request for a cover photo; success always yields an empty CoverPhotoResult,
 * whatever the body holds.
 */
public class CoverPhotoVolleyRequest extends AuthenticatedRequest<CoverPhotoResult> {

  /**
   * Creates a new instance of a request
   * 
   * @param method
   *          http method to use
   * @param requestContext
   *          the request context
   * @param listener
   *          event listener to call into on successful response
   * @param errorListener
   *          event listener to call into on unsuccessful response
   */
  public CoverPhotoVolleyRequest(int method, CoverPhotoRequest requestContext, ResultCallback<CoverPhotoResult> listener,
      ErrorCallback errorListener) {
    super(method, requestContext, listener, errorListener);

  }

  @Override
  protected Response<CoverPhotoResult> parseNetworkResponse(NetworkResponse networkResponse) {
    // The parent's parse runs first for its side effects; its return value is discarded.
    super.parseNetworkResponse(networkResponse);
    // Cache headers come from the raw response so the result is cached by the server's rules.
    return Response.success(CoverPhotoResult.parse(networkResponse.data), HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
}
