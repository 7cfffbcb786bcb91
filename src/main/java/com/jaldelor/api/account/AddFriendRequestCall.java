/*
 * Sends an AddFriendRequestApi through the shared ServiceRequest base, together with the result
 * and error callbacks, and turns the server's reply into an AgeResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class AddFriendRequestCall extends ServiceRequest {

	public AddFriendRequestCall(AddFriendRequestApi api,
			ResultCallback<AgeResponse> onResult, ErrorCallback onError) {
		super(api, onResult, onError);
	}

	@Override
	protected Response<AgeResponse> parseNetworkResponse( NetworkResponse response ) {
		// The base parser yields a BaseResponse, which AgeResponse.parse reshapes. Cache headers
		// are read from the raw network response, so caching follows what the server's headers
		// allow.
		return Response.success(AgeResponse.parse((BaseResponse) super.parseNetworkResponse(response).result),  HttpHeaderParser.parseCacheHeaders(response) );
	}
}
