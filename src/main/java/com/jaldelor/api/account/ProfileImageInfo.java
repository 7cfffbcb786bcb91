/*
 * Reads the profile image's file name and path from the data object of a response.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageInfo extends BaseResponse {
	public String fileName;
	public String filePath;

	public static ProfileImageInfo parse(BaseResponse resp) {		
		final ProfileImageInfo ret = new ProfileImageInfo(resp);
				
		// This runs without checking success first. A missing data object or field sets success
		// false and keeps any field read before the error.
		try {
			final JSONObject data = ret.json.getJSONObject("data");
			ret.fileName = data.getString("filename");
			ret.filePath = data.getString("filePath");
		} catch (JSONException e) {
			e.printStackTrace();
			ret.success = false;
		}
		
		return ret;
	}
	
	public ProfileImageInfo(BaseResponse resp) {
		super(resp);
	}
	
	/** Just here for JSON parsing */
	public ProfileImageInfo() {
		super();
	}
}
