/*
 * Wraps a parsed BaseResponse unchanged so comment-posting results carry their own type, with no
 * extra fields or parsing.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

public class PhotoCommentResponse extends BaseResponse {
	
	public PhotoCommentResponse() {}
	
	public PhotoCommentResponse(BaseResponse base) {
		super(base);
	}
	
	public static PhotoCommentResponse wrap(BaseResponse baseResponse) {
		return new PhotoCommentResponse(baseResponse);
	}

}
