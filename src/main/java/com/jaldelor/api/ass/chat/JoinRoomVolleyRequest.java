/*
 * Sends a join-room request and converts the reply. The base class yields a BaseResponse,
 * parseJoinRoom decides success, and the result is returned as a Volley success with cache headers
 * taken from the HTTP response.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class JoinRoomVolleyRequest extends ServiceRequest {

	public JoinRoomVolleyRequest(JoinRoomRequest request,
			ResultCallback<JoinRoomResponse> listener,
			ErrorCallback errorListener) {
		super(request, listener, errorListener);
	}

	@Override
	protected Response<JoinRoomResponse> parseNetworkResponse(
			NetworkResponse response) {

		BaseResponse baseResponse = (BaseResponse) super.parseNetworkResponse(response).result;

		return Response.success(JoinRoomResponse
				.parseJoinRoom(baseResponse), HttpHeaderParser.parseCacheHeaders(response));
	}
}
