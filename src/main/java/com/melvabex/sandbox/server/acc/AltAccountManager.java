package com.melvabex.sandbox.server.acc;

import android.accounts.Account;
import android.content.Context;
import android.os.Binder;
import android.util.SparseArray;

import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.SerialRegistry;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sandbox's own account service on the host. It is published in the sandbox's service manager
 * and handed to every stub process in its config.
 */
public class AltAccountManager extends Binder {
    private final Context context;
    private final VirtualActivityManager vam;
    private final PackageService packageService;
    private final Set<Integer> bootedUsers = new HashSet<>();
    private final SparseArray<List<AccountRecord>> userAccounts = new SparseArray<>();

    public AltAccountManager(Context context, VirtualActivityManager vam, PackageService packageService) {
        this.context = context;
        this.vam = vam;
        this.packageService = packageService;
    }

    /**
     * Publishes the service under "account".
     */
    public void init() {
        SerialRegistry.getInstance().addService("account", this);
    }

    /**
     * Marks the user as booted.
     */
    public synchronized void onBootCompleted(int userId) {
        bootedUsers.add(userId);
    }

    /**
     * The accounts of one sandbox user, shared by all its processes while the sandbox runs;
     * callers hold the list's lock while they read or change it.
     */
    public synchronized List<AccountRecord> getAccounts(int userId) {
        List<AccountRecord> accounts = userAccounts.get(userId);
        if (accounts == null) {
            accounts = new ArrayList<>();
            userAccounts.put(userId, accounts);
        }
        return accounts;
    }

    /**
     * One account of a sandbox user with its password, user data and auth tokens by type.
     */
    public static class AccountRecord {
        public Account account;
        public String previousName;
        public String password;
        public final Map<String, String> userData = new HashMap<>();
        public final Map<String, String> authTokens = new HashMap<>();

        public AccountRecord(Account account) {
            this.account = account;
        }
    }
}
