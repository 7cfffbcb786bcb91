/*
 * Groups the request, network request and response for listing pending invites of a chat room.
 * GetChatInvitesRequest sends the room as the roomId query. GetChatInvitesNetRequest routes the
 * base reply through GetChatInvitesResponse.parse, which builds one map per invited user with
 * parseUser. The flow and the reply shape match the ban listing.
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

public class ChatInvites {

    /**
     * Turns one invite entry into a map with userId, photoPath and userName, read from
     * targetUserID, path and targetUserName. Absent keys give empty strings.
     */
    public static HashMap<String, String> parseUser(JSONObject data) {
        HashMap<String, String> data2 = new HashMap<>();

        data2.put("userId", data.optString("targetUserID"));
        data2.put("photoPath", data.optString("path"));
        data2.put("userName", data.optString("targetUserName", ""));

        return data2;
    }


    public static class GetChatInvitesResponse extends BaseResponse {

        /**
         * Stays null if the base reply failed. Otherwise it holds one map per invited user, in
         * array order.
         */
        public LinkedList<HashMap<String, String>> invites;

		public GetChatInvitesResponse() {}
		public GetChatInvitesResponse(BaseResponse other) { super(other); }
 
		public static GetChatInvitesResponse parse(BaseResponse base) {
			GetChatInvitesResponse resp;
			resp = new GetChatInvitesResponse(base);
           // Entries are only parsed for a successful base, so a failure never allocates the list.
           if (resp.success) {
               try {
                   resp.invites = new LinkedList<>();

                   // The data value must be an array; if it is an object or missing, this throws
                   // and the response is marked failed.
                   JSONArray invitedUsers = resp.json.getJSONArray("data");
                   final int numberInvitedUsers = invitedUsers.length();
                   for (int i = 0; i < numberInvitedUsers; i++) {
                       HashMap<String, String> data2 = parseUser(invitedUsers.getJSONObject(i).getJSONObject("data"));
                       resp.invites.add(data2);
                   }
               } catch (JSONException  e) {
                   // A JSON error mid-array clears success but leaves the entries already parsed
                   // in invites.
                   resp.success = false;
                   e.printStackTrace();
               }
           }
            return resp;
       }
    }

    public static class GetChatInvitesRequest extends ParamServiceCall {
        @Override
        protected String getPath()	{ return "/IGetChatInvites"; }

        public GetChatInvitesRequest(String roomName) {
            // The room goes into the query under roomId. The call keeps the default method from
            // ParamServiceCall.
            uriBuilder.appendQueryParameter("roomId", roomName);
        }
    }

    public static class GetChatInvitesNetRequest extends ServiceRequest {
        public GetChatInvitesNetRequest(GetChatInvitesRequest request,
                                        ResultCallback<GetChatInvitesResponse> listener,
                                        ErrorCallback errorCallback) {
            super(request, listener, errorCallback);
        }

        @Override
        protected com.android.volley.Response<GetChatInvitesResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
            // The superclass turns the HTTP body into a BaseResponse, and the invite parse narrows
            // it. Volley receives the cache headers of the raw response.
            BaseResponse r = (BaseResponse) super.parseNetworkResponse(response).result;
            return com.android.volley.Response.success(GetChatInvitesResponse.parse(r),
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
