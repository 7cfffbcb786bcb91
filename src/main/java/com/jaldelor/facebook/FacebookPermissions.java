/*
 * Holds a shared list of eight Facebook permission names; loading the class also asks the logger
 * factory for a logger.
 */
package com.jaldelor.facebook;

import com.jaldelor.logging.LoggerFactory;

public final class FacebookPermissions {
	public static final String[] permissions = new String[] {
			"public_profile", "email", "user_about_me", "user_birthday", "user_photos", "user_friends", "user_location", "user_hometown"
	};

	static {
		// The returned logger is not kept
		LoggerFactory.getLogger("Facebooker");
	}
}
