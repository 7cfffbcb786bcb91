/*
 * Map-based request to /vip/has_access with no parameters of its own.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.context.MapRequest;

public class VipAccessRequest extends MapRequest {

  @Override
  protected String getPath() {
    return "/vip/has_access";
  }
}
