/*
 * Builds the "/ISearchUser" call as query parameters: "asl" as "1" or "0", "offset", "returnSize",
 * then whatever filter parameters SearchFilterFragment.appendFilterParams derives from the Bundle.
 */
package com.jaldelor.api.account;

import android.os.Bundle;

import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.search.ui.SearchFilterFragment;

public class SearchUserParams extends ServiceCall {
	private static final Logger logger = LoggerFactory.getLogger(SearchUserParams.class.getSimpleName());

	public SearchUserParams(boolean asl, int startIdx, int maxReturn, Bundle params) {
		super();
		uriBuilder.appendQueryParameter("asl", asl ? "1" : "0");
		uriBuilder.appendQueryParameter("offset", Integer.toString(startIdx));
		uriBuilder.appendQueryParameter("returnSize", Integer.toString(maxReturn));
		SearchFilterFragment.appendFilterParams(uriBuilder, params);
		
		// Logs the builder's string form only after every parameter, filters included, has been
		// appended.
		logger.log("%s", uriBuilder);
	}

	@Override
	protected String getPath() {
		return "/ISearchUser";
	}

	
}
