/*
 * Extends an already parsed BaseResponse with the list of viewer profiles built from its "data"
 * array.
 */
package com.jaldelor.api;

import com.jaldelor.api.account.ProfileEntry;
import com.jaldelor.api.response.BaseResponse;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhoViewedMeResult extends BaseResponse {

  public LinkedList<ProfileEntry> viewers;

  public WhoViewedMeResult(BaseResponse response) {
    super(response);
  }

  public static WhoViewedMeResult parse(BaseResponse response) {
    WhoViewedMeResult result = new WhoViewedMeResult(response);

    // viewers stays null when the base response failed, and a missing data array sets success to
    // false and leaves an empty list.
    if (result.success) {

      result.viewers = new LinkedList<ProfileEntry>();

      JSONArray viewedArray;
      try {
        viewedArray = result.json.getJSONArray("data");
      } catch (JSONException e) {
        e.printStackTrace();
        result.success = false;
        return result;
      }

      for (int i = 0; i < viewedArray.length(); i++) {

        // A bad entry is skipped rather than failing the whole result, so viewers can be shorter
        // than the array.
        try {

          JSONObject entry = viewedArray.getJSONObject(i);
          ProfileEntry profile = ProfileEntry.fromProfileJson(entry);

          result.viewers.add(profile);

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }
}
