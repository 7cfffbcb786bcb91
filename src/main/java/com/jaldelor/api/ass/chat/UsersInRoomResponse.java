/*
 * Turns a base response into the list of users in a room, each one a string map from
 * ChatUserParser.parseUserInfo.
 */
package com.jaldelor.api.ass.chat;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class UsersInRoomResponse extends BaseResponse {

	public LinkedList<HashMap<String, String>> users;

	public UsersInRoomResponse() {
	}

	public UsersInRoomResponse(BaseResponse baseResponse) {
		super(baseResponse);
	}

	/**
	 * users stays null when the base response failed. On a JSON error, success becomes false but
	 * users keeps the entries parsed before the bad one.
	 */
	public static UsersInRoomResponse parseUsersInRoom(BaseResponse baseResponse) {
		UsersInRoomResponse response = new UsersInRoomResponse(baseResponse);
		if (response.success) {
			try {
				response.users = new LinkedList<HashMap<String, String>>();

				JSONArray array = response.json.getJSONArray("data");
				int length = array.length();
				for (int i = 0; i < length; i++) {

					JSONObject object = array.getJSONObject(i).getJSONObject("data");
					final HashMap<String, String> user = ChatUserParser.parseUserInfo(object);
					response.users.add(user);
				}
			} catch (JSONException e) {
				response.success = false;
				e.printStackTrace();
			}
		}

		return response;
	}
}
