/*
 * Wraps the reply to a ban call. On success it reads the data object and passes it to
 * ChatUserParser. Any JSON error clears success.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBanResponse extends BaseResponse {

	public AddBanResponse() {}
	public AddBanResponse(BaseResponse other) { super(other); }

	public static AddBanResponse parse(BaseResponse base) {
		AddBanResponse response = new AddBanResponse(base);
		if (response.success) {
			try {
				JSONObject data = response.json.getJSONObject("data");
				// The parsed user info is discarded; only whether parsing throws affects the
				// success flag.
				ChatUserParser.parseUserInfo(data);
			} catch (JSONException e) {
				e.printStackTrace();
				response.success = false;
			}
		}
		return response;
	}
}
