/*
 * Groups the request, network request and response for listing the bans in one chat room.
 * GetChatBansRequest puts the room into the roomId query. GetChatBansNetRequest sends it and
 * passes the base reply to GetChatBansResponse.parse, which turns each entry of the data array
 * into a string map via parseUser. Callers build the request, wrap it in the net request with
 * callbacks, and read bans from the result once success is true.
 */
package com.jaldelor.api.ass.chat;

import java.util.HashMap;
import java.util.LinkedList;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.call.ParamServiceCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBans {

    /**
     * Maps one ban entry to the keys used by the other user lists: userId, photoPath and userName.
     * Values come from targetUserID, path and targetUserName, and a missing key becomes an empty
     * string.
     */
    public static HashMap<String, String> parseUser(JSONObject data) {
        HashMap<String, String> data2 = new HashMap<>();

        data2.put("userId", data.optString("targetUserID"));
        data2.put("photoPath", data.optString("path"));
        data2.put("userName", data.optString("targetUserName", ""));

        return data2;
    }


    public static class GetChatBansResponse extends BaseResponse {

        /**
         * Null when the base reply failed; otherwise one map per banned user, in the order the
         * server listed them.
         */
        public LinkedList<HashMap<String, String>> bans;
    
		public GetChatBansResponse() {}
		public GetChatBansResponse(BaseResponse other) { super(other); }
  
		public static GetChatBansResponse parse(BaseResponse base) {
			GetChatBansResponse resp;
			resp = new GetChatBansResponse(base);
           // The list is only created inside this branch, so a failed base leaves bans null.
           if (resp.success) {
               try {
                   resp.bans = new LinkedList<>();

                   // Here data is an array directly, unlike the user list reply, and each element
                   // keeps its fields under a nested data object.
                   JSONArray bannedUsers = resp.json.getJSONArray("data");
                   final int numberBannedUsers = bannedUsers.length();
                   for (int i = 0; i < numberBannedUsers; i++) {
                       HashMap<String, String> data2 = parseUser(bannedUsers.getJSONObject(i).getJSONObject("data"));
                       resp.bans.add(data2);
                   }
               } catch (JSONException  e) {
                   // On a JSON error success is cleared, but bans keeps whatever entries were
                   // added before the failing element.
                   resp.success = false;
                   e.printStackTrace();
               }
           }
            return resp;
       }
    }

    public static class GetChatBansRequest extends ParamServiceCall {
        @Override
        protected String getPath()	{ return "/IGetChatBans"; }

        /**
         * The room name is sent under the roomId key. getMethod is not overridden, so the
         * ParamServiceCall default applies.
         */
        public GetChatBansRequest(String roomName) {
            uriBuilder.appendQueryParameter("roomId", roomName);
        }
    }

    public static class GetChatBansNetRequest extends ServiceRequest {
        public GetChatBansNetRequest(GetChatBansRequest request,
                                     ResultCallback<GetChatBansResponse> listener,
                                     ErrorCallback errorCallback) {
            super(request, listener, errorCallback);
        }

        @Override
        protected com.android.volley.Response<GetChatBansResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
            // The generic parse runs first, and its BaseResponse is narrowed to the ban list. The
            // raw response's cache headers are passed on to Volley.
            BaseResponse r = (BaseResponse) super.parseNetworkResponse(response).result;
            return com.android.volley.Response.success(GetChatBansResponse.parse(r),
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
