package com.jaldelor.api;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Service request listing profiles that viewed the user, parsed from the parent's BaseResponse.
 */
public class WhoViewedMeVolleyRequest extends ServiceRequest {

  /**
   * Creates a new instance of a request
   * 
   * @param requestContext
   *          the request context
   * @param listener
   *          event listener to call into on successful response
   * @param errorListener
   *          event listener to call into on unsuccessful response
   */
  public WhoViewedMeVolleyRequest(WhoViewedMeRequest requestContext, ResultCallback<WhoViewedMeResult> listener, ErrorCallback errorListener) {
    super(requestContext, listener, errorListener);
  }

  @Override
  protected Response<WhoViewedMeResult> parseNetworkResponse(NetworkResponse networkResponse) {
    // Relies on the parent's result being a BaseResponse.
    BaseResponse baseResponse = (BaseResponse) super.parseNetworkResponse(networkResponse).result;
    return Response.success(WhoViewedMeResult.parse(baseResponse), HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
}
