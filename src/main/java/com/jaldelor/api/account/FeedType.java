/*
 * Maps feed kinds to the numeric event type codes the server sends; FeedEvent compares incoming
 * codes against getCode.
 */
package com.jaldelor.api.account;

public enum FeedType {
	PHOTO_FEED(1),
	PHOTOEX_FEED(10),
	ONLINE_FEED(6),
	PROFILE_FEED(7),
	BDAY_FEED(8),
	COMMENT_FEED(11),
	FRIEND_ACCEPTANCE_FEED(12),
	TROPHY_FEED(14);

	private int code;
	
	FeedType(int code) {
		this.code = code;
	}
	
	public int getCode() { return this.code; }
}
