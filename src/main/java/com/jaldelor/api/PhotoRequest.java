/*
 * Accumulates query parameters for the /photo service call and tracks an upload stage. The stage
 * is 1 by default, becomes 2 once the private or public photo parameters are set, and becomes 3
 * once a non-empty photo id is set. The photo bytes wait in photoData until the upload request
 * sends them.
 */
package com.jaldelor.api;

import com.jaldelor.api.account.PhotoDetailsApi;
import com.jaldelor.api.request.call.ServiceCall;

public class PhotoRequest extends ServiceCall {

  public byte[] photoData;
  private int uploadStage = 1;

  public void setPhotoData(boolean privatePhoto, boolean IPF, byte[] data) {

    uriBuilder.appendQueryParameter("ipf", IPF ? "1" : "0");
    uriBuilder.appendQueryParameter("pt", privatePhoto ? "private" : "public");
    this.photoData = data;
  }

  public void setPrivatePhoto(String photoId) {
    setPhotoParams(photoId, PhotoDetailsApi.privateKey, "private");
  }

  public void setPublicPhoto(String photoId) {
    setPhotoParams(photoId, PhotoDetailsApi.airdateKey, "public");
  }

  /**
   * A null or empty id adds no parameter and leaves the stage unchanged.
   */
  public void setPhotoId(String photoId) {
    if (photoId != null && !photoId.isEmpty()) {
      uriBuilder.appendQueryParameter("photoId", photoId);
      uploadStage = 3;
    }
  }

  private void setPhotoParams(String photoId, String app, String status) {
    uriBuilder.appendQueryParameter("photoId", photoId);
    uriBuilder.appendQueryParameter("app", app);
    uriBuilder.appendQueryParameter("status", status);
    uploadStage = 2;
  }

  @Override
  public int getUploadStage() {
    return uploadStage;
  }

  @Override
  protected String getPath() {
    return "/photo";
  }
}
