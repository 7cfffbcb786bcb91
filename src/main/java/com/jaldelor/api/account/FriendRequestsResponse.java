/*
 * Parses a friend requests reply in one of two modes: a count only, or a list of ProfileEntry
 * objects built from each request's nested "data" object plus its message. A JSON error in either
 * mode replaces the result with a fresh failed response.
 */
package com.jaldelor.api.account;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class FriendRequestsResponse extends BaseResponse {
	
	public FriendRequestsResponse() {}
	
	public FriendRequestsResponse(BaseResponse base) {
		super(base);
	}

	public LinkedList<ProfileEntry> requests;

	/**
	 * The request count, set in totalOnly mode.
	 */
	public int total;

	public static FriendRequestsResponse parseFriendRequests(BaseResponse baseResponse, boolean totalOnly) {
		
		FriendRequestsResponse response;
		
		try {
			response = new FriendRequestsResponse(baseResponse);

			if (response.success) {
				JSONObject data = response.json.getJSONObject("data");

				// Count mode returns early and leaves requests null; a "total" of "12" gives total
				// 12.
				if (totalOnly) {
					response.total = Integer.parseInt(data.getString("total"));
					response.success = true;
					return response;
				}
			
				response.requests = new LinkedList<ProfileEntry>();

				JSONArray dataFriends = data.getJSONArray("requests");

				final int max = dataFriends.length();
				for (int i = 0; i < max; i++) {

					JSONObject requestData = dataFriends.getJSONObject(i).getJSONObject("data");
					ProfileEntry entry = ProfileEntry.fromProfileJson(requestData);
					// The message is stored in the entry's field map under "friendRequestMessage",
					// and is an empty string when "msg" is absent.
					entry.putField("friendRequestMessage", requestData.optString("msg", ""));
					
					response.requests.add(entry);
				}
				
				response.success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = new FriendRequestsResponse();
			response.success = false;
		}
		
		
		return response;
	}
	
}
