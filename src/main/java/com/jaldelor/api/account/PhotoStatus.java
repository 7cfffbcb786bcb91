package com.jaldelor.api.account;

/**
 * all the different status types that a photo can have
 */
public enum PhotoStatus {
	/**
	 * Codes are not contiguous; 2 has no constant.
	 */
	PENDING(1),
	PUBLIC( 3 ),
	PRIVATE( 4 ),
	DELETED( 5 ),
	PROFILE_PUBLIC( 6 );
	
	private final int code;
	
	private PhotoStatus( int status ) {
		this.code = status;
	}
	
	public int getCode() {
		return code;
	}
	
}
