/*
 * Builds the "/IGetPermission" call with no parameters, keeping the inherited method code.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetPermissionParams extends ServiceCall {
		
	public GetPermissionParams() {
		super();
	}

	@Override
	protected String getPath() {
		return "/IGetPermission";
	}
	

}
