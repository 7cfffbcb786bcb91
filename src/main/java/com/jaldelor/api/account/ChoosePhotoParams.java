/*
 * Builds the "/IChooseProfilePhoto" call with method code 1, sending the chosen photo id in the
 * params map.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class ChoosePhotoParams extends ServiceCall {
	
	public ChoosePhotoParams(String photoId) {
		super();
		params.put("photoId", photoId);
	}
	
	@Override
	public int getMethod() {
		return 1;
	}
	
	@Override
	protected String getPath() {
		return "/IChooseProfilePhoto";
	}
}
