/*
 * Reads the id that a mail request returns, taken from the data field of a successful response,
 * into value.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;

public class MailIdResponse extends BaseResponse {
	public int value;
	
	public MailIdResponse(BaseResponse resp) {
		super(resp);
	}
	
	public static MailIdResponse parse(BaseResponse resp) {			
		MailIdResponse temp;
		try {
			temp = new MailIdResponse(resp);
			
			if(temp.success) {
				// getString also accepts a JSON number, so a data of 42 gives a value of 42.
				temp.value = Integer.parseInt(temp.json.getString("data"));
			}
			
		} catch (JSONException e) {
				// Any JSON error yields a fresh object with success false and value 0.
				temp = new MailIdResponse();
				e.printStackTrace();
				temp.success = false;
		}
		
		return temp;
	}
	
	/** Just here for JSON parsing */
	public MailIdResponse() {
		super();
	}
}
