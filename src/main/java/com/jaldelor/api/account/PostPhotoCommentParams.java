/*
 * Builds the "/IPostPhotoComment" call with method code 1, sending the photo id and the cleaned
 * comment text.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class PostPhotoCommentParams extends ServiceCall {

	public PostPhotoCommentParams(String photoId, String comment) {
		super();
		// Collapses each run of tabs, line feeds and carriage returns into one space, so
		// "hi\r\n\tyou" becomes "hi you"; plain spaces are left as they are.
		String sanitized = comment.replaceAll("[\\t\\n\\r]+", " ");
		params.put("msg", sanitized);
		params.put("photoId", photoId);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IPostPhotoComment";
	}

}
