/*
 * Report reply with nothing beyond the base fields; parse only copies the base response into this
 * type.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;

public class ReportChatMessageResponse extends BaseResponse {

	public ReportChatMessageResponse() {}
	public ReportChatMessageResponse(BaseResponse other) { super(other); }

	public static ReportChatMessageResponse parse(BaseResponse base) {
		return new ReportChatMessageResponse(base);
	}
}
