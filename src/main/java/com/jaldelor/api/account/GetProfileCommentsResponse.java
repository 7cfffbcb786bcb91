/*
 * Turns a base reply into a list of profile comments read from the top-level "data" array. The
 * success flag is not checked before reading. Any JSONException gives a fresh response built with
 * the no-argument constructor, with success false and comments left null, so nothing from base is
 * carried over.
 */
package com.jaldelor.api.account;

import java.util.ArrayList;
import java.util.Collections;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class GetProfileCommentsResponse extends BaseResponse {

    public ArrayList<IGetProfileEx.Comment> comments;

    public GetProfileCommentsResponse() {}

    public GetProfileCommentsResponse(BaseResponse other) { super(other); }

    public static GetProfileCommentsResponse parse(BaseResponse base) {

        try {
            GetProfileCommentsResponse response = new GetProfileCommentsResponse(base);

            JSONArray jsonArray = response.json.getJSONArray("data");
            response.comments = new ArrayList<IGetProfileEx.Comment>();

            // the first element is read as a count; comments are parsed only when it is positive
            if (Integer.parseInt((String) jsonArray.get(0)) > 0) {
                // The whole array, count element included, goes to Comment.parseComments. Its
                // results are appended in the order it returns them, after the empty list set up
                // above.
                Collections.addAll(response.comments, IGetProfileEx.Comment.parseComments(jsonArray));
            }
            return response;
        }
        catch (JSONException e) {
            // This fallback is built without base, so callers get no JSON or code from the failed
            // reply, only the cleared success flag.
            GetProfileCommentsResponse response = new GetProfileCommentsResponse();
            response.success = false;
            return response;
        }
    }
}
