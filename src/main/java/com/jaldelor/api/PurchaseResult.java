package com.jaldelor.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a success flag from a JSON purchase response.
 */
public class PurchaseResult {
  public boolean success;

  public PurchaseResult() {
    success = false;
  }

  public static PurchaseResult parse(byte[] data) {
    PurchaseResult result = new PurchaseResult();
    String jsonRootObject;
    try {
      jsonRootObject = new String(data);
      JSONObject jObject = new JSONObject(jsonRootObject);
      // A missing success field, or a body that is not a JSON object, leaves success at the
      // constructor default of false.
      result.success = jObject.optBoolean("success", false);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }
}
