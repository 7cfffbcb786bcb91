package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetUserPhotosApi extends ServiceCall {

	/**
	 * 
	 * @param userName user whose photos to fetch
	 * @param offset list offset
	 * @param size max number of records to fetch
	 */
	public GetUserPhotosApi(String userName, int offset, int size) {
		// Offset and size are sent as decimal strings.
		this.uriBuilder.appendQueryParameter("userName", userName);
		this.uriBuilder.appendQueryParameter("size", Integer.toString(size));
		this.uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
	}

	@Override
	protected String getPath() {
		return "/IGetUserPhotos";
	}
	
}
