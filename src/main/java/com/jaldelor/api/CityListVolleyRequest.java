package com.jaldelor.api;

import com.jaldelor.api.request.AuthenticatedRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Authenticated request for cities near a point, parsed into a CityList.
 */
public class CityListVolleyRequest extends AuthenticatedRequest<CityList> {

  /**
   * Creates a new instance of a request
   * 
   * @param method
   *          http method to use
   * @param requestContext
   *          the {@link com.jaldelor.api.request.query.RequestContext} descendant
   * @param listener
   *          event listener to call into on successful response
   * @param errorListener
   *          event listener to call into on unsuccessful response
   */
  public CityListVolleyRequest(int method, CityListRequest requestContext, ResultCallback<CityList> listener, ErrorCallback errorListener) {
    super(method, requestContext, listener, errorListener);
  }

  @Override
  protected Response<CityList> parseNetworkResponse(NetworkResponse networkResponse) {
    // The parent's parse runs for its side effects; its result is not used.
    super.parseNetworkResponse(networkResponse);

    // Parse failures are not reported as errors; listeners get a partly filled CityList.
    return Response.success(CityList.parse(networkResponse.data), HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
}
