package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Marks the mails given in msgIDs as read.
 */
public class ReadMailsRequest extends ServiceRequest {

	public ReadMailsRequest(ReadMailsParams params,
			ResultCallback<MailReadResponse> listener, ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<MailReadResponse> a(c.b.a.k response) {
		// Wraps the inherited BaseResponse as a MailReadResponse.
		return c.b.a.p.a(MailReadResponse.wrap((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
