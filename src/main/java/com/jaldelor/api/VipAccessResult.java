package com.jaldelor.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "access" flag from a JSON response into hasAccess.
 */
public class VipAccessResult {
  public boolean hasAccess;
  public boolean loaded;

  public VipAccessResult() {
    hasAccess = false;
    loaded = true;
  }

  public static VipAccessResult parse(byte[] json) {
    VipAccessResult result = new VipAccessResult();
    try {
      JSONObject jObject = new JSONObject(new String(json));
      // getBoolean throws when "access" is missing or not a boolean, which leaves hasAccess false,
      // and loaded is true in every case.
      result.hasAccess = jObject.getBoolean("access");
      result.loaded = true;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }
}
