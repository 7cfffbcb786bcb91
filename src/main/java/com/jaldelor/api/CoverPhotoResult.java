/*
 * parse ignores the given bytes and returns a new instance with no fields.
 */
package com.jaldelor.api;

public class CoverPhotoResult {
  public static CoverPhotoResult parse(byte[] data) {
    return new CoverPhotoResult();
  }
}
