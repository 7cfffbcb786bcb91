package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.call.ParamServiceCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

/**
 * Utility class to track room deletions and react
 * to deleted rooms in a uniform fashion.
 */
public class RoomDeletion {

    /**
     * Delete room
     */
    public static class DelRoomRequest extends ParamServiceCall {
        /**
         * Kept so the network request can announce which room was deleted.
         */
        String roomName = null;

        @Override
        protected String getPath() {
            return "/IDelRoom";
        }

        @Override
        public int getMethod() {
            // Uses method code 3, unlike the other calls here that use 1.
            return 3;
        }

        /**
         * Delete room call
         */
        public DelRoomRequest(String roomName)
        {
            this.roomName = roomName;

            uriBuilder.appendQueryParameter("roomName", roomName);
        }
    }

    /**
     * NetRequest for DelRoomRequest
     */
    public static class DelRoomNetRequest extends ServiceRequest {
        private String roomName = null;

        public DelRoomNetRequest(DelRoomRequest request, ResultCallback<AgeResponse> listener,
                                 ErrorCallback errorCallback) {
            super(request, listener, errorCallback);
            // Copied at construction so the name is known when the reply arrives.
            this.roomName = request.roomName;
        }

        @Override
        protected com.android.volley.Response<AgeResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
            BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;

            // Subscribers are told before parsing, and only when the server reported success.
            if (base.success) {
                synchronized (RoomDeletion.class) {
                    roomNameSubject.onNext(roomName);
                }
            }

            // The deletion reply is parsed as an AgeResponse.
            return com.android.volley.Response.success(AgeResponse.parse(base), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Publish-subscribe from the NetRequest to all the subscribers,
     * notifying them a room was deleted
     */
    public static io.reactivex.subjects.PublishSubject<String> roomNameSubject = io.reactivex.subjects.PublishSubject.create();
}
