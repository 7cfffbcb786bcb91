/*
 * Builds the "/IGetPhotoComments" call, sending the photo id as a query parameter and keeping the
 * inherited method code.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetPhotoCommentsParams extends ServiceCall {

	public GetPhotoCommentsParams(String photoId) {
		super();
		uriBuilder.appendQueryParameter("photoId", photoId);
	}
	
	@Override
	protected String getPath() {
		return "/IGetPhotoComments";
	}

	
}
