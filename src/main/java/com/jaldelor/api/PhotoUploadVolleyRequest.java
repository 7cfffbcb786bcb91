package com.jaldelor.api;

import com.jaldelor.api.request.ImageUploadRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;

public class PhotoUploadVolleyRequest extends ImageUploadRequest {

  /**
   * Sends the photo bytes as multipart to the URL that the PhotoRequest builds.
   */
  public PhotoUploadVolleyRequest(PhotoRequest photoRequest, ResultCallback<String> listener, ErrorCallback errorListener) {

    super(photoRequest.getUrl(), listener, errorListener, photoRequest.photoData);

  }

}
