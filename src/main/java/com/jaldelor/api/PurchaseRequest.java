/*
 * Map-based request to /vip/purchase that sends the purchase id under the "pp_id" key.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.context.MapRequest;

public class PurchaseRequest extends MapRequest {
  public void setPurchaseId(String purchasedId) {
    params.put("pp_id", purchasedId);
  }

  @Override
  protected String getPath() {
    return "/vip/purchase";
  }
}
