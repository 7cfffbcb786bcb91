/*
 * Sends a users-in-room request and converts the reply. The base class yields a BaseResponse,
 * parseUsersInRoom builds the user list, and the result is returned as a Volley success with cache
 * headers from the HTTP response.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class UsersInRoomVolleyRequest extends ServiceRequest {

	public UsersInRoomVolleyRequest(UsersInRoomRequest request,
			ResultCallback<UsersInRoomResponse> listener,
			ErrorCallback errorListener) {
		super(request, listener, errorListener);
	}

	@Override
	protected Response<UsersInRoomResponse> parseNetworkResponse(
			NetworkResponse response) {

		BaseResponse baseResponse = (BaseResponse) super.parseNetworkResponse(response).result;

		return Response.success(UsersInRoomResponse
				.parseUsersInRoom(baseResponse), HttpHeaderParser.parseCacheHeaders(response));
	}
}
