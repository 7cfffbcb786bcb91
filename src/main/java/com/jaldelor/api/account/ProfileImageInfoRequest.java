/*
 * Sends a GetProfileImageInfoApi and parses the reply into a ProfileImageInfo carrying the image
 * file name and path.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ProfileImageInfoRequest extends ServiceRequest {

	public ProfileImageInfoRequest(GetProfileImageInfoApi api,
			ResultCallback<ProfileImageInfo> onSuccess, ErrorCallback onCallError) {
		super(api, onSuccess, onCallError);
	}

	@Override
	protected Response<ProfileImageInfo> parseNetworkResponse( NetworkResponse response ) {
		// The result is always handed to Volley as a success; callers must check its success flag
		// and fields.
		return Response.success(ProfileImageInfo.parse((BaseResponse) super.parseNetworkResponse(response).result), HttpHeaderParser.parseCacheHeaders(response));
	}

}
