/*
 * Parameterized request for a SubscriptionRequest context that yields a SubscriptionStatus. The
 * superclass parse result is cast back to the raw NetworkResponse and its body bytes are parsed,
 * while cache headers come from the delivered response.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.ParameterizedRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class SubscriptionVolleyRequest extends ParameterizedRequest {

  public SubscriptionVolleyRequest(int method, SubscriptionRequest requestContext, ResultCallback<SubscriptionStatus> listener, ErrorCallback errorListener) {
    super(method, requestContext, listener, errorListener);
  }

  @Override
  protected Response<SubscriptionStatus> parseNetworkResponse(NetworkResponse networkResponse) {
    // A malformed body still gives a success response with all flags false.
    SubscriptionStatus res = SubscriptionStatus.parse(((NetworkResponse) super.parseNetworkResponse(networkResponse).result).data);
    return Response.success(res, HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
}
