/*
 * Turns an already parsed BaseResponse into three badge counters read from the reply's "data"
 * object; a missing or non-numeric field makes the whole result a failure.
 */
package com.jaldelor.api.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class BadgeCountsResponse extends BaseResponse {
	
	public BadgeCountsResponse() {}
	
	public BadgeCountsResponse(BaseResponse base) {
		super(base);
	}

	public int contactCount;
	public int mailCount;
	public int profileCount;

	public static BadgeCountsResponse parseBadgeCounts(BaseResponse baseResponse) {
		
		BadgeCountsResponse response;
		
		try {
			response = new BadgeCountsResponse(baseResponse);

			// When the base reply reports failure the counters stay 0; for data
			// {"contact":3,"mail":0,"profile":1} they become 3, 0 and 1.
			if (response.success) {
				final JSONObject data = response.json.getJSONObject("data");

				response.contactCount = data.getInt("contact");
				response.mailCount = data.getInt("mail");
				response.profileCount = data.getInt("profile");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A fresh instance replaces the partly filled one, so a failed result never keeps
			// counts read before the error.
			response = new BadgeCountsResponse();
			response.success = false;
		}
		
		
		return response;
	}
	
}
