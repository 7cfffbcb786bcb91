/*
 * Reads the success, subscribed and pending flags from a JSON subscription response.
 */
package com.jaldelor.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionStatus {
  public boolean success = false;
  public boolean subscribed = false;
  public boolean pending = false;

  public SubscriptionStatus() {
  }

  public static SubscriptionStatus parse(byte[] data) {
    SubscriptionStatus result = new SubscriptionStatus();
    try {
      // Each flag defaults to false when absent, and if the body is not a JSON object, all three
      // stay false.
      JSONObject jObject = new JSONObject(new String(data));
      result.success = jObject.optBoolean("success", false);
      result.subscribed = jObject.optBoolean("subscribed", false);
      result.pending = jObject.optBoolean("pending", false);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }
}
