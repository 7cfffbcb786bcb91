/*
 * Builds the query for the room list endpoint, either for a group with section flags or for a
 * flattened filter search.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.url.UrlRequest;

/**
 * GetRoomList
 */
public class RoomListRequest extends UrlRequest {

	/**
	 * Each flag is sent as 1 or 0, and the group gets a leading slash, so group "music" is sent as
	 * groupPath=/music.
	 */
	public RoomListRequest(int offset, int size, String group,
			boolean hotRoomsParamEnabled, boolean visitedRoomsParamEnabled,
			boolean userRoomsParamEnabled, boolean localRoomsParamEnabled) {

		uriBuilder.appendQueryParameter("offset",
				Integer.toString(offset));
		uriBuilder.appendQueryParameter("size", Integer.toString(size));
		uriBuilder.appendQueryParameter("groupPath", "/" + group);
		uriBuilder.appendQueryParameter("visitedRooms",
				(visitedRoomsParamEnabled) ? "1" : "0");
		uriBuilder.appendQueryParameter("hotRooms",
				(hotRoomsParamEnabled) ? "1" : "0");
		uriBuilder.appendQueryParameter("userRooms",
				(userRoomsParamEnabled) ? "1" : "0");
		uriBuilder.appendQueryParameter("localRooms",
				(localRoomsParamEnabled) ? "1" : "0");
	}

	/**
	 * Search form: sends the filter text with flattenGroup=1 instead of a group path and section
	 * flags.
	 */
	public RoomListRequest(int offset, int size, String filter) {

		uriBuilder.appendQueryParameter("offset",
				Integer.toString(offset));
		uriBuilder.appendQueryParameter("size", Integer.toString(size));
		uriBuilder.appendQueryParameter("roomFilter", filter);
		uriBuilder.appendQueryParameter("flattenGroup", "1");
	}

	@Override
	protected String getPath() {
		return "/IGetRoomList";
	}
}
