/*
 * Groups the chat-operator lookup. ChatOpsRequest builds the room query, and ChatOpsVolleyRequest
 * sends it and turns the reply into a ChatOpsResponse. That response reads each user through
 * parseUserInfo and adds the ban-invite flag. parseUserInfo is shared with the users-in-room
 * response, so both yield string maps with the same keys.
 */
package com.jaldelor.api.ass.chat;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.url.UrlRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.util.ImageFileUtil;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ChatUserParser {

	/**
	 * Copies fields into fixed keys, renaming path to photoPath and location to loc. A missing
	 * name or location becomes empty, a missing age or sex becomes -1, and the image URL is built
	 * from the photo file and folder.
	 */
	public static HashMap<String, String> parseUserInfo(JSONObject object) {

		HashMap<String, String> user = new HashMap<String, String>();
		user.put("userId", object.optString("userId"));
		user.put("photoPath", object.optString("path"));
		user.put("userName", object.optString("userName", ""));
		user.put("loc", object.optString("location", ""));
		user.put("age", object.optString("age", "-1"));
		user.put("sex", object.optString("sex", "-1"));
		user.put(
				"imageUrl",
				ImageFileUtil.buildImageUrl(object.optString("photoFile"),
						object.optString("photoFolder"), true));

		return user;
	}

	public static class ChatOpsVolleyRequest extends ServiceRequest {

		public ChatOpsVolleyRequest(ChatOpsRequest request,
				ResultCallback<ChatOpsResponse> listener,
				ErrorCallback errorListener) {
			super(request, listener, errorListener);
		}

		@Override
		protected Response<ChatOpsResponse> parseNetworkResponse(
				NetworkResponse response) {

			// The base class parses the raw reply into a BaseResponse; failures in the ops data
			// are reported through its success flag, not as a Volley error.
			BaseResponse baseResponse = (BaseResponse) super.parseNetworkResponse(response).result;

			return Response.success(ChatOpsResponse
					.parseChatOps(baseResponse), HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	/**
	 * ChatOps Response
	 */
	public static class ChatOpsResponse extends BaseResponse {

		public LinkedList<HashMap<String, String>> users;

		public ChatOpsResponse() {

		}

		public ChatOpsResponse(BaseResponse baseResponse) {
			super(baseResponse);
		}

		/**
		 * Tests the lowest bit of the stored number, so "3" gives true and "2" gives false. A
		 * missing or non-numeric value fails parseInt and yields false.
		 */
		public static boolean canBanInvite(final HashMap<String, String> hashMap) {
			final String opsBanInvite = hashMap.get("opBanInvite");
			boolean ret = false;
			try {
				ret = (Integer.parseInt(opsBanInvite) & 1) == 1;
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}

			return ret;
		}

		public static ChatOpsResponse parseChatOps(BaseResponse baseResponse) {
			ChatOpsResponse response = new ChatOpsResponse(baseResponse);
			if (response.success) {
				try {
					response.users = new LinkedList<HashMap<String, String>>();

					JSONArray array = response.json.getJSONArray("data");
					int count = array.length();
					for (int i = 0; i < count; i++) {

						JSONObject object = array.getJSONObject(i).getJSONObject("data");
						final HashMap<String, String> u = parseUserInfo(object);
						// Defaults to "0", so a user without the field never passes canBanInvite.
						final String opsBan = object.optString("opBanInvite", "0");
						u.put("opBanInvite", opsBan);
						response.users.add(u);
					}
				} catch (JSONException e) {
					// On a JSON error the users list keeps the entries parsed before the bad one.
					response.success = false;
					e.printStackTrace();
				}
			}
			return response;
		}
	}

	public static class ChatOpsRequest extends UrlRequest {

		@Override
		protected String getPath() {
			return "/IGetChatOps";
		}

		public ChatOpsRequest(String roomId) {
			uriBuilder.appendQueryParameter("roomId", roomId);
		}
	}
}
