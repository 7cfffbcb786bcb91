/*
 * Sends a room-list request and converts the reply. The base class yields a BaseResponse,
 * parseRoomList fills the room sections, and the result is returned as a Volley success with cache
 * headers from the HTTP response.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class RoomListVolleyRequest extends ServiceRequest {

	public RoomListVolleyRequest(RoomListRequest request,
			ResultCallback<RoomListResponse> listener, ErrorCallback errorListener) {
		super(request, listener, errorListener);
	}

	@Override
	protected Response<RoomListResponse> parseNetworkResponse(
			NetworkResponse response) {

		BaseResponse baseResponse = (BaseResponse) super.parseNetworkResponse(response).result;

		return Response.success(RoomListResponse
				.parseRoomList(baseResponse), HttpHeaderParser.parseCacheHeaders(response));
	}
}
