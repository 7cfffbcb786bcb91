/*
 * Map-based request to /vip/subscription that carries the purchase id as "pp_id"; prepare does
 * nothing.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.context.MapRequest;

public class SubscriptionRequest extends MapRequest {
  public void setPurchaseId(String purchasedId) {
    params.put("pp_id", purchasedId);
  }

  @Override
  protected String getPath() {
    return "/vip/subscription";
  }

  public void prepare() {
  }

}
