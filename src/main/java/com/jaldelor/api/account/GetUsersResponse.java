/*
 * Reads the user list at data.users into one string map per user. A few server keys are renamed:
 * path becomes photoPath and location becomes loc. Missing fields get defaults. A base that
 * already failed is returned as is with users null, and a JSON error gives a new failed response
 * instead.
 */
package com.jaldelor.api.account;

import java.util.HashMap;
import java.util.LinkedList;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersResponse extends BaseResponse {

    public LinkedList<HashMap<String, String>> users;

    public GetUsersResponse() {}

    public GetUsersResponse(BaseResponse other) { super(other); }

    public static GetUsersResponse parse(BaseResponse base) {
        try {
            GetUsersResponse result = new GetUsersResponse(base);
            // Returning early leaves users null rather than empty, so success has to be checked
            // before users is read.
            if (!result.success) return result;

            result.users = new LinkedList<>();

            // So we need to get the "data" -> "users"
            JSONArray jUsers = result.json.getJSONObject("data").getJSONArray("users");
            final int length = jUsers.length();
            for (int i = 0; i < length; ++i) {
                final HashMap<String, String> entry = new HashMap<>();

                // Each array element wraps its fields in a nested data object. If that object is
                // missing, getJSONObject throws and the whole parse fails, not just this entry.
                JSONObject data = jUsers.getJSONObject(i).getJSONObject("data");

                entry.put("userId", data.optString("userId"));
                entry.put("photoPath", data.optString("path"));
                entry.put("userName", data.optString("userName", ""));
                entry.put("loc", data.optString("location", ""));
                // Age and sex fall back to the string "-1" when absent. userId and photoPath use
                // the one-argument optString, which yields an empty string for a missing key.
                entry.put("age", data.optString("age", "-1"));
                entry.put("sex", data.optString("sex", "-1"));

                entry.put("photoFile", data.optString("photoFile", ""));
                entry.put("photoFolder", data.optString("photoFolder", ""));

                result.users.add(entry);
            }
            return result;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        GetUsersResponse update = new GetUsersResponse();
        update.success = false;
        return update;
    }
}
