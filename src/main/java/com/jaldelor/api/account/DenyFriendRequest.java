package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

/**
 * Sends a deny to the friend request from the given user name.
 */
public class DenyFriendRequest extends ServiceCall {
	@Override protected String getPath()	{ return "/IDenyFriendRequest"; }
	@Override public int getMethod()		{ return 1; }

	/**
	 * Class containing a request to deny a friend request
	 * @param userName UserName of person who sent the friend request to us
	 */
	public DenyFriendRequest(String userName)
	{
		params.put("userName", userName);
		// Always sent as "1" with this request.
		params.put("removeRequest", "1");
	}
}
