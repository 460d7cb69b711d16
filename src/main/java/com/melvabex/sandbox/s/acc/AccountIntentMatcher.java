package com.melvabex.sandbox.s.acc;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Takes a sandboxed app's "add account" settings intent inside its stub process and adds the
 * account through the app's own authenticator instead of the system settings.
 */
public class AccountIntentMatcher extends Activity {

    /**
     * True for the system settings' add-account intent.
     */
    public static boolean matches(Intent intent) {
        return Settings.ACTION_ADD_ACCOUNT.equals(intent.getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] types = getIntent().getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES);
        if (types == null || types.length == 0) {
            finish();
            return;
        }
        AccountManager.get(this).addAccount(types[0], null, null, null, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        setResult(future.isCancelled() ? RESULT_CANCELED : RESULT_OK);
                        finish();
                    }
                }, null);
    }
}
