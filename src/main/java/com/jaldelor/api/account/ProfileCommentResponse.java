/*
 * Wraps a parsed BaseResponse unchanged so profile comment results carry their own type, with no
 * extra fields or parsing.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

public class ProfileCommentResponse extends BaseResponse {
	
	public ProfileCommentResponse() {}
	
	public ProfileCommentResponse(BaseResponse base) {
		super(base);
	}
	
	public static ProfileCommentResponse wrap(BaseResponse baseResponse) {
		return new ProfileCommentResponse(baseResponse);
	}

}
