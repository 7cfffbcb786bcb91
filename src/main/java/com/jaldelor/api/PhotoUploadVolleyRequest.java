package com.jaldelor.api;

import com.jaldelor.api.request.ImageUploadRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;

public class PhotoUploadVolleyRequest extends ImageUploadRequest {

  /**
   * Sends only the raw photo bytes with the request's HTTP method.
   */
  public PhotoUploadVolleyRequest(PhotoRequest photoRequest, ResultCallback<String> listener, ErrorCallback errorListener) {

    super(photoRequest.getMethod(), listener, errorListener, photoRequest.photoData);

  }

}
