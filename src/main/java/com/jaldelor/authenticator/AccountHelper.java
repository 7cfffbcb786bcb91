package com.jaldelor.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;

import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;

/**
 * The signed-in user's account (AccountManager, type "com.jaldelor"); its auth token has the same
 * type name.
 */
public final class AccountHelper {

    public static final String ACCOUNT_TYPE = "com.jaldelor";

    private static final Logger LOG = LoggerFactory.getLogger("AccountHelper");

    private AccountHelper() {
    }

    /** The app's account on this device, or null when no one is signed in. */
    public static Account getAccount(Context context) {
        final Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** The app's account in the given AccountManager, or null. */
    public static Account getAccount(AccountManager accountManager) {
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** Whether userName is the signed-in user. */
    public static boolean isCurrentUser(Context context, String userName) {
        final Account account = getAccount(context);
        return account != null && userName != null && account.name.equals(userName);
    }

    /** Thrown where a signed-in account is needed and none is stored. */
    public static class AccountException extends Exception {
        public AccountException(String message) {
            super(message);
        }
    }

    /** Callback of AccountManager.removeAccount; subclasses call super.run(future) first. */
    public static abstract class AccountRemovalCallback implements AccountManagerCallback<Boolean> {
        protected final Activity activity;

        public AccountRemovalCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run(AccountManagerFuture<Boolean> future) {
            try {
                LOG.debug("account removed: %s", future.getResult());
                com.jaldelor.api.account.IGetMails.MailConfig.reset(); // the next account's mail is not read under this name
            } catch (Exception e) {
                LOG.error(e, "account removal failed");
            }
        }
    }
}
