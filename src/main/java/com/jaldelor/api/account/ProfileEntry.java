/*
 * Holds one user's profile as a map of string fields. Two factories fill the same keys from
 * differently named JSON fields, and the getters and putField read and change that one map, which
 * callers share by reference.
 */
package com.jaldelor.api.account;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileEntry {

	/**
	 * Reads friend-list items whose ids arrive as "targetUserId" and "targetUserName"; it also
	 * records "online" (default "0") and "status", which fromProfileJson leaves out.
	 */
	public static ProfileEntry fromJson(JSONObject friendData) {
		
		HashMap<String, String> data = new HashMap<String, String>();
		
		// optString without a fallback gives an empty string when the key is missing.
		data.put("userId", friendData.optString("targetUserId"));
		data.put("userName", friendData.optString("targetUserName"));
		data.put("age", IGetProfileEx.Profile.pickValidNumber(friendData.optString("age"), "-1"));
		data.put("loc", friendData.optString("location", ""));
		data.put("sex", friendData.optString("sex", "-1"));
		data.put("online", friendData.optString("online", "0"));
		data.put("photoFile", friendData.optString("photoFile", ""));
		data.put("photoFolder", friendData.optString("photoFolder", ""));
		data.put("timestamp", friendData.optString("timestamp", "-1"));
		data.put("status", friendData.optString("status", ""));
		
		return new ProfileEntry(data);
	}
	
	/**
	 * For items whose ids arrive as "userId" and "userName"; "online" and "status" are not set
	 * here, so reading them later returns null.
	 */
	public static ProfileEntry fromProfileJson(JSONObject data) {
		HashMap<String, String> cols = new HashMap<String, String>();
		cols.put("userId", data.optString("userId"));
		cols.put("userName", data.optString("userName"));
		cols.put("age", IGetProfileEx.Profile.pickValidNumber(data.optString("age"), "-1"));
		cols.put("loc", data.optString("location", ""));
		cols.put("timestamp", data.optString("timestamp", "-1"));
		cols.put("sex", data.optString("sex", "-1"));
		cols.put("photoFile", data.optString("photoFile", ""));
		cols.put("photoFolder", data.optString("photoFolder", ""));
			
		return new ProfileEntry(cols);
	}

	private HashMap<String, String> fields;
	
	public ProfileEntry(HashMap<String, String> data) {
		this.fields = data;
	}
	
	public String getPhotoFile() {
		return fields.get("photoFile");
	}
	
	public String getPhotoFolder() {
		return fields.get("photoFolder");
	}
	
	public String getLocation() {
		return fields.get("loc");
	}
	
	public HashMap<String, String> getFields() {
		return this.fields;
	}

	/**
	 * The stored value counts seconds: "1500" gives 1500000, the "-1" default gives -1000, and a
	 * non-numeric value makes parseLong throw.
	 */
	public long getTimestampMillis() {
		return Long.parseLong(fields.get("timestamp")) * 1000L;
	}

	public String getUserName() {
		return fields.get("userName");
	}

	public String getSex() {
		return fields.get("sex");
	}

	public String getAge() {
		return fields.get("age");
	}
	
	public void putField(String key, String value) {
		fields.put(key, value);
	}
}
