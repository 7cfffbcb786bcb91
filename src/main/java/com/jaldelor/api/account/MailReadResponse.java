/*
 * Wraps a parsed BaseResponse unchanged so mail-read results carry their own type; it adds no
 * fields and no parsing.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

public class MailReadResponse extends BaseResponse {
	
	public MailReadResponse() {}
	
	public MailReadResponse(BaseResponse base) {
		super(base);
	}
	
	public static MailReadResponse wrap(BaseResponse baseResponse) {
		return new MailReadResponse(baseResponse);
	}

}
