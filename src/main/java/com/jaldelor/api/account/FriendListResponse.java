/*
 * Converts a parsed BaseResponse into a list of ProfileEntry objects, one per element of the
 * reply's "data.friends" array, each read from that element's own nested "data" object.
 */
package com.jaldelor.api.account;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class FriendListResponse extends BaseResponse {
	
	public FriendListResponse() {}
	
	public FriendListResponse(BaseResponse base) {
		super(base);
	}

	public LinkedList<ProfileEntry> friends;

	public static FriendListResponse parseFriendList(BaseResponse baseResponse) {
		
		FriendListResponse response;
		
		try {
			response = new FriendListResponse(baseResponse);

			// When the base reply reports failure, friends stays null rather than empty; an empty
			// array gives an empty list.
			if (response.success) {
				response.friends = new LinkedList<ProfileEntry>();

				JSONObject data = response.json.getJSONObject("data");

				JSONArray dataFriends = data.getJSONArray("friends");

				final int max = dataFriends.length();
				for (int i = 0; i < max; i++) {

					JSONObject friendData = dataFriends.getJSONObject(i).getJSONObject("data");

					response.friends.add(ProfileEntry.fromJson(friendData));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// One bad element, such as an entry with no nested "data" object, discards the whole
			// list and marks the result failed.
			response = new FriendListResponse();
			response.success = false;
		}
		
		
		return response;
	}
	
}
