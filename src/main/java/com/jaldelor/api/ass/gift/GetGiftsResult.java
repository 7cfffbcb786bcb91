/*
 * Turns a BaseResponse into a list of gifts.
 */
package com.jaldelor.api.ass.gift;

import com.jaldelor.api.response.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftsResult extends BaseResponse {

    public ArrayList<IGetGifts$Gift> gifts;

    public GetGiftsResult() {
    }

    public GetGiftsResult(BaseResponse resp) {
        super(resp);
    }

    public static GetGiftsResult parse(BaseResponse data) {
        GetGiftsResult result;
        try {
            result = new GetGiftsResult(data);

            // Without success the list stays null rather than empty.
            if (result.success) {
                // 0=status number, 1..N - gifts
                final JSONArray array = result.json.getJSONArray("data");
                // Element 0 is read and discarded; if it is missing or not a number, the
                // JSONException sends the whole result to the failure branch.
                array.getInt(0);

                result.gifts = new ArrayList<IGetGifts$Gift>();
                for (int i = 1; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    IGetGifts$Gift gift = new IGetGifts$Gift(json);
                    // Gifts whose built image URL is empty are dropped, so of gifts a and b where
                    // only b's URL is empty, a alone is kept.
                    if (!gift.url.isEmpty())
                        result.gifts.add(gift);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On any parse error, everything copied from the base response is replaced by a blank
            // result.
            result = new GetGiftsResult();
            result.success = false;
        }

        return result;
    }
}
