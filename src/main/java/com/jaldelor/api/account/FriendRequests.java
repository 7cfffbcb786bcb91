/*
 * Groups the accept-friend-request api and its call, and publishes a user name on the shared
 * pendingAccepts subject each time an accept reply is parsed. The api stores the user name, and
 * the call copies it at construction. parseNetworkResponse then emits that name after parsing,
 * whatever the parsed result says, before handing the AgeResponse to Volley.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class FriendRequests {
	/** emits the user name of each answered accept request */
	public static io.reactivex.subjects.PublishSubject<String> pendingAccepts = io.reactivex.subjects.PublishSubject.create();
	
	public static class AcceptFriendRequestApi extends ServiceCall {
		/**
		 * Kept alongside the params entry so AcceptFriendRequestCall can read it.
		 */
		private String userName;

		/** construct a request accepting the friend request of the given user */
		public AcceptFriendRequestApi(String userName) {
			this.userName = userName;
			this.params.put("userName", userName);
		}

		@Override
		protected String getPath() {
			return "/IAcceptFriendRequest";
		}

		@Override
		public int getMethod() {
			return Method.POST;
		}
	}
	
	public static class AcceptFriendRequestCall extends ServiceRequest {
		private String userName;

		public AcceptFriendRequestCall(AcceptFriendRequestApi req,
				ResultCallback<AgeResponse> onResult,
				ErrorCallback onError) {			
			super(req, onResult, onError);
			// Copied from the api so that parseNetworkResponse can emit it later.
			this.userName = req.userName;
		}

		@Override
		protected Response<AgeResponse> parseNetworkResponse( NetworkResponse response ) {
			AgeResponse r = AgeResponse.parse((BaseResponse) super.parseNetworkResponse(response).result);
			// RxJava subjects expect onNext calls one at a time, so emissions are serialized on
			// the class lock. Subscribers receive the name even when the parsed result reports
			// failure.
			synchronized (FriendRequests.class) {
				pendingAccepts.onNext(this.userName);
			}
			return Response.success(r, HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
