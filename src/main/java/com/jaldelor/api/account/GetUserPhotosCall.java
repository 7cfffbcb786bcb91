/*
 * Sends a GetUserPhotosApi and parses the reply into a UserPhotosResponse holding the user's photo
 * list.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class GetUserPhotosCall extends ServiceRequest {

	public GetUserPhotosCall(GetUserPhotosApi api,
			ResultCallback<UserPhotosResponse> onSuccess,
			ErrorCallback onError) {
		super(api, onSuccess, onError);
	}

	@Override
	protected Response<UserPhotosResponse> parseNetworkResponse( NetworkResponse response ) {
		// Cache headers come from the raw response; a parse failure arrives as a
		// UserPhotosResponse whose success flag is false.
		return Response.success(UserPhotosResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), HttpHeaderParser.parseCacheHeaders(response));
	}
}
