// Stand-in for Google Play services' AccountPicker (a sign-in service, not rebuilt here): builds
// the platform account chooser Intent for the allowed account types.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

import java.util.List;

public final class AccountPicker {

    public static Intent newChooseAccountIntent(AccountChooserOptions options) {
        return AccountManager.newChooseAccountIntent(null, null,
                options.accountTypes == null ? null : options.accountTypes.toArray(new String[0]),
                null, null, null, null);
    }

    public static final class AccountChooserOptions {
        private List<String> accountTypes;

        public static final class Builder {
            private final AccountChooserOptions options = new AccountChooserOptions();

            public Builder setAllowableAccountsTypes(List<String> accountTypes) {
                options.accountTypes = accountTypes;
                return this;
            }

            public AccountChooserOptions build() {
                return options;
            }
        }
    }
}
