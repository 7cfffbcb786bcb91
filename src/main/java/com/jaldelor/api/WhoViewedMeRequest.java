/*
 * Service call to /whoviewedme with no query parameters of its own.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.call.ServiceCall;

public class WhoViewedMeRequest extends ServiceCall {

  @Override
  protected String getPath() {
    return "/whoviewedme";
  }
}
