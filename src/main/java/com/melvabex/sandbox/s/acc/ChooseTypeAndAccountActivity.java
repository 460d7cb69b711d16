package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the system's account chooser inside a stub process: it lists the sandboxed app's
 * accounts of the asked types and returns the one picked, as the system chooser does.
 */
public class ChooseTypeAndAccountActivity extends Activity {
    private static final String SYSTEM_CHOOSER = "android.accounts.ChooseTypeAndAccountActivity";

    /**
     * True for the intent AccountManager.newChooseAccountIntent builds.
     */
    public static boolean isAccountChooser(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && SYSTEM_CHOOSER.equals(component.getClassName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] types = getIntent().getStringArrayExtra("allowableAccountTypes");
        final List<Account> accounts = new ArrayList<>();
        for (Account account : AccountManager.get(this).getAccounts()) {
            if (types == null || Arrays.asList(types).contains(account.type)) {
                accounts.add(account);
            }
        }
        if (accounts.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent result = new Intent();
                        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts.get(which).name);
                        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accounts.get(which).type);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }
}
