package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;

/**
 * Searches users and parses the results as GetUsersResponse.
 */
public class SearchUserRequest extends ServiceRequest {

	public SearchUserRequest(SearchUserParams params,
			ResultCallback<GetUsersResponse> listener,
			ErrorCallback errorListener) {
		super(params, listener, errorListener);
	}
	
	@Override
	protected c.b.a.p<GetUsersResponse> a(c.b.a.k response) {
		// Parsing reads the BaseResponse from the inherited step.
		return c.b.a.p.a(GetUsersResponse.parse((BaseResponse) super.a(response).a), com.android.volley.toolbox.g.a(response));
	}

}
