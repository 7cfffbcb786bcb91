/*
 * Sends a GetFriendFeedsApi and parses the reply into a FriendFeedsResponse holding the feed
 * events.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class FriendFeedsCall extends ServiceRequest {

	public FriendFeedsCall(GetFriendFeedsApi api,
			ResultCallback<FriendFeedsResponse> onSuccess, ErrorCallback onCallError) {
		super(api, onSuccess, onCallError);
	}
	
	@Override
	protected Response<FriendFeedsResponse> parseNetworkResponse( NetworkResponse response ) {
		// Cache headers come from the raw network response; parse failures show up only as success
		// false inside the result.
		return Response.success(FriendFeedsResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), HttpHeaderParser.parseCacheHeaders(response));
	}
}
