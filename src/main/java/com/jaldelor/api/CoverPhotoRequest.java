/*
 * Service call to /CoverPhoto that carries the photo id as the "photoid" query parameter.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.call.ServiceCall;

public class CoverPhotoRequest extends ServiceCall {
  public CoverPhotoRequest(String photoId) {
    uriBuilder.appendQueryParameter("photoid", photoId);
  }

  @Override
  protected String getPath() {
    return "/CoverPhoto";
  }
}
