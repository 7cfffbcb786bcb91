/*
 * Builds the "/IPostProfileComment" call with method code 1, sending the target user name and the
 * cleaned comment text.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class PostProfileCommentParams extends ServiceCall {
	
	public PostProfileCommentParams(String userName, String comment) {
		super();
		// Each run of tabs, line feeds or carriage returns becomes one space, so "a\n\nb" is sent
		// as "a b".
		String sanitized = comment.replaceAll("[\\t\\n\\r]+"," ");
		params.put("msg", sanitized);
		params.put("userName", userName);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	protected String getPath() {
		return "/IPostProfileComment";
	}

}
