/*
 * Builds a POST to the mail endpoint, either as a text-only mail or as a typed mail with image and
 * photo fields. Every value travels as a form parameter.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

public class AddMailApi extends ServiceCall {
	
	/**
	 * text-only mail, to existing mid, or to a username
	 */
	public AddMailApi(String targetUserName, String msg, String mid) {
		// A missing mid is sent as an empty string, so the mid parameter is always present.
		if(mid==null) {
			mid = "";
		}
		this.params.put("targetUserName", targetUserName);
		this.params.put("mail.msg", msg);
		// The text-only form fixes the mail type at 200.
		this.params.put("mail.type", Integer.toString(200));
		this.params.put("mid", mid);			
	}
	
	/**
	 * add a mail of various types.
	 */
	public AddMailApi(String targetUserName, String mailType, String msg, String mid, String imagePath, String imageFilename, String photoId) {
		if(mid==null) {
			mid = "";
		}
		this.params.put("targetUserName", targetUserName);
		this.params.put("mail.msg", msg);
		this.params.put("mail.type", mailType);
		this.params.put("mid", mid);
		// Image path and filename are wrapped in double quotes before sending; a null path
		// therefore goes out as the word null inside quotes.
		this.params.put("mail.imagePath", '"' + imagePath + '"');
		this.params.put("mail.imageFilename", '"' + imageFilename + '"');
		this.params.put("mail.photoId", photoId);
		// Mails built by this constructor are always marked as not private (0).
		this.params.put("mail.privatePhoto", Integer.toString(0));
	}
	
	@Override
	protected String getPath() {
		return "/IAddJMail";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

}
