/*
 * Service request built from a PhotoRequest. The superclass first parses the response into a
 * BaseResponse, which is then converted to an AgeResponse and returned with cache headers from the
 * raw network response.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class MediaListVolleyRequest extends ServiceRequest {

  public MediaListVolleyRequest(PhotoRequest photoRequest, ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
    super(photoRequest, listener, errorListener);
  }

  @Override
  protected Response<AgeResponse> parseNetworkResponse(NetworkResponse networkResponse) {
    // The cast requires the superclass result to be a BaseResponse, and any other type throws
    // ClassCastException here.
    BaseResponse baseResponse = (BaseResponse) super.parseNetworkResponse(networkResponse).result;
    return Response.success(AgeResponse.parse(baseResponse), HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
}
