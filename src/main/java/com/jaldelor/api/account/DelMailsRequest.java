package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

/**
 * Deletes the mails listed in a single msgIDs string.
 */
public class DelMailsRequest extends ServiceRequest {

	public DelMailsRequest(DelMailsParams params,
			ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<AgeResponse> a(c.b.a.k response) {
		// The result is the inherited BaseResponse wrapped as an AgeResponse.
		return c.b.a.p.a(AgeResponse.wrap((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
