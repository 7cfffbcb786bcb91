package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Fetches the permission endpoint and parses it as badge counts.
 */
public class GetPermissionRequest extends ServiceRequest {

	public GetPermissionRequest(GetPermissionParams params,
			ResultCallback<BadgeCountsResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<BadgeCountsResponse> a(c.b.a.k response) {
		// Badge parsing runs on the BaseResponse from the inherited step.
		return c.b.a.p.a(BadgeCountsResponse.parseBadgeCounts((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
