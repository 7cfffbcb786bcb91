/*
 * Builds the "/IDelPhotoComment" call with method code 1, sending the photo id and the "rids"
 * string in the params map.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class DelPhotoCommentParams extends ServiceCall {

	public DelPhotoCommentParams(String photoId, String rids)  {
		super();
		params.put("photoId", photoId);
		params.put("rids", rids);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IDelPhotoComment";
	}
}
