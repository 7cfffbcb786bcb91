/*
 * Splits a room-list reply into optional room sections plus the featured rooms and categories of
 * the main rooms tree. parseRoomList reads each section from the data object and skips placeholder
 * rooms. It then walks the elements of the rooms tree and sorts each one by its name. toString
 * prints every list for inspection.
 */
package com.jaldelor.api.ass.chat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatCategory;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;

public class RoomListResponse extends BaseResponse {

	public ArrayList<IGetRoomList$ChatRoom> favoriteRooms = new ArrayList<IGetRoomList$ChatRoom>();
	public ArrayList<IGetRoomList$ChatRoom> visitedRooms = new ArrayList<IGetRoomList$ChatRoom>();
	public ArrayList<IGetRoomList$ChatRoom> userRooms = new ArrayList<IGetRoomList$ChatRoom>();
	public ArrayList<IGetRoomList$ChatRoom> localRooms = new ArrayList<IGetRoomList$ChatRoom>();
	public ArrayList<IGetRoomList$ChatRoom> featuredRooms = new ArrayList<IGetRoomList$ChatRoom>();
	public ArrayList<IGetRoomList$ChatCategory> categories = new ArrayList<IGetRoomList$ChatCategory>();

	public RoomListResponse() {

	}

	public RoomListResponse(BaseResponse baseResponse) {
		super(baseResponse);
	}

	/**
	 * Any JSON error throws away all parsed lists and returns a fresh response with success false.
	 * When the base response failed, every list stays empty.
	 */
	public static RoomListResponse parseRoomList(BaseResponse baseResponse) {
		RoomListResponse response = null;
		try {
			response = new RoomListResponse(baseResponse);
			if (response.success) {
				JSONObject data = response.json.getJSONObject("data");

				// The hotRooms section fills favoriteRooms; a missing section leaves its list
				// empty.
				JSONArray hot = data.optJSONArray("hotRooms");
				if (hot != null) {
					for (int i = 0; i < hot.length(); i++) {
						JSONObject object = hot.getJSONObject(i)
								.getJSONObject("data");
						IGetRoomList$ChatRoom room = new IGetRoomList$ChatRoom(object);
						if (!room.isPlaceholder()) {
							response.favoriteRooms.add(room);
						}
					}
				}

				// The same loop repeats for the visited, user and local sections; each entry must
				// carry a nested data object or parsing fails.
				hot = data.optJSONArray("visitedRooms");
				if (hot != null) {
					for (int i = 0; i < hot.length(); i++) {
						JSONObject object = hot.getJSONObject(i)
								.getJSONObject("data");
						IGetRoomList$ChatRoom room = new IGetRoomList$ChatRoom(object);
						if (!room.isPlaceholder()) {
							response.visitedRooms.add(room);
						}
					}
				}

				hot = data.optJSONArray("userRooms");
				if (hot != null) {
					for (int i = 0; i < hot.length(); i++) {
						JSONObject object = hot.getJSONObject(i)
								.getJSONObject("data");
						IGetRoomList$ChatRoom room = new IGetRoomList$ChatRoom(object);
						if (!room.isPlaceholder()) {
							response.userRooms.add(room);
						}
					}

				}

				// This section is read from the key "localRooms", as the request flag is named
				// "localRooms".
				hot = data.optJSONArray("localRooms");
				if (hot != null) {
					for (int i = 0; i < hot.length(); i++) {
						JSONObject object = hot.getJSONObject(i)
								.getJSONObject("data");
						IGetRoomList$ChatRoom room = new IGetRoomList$ChatRoom(object);
						if (!room.isPlaceholder()) {
							response.localRooms.add(room);
						}
					}

				}

				// Unlike the sections above, the rooms tree is required: if rooms, its data or its
				// elements are missing, the JSON error path is taken.
				JSONObject root = data.getJSONObject("rooms").getJSONObject(
						"data");

				JSONArray elements = root.getJSONArray("elements");
				for (int i = 0; i < elements.length(); i++) {
					JSONObject object = elements.getJSONObject(i);
					// Element names match case-insensitively. Chat rooms here are added without
					// the placeholder check, and any unknown name is skipped.
					if (object.getString("name").equalsIgnoreCase("ChatRoom")) {
						response.featuredRooms.add(new IGetRoomList$ChatRoom(object
								.getJSONObject("data")));
					} else if (object.getString("name").equalsIgnoreCase(
							"VeneerGroupTree")) {
						// The three group kinds (tree, static, user) all land in the single
						// categories list, in the order they appear.
						response.categories.add(new IGetRoomList$ChatCategory(object
								.getJSONObject("data")));
					} else if (object.getString("name").equalsIgnoreCase(
							"VeneerGroupStatic")) {
						response.categories.add(new IGetRoomList$ChatCategory(object
								.getJSONObject("data")));
					} else if (object.getString("name").equalsIgnoreCase(
							"VeneerGroupUser")) {
						response.categories.add(new IGetRoomList$ChatCategory(object
								.getJSONObject("data")));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = new RoomListResponse();
			response.success = false;
		}

		return response;

	}

	/**
	 * Includes the base class message alongside the six lists.
	 */
	@Override
	public String toString() {
		return super.toString() + "\nFaves :" + favoriteRooms + "\nFeatured :"
				+ featuredRooms + "\nMessage :" + super.message + "\nCategories :"
				+ categories + "\nLocal :" + localRooms + "\nMine :" + userRooms
				+ "\nVisited :" + visitedRooms;
	}

}
