/*
 * Stand-in for Play services (com.google.android.gms:play-services-base): AccountPicker. Builds the
 * choose-account intent; the caller starts it for a result, which carries the picked name under
 * AccountManager.KEY_ACCOUNT_NAME. Under Robolectric no activity answers it: the host (or test)
 * delivers that result.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
        intent.putExtra("selectedAccount", selectedAccount);
        intent.putExtra("allowableAccounts", allowableAccounts);
        intent.putExtra("allowableAccountTypes", allowableAccountTypes);
        intent.putExtra("alwaysPromptForAccount", alwaysPromptForAccount);
        intent.putExtra("descriptionTextOverride", descriptionOverrideText);
        intent.putExtra("authTokenType", addAccountAuthTokenType);
        intent.putExtra("addAccountRequiredFeatures", addAccountRequiredFeatures);
        intent.putExtra("addAccountOptions", addAccountOptions);
        return intent;
    }
}
