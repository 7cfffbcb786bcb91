/*
 * Map-based request to the /vip path with no parameters of its own.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.context.MapRequest;

public class VipRequest extends MapRequest {

  @Override
  protected String getPath() {
    return "/vip";
  }
}
