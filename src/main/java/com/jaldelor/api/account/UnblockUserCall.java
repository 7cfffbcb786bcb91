/*
 * Sends an UnblockUserApi and reads the reply as an AgeResponse, passing the api and both
 * callbacks on to the shared request base.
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

public class UnblockUserCall extends ServiceRequest {

	public UnblockUserCall(UnblockUserApi api,
			ResultCallback<AgeResponse> onSuccess, ErrorCallback onCallError) {
		super(api, onSuccess, onCallError);
	}
	@Override
	protected Response<AgeResponse> parseNetworkResponse( NetworkResponse response ) {
		// Volley always gets a success here; the outcome of the unblock is carried in the
		// AgeResponse fields.
		return Response.success(AgeResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), HttpHeaderParser.parseCacheHeaders(response));
	}
}
