/*
 * Sends the "/IRemoveBuddy" call for a target user name with "both" set to "1", and broadcasts
 * that name. The params keep the name, the request copies it at construction, and parsing pushes
 * it to the shared static subject before returning an AgeResponse.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;

public class RemoveBuddyApi {

	/**
	 * emits the target user name whenever a remove buddy response is parsed
	 */
	public static io.reactivex.subjects.PublishSubject<String> subject = io.reactivex.subjects.PublishSubject.create();
	
	public static class RemoveBuddyParams extends ServiceCall {
		
		/**
		 * Kept beside the params map so RemoveBuddyRequest can read the name back directly instead
		 * of from the map.
		 */
		private String userName;
		
		public RemoveBuddyParams(String userName) {
			super();
			this.userName = userName;
			params.put("targetUserName", userName);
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
		private String userName;

		public RemoveBuddyRequest(RemoveBuddyParams params,
				ResultCallback<AgeResponse> listener, ErrorCallback errorListener) {
			super(params, listener, errorListener);
			this.userName = params.userName;
		}
		
		@Override
		protected com.android.volley.Response<AgeResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
			// The name is emitted for every parsed reply, whatever its success flag, and before
			// AgeResponse.parse runs; locking on the class stops concurrent requests from calling
			// onNext at the same time, which RxJava subjects require.
			final BaseResponse respContent = (BaseResponse) super.parseNetworkResponse(response).result;
			
			// notify
			synchronized (RemoveBuddyApi.class) {
				RemoveBuddyApi.subject.onNext(userName);
			}
			
			return com.android.volley.Response.success(AgeResponse.parse(respContent), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
		}

	}
}
