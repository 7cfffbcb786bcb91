/*
 * Stand-in for Google sign-in (com.google.android.gms:play-services-auth): GoogleAuthUtil.getToken.
 * Hands out the sign-in stand-in's token for the account, "GOOGLETOKEN." + account name, which the
 * stub server accepts in the google-token header.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (account == null || TextUtils.isEmpty(account.name)) {
            throw new GoogleAuthException("BadUsername");
        }
        return "GOOGLETOKEN." + account.name;
    }
}
