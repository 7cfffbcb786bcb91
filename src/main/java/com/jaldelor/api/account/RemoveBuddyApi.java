package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.params.ServiceCall;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

/**
 * Removes a buddy and announces the removed user name through a static subject.
 */
public class RemoveBuddyApi {

	/**
	 * emits the target user name whenever a remove buddy response is parsed
	 */
	public static d.b.i.a_2<String> subject = d.b.i.a_2.b();
	
	/**
	 * Names the user to remove.
	 */
	public static class RemoveBuddyParams extends ServiceCall {
		
		private String userName;
		
		public RemoveBuddyParams(String userName) {
			super();
			this.userName = userName;
			params.put("targetUserName", userName);
			// "both" is always sent as "1".
			params.put("both", "1");
		}

		@Override
		public int getMethod() {
			return 1;
		}

		@Override
		protected String getPath() {
			return "/IRemoveBuddy";
		}
		

	}
	
	public static class RemoveBuddyRequest extends ServiceRequest {
		/**
		 * Copied from the params so the name can be announced after the response.
		 */
		private String userName;

		public RemoveBuddyRequest(RemoveBuddyParams params,
				ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
			super(params, listener, errorListener);
			this.userName = params.userName;
		}
		
		@Override
		protected c.b.a.p<AgeResponse> a(c.b.a.k response) {
			final BaseResponse respContent = (BaseResponse) super.a(response).a;
			
			// notify
			RemoveBuddyApi.subject.a(userName);
			
			return c.b.a.p.a(AgeResponse.wrap(respContent), com.android.volley.toolbox.g.a(response));
		}

	}
}
