package com.jaldelor.api;

public class CoverPhotoResult {
  /**
   * Ignores the payload and always returns an empty result.
   */
  public static CoverPhotoResult parse(byte[] data) {
    CoverPhotoResult result = new CoverPhotoResult();
    return result;
  }
}
