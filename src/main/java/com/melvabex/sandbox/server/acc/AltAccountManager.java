package com.melvabex.sandbox.server.acc;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.melvabex.sandbox.service.AltBinder;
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
 * The sandbox's own account service on the host: it keeps the accounts of each sandbox user while
 * the sandbox runs. It is published in the sandbox's service manager and handed to every stub
 * process in its config.
 */
public class AltAccountManager extends AltBinder implements AltAccountService {
    private final Context context;
    private final VirtualActivityManager vam;
    private final PackageService packageService;
    private final Set<Integer> bootedUsers = new HashSet<>();
    private final SparseArray<List<AccountRecord>> userAccounts = new SparseArray<>();

    public AltAccountManager(Context context, VirtualActivityManager vam, PackageService packageService) {
        super(AltAccountService.class);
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

    private List<AccountRecord> records(int userId) {
        List<AccountRecord> accounts = userAccounts.get(userId);
        if (accounts == null) {
            accounts = new ArrayList<>();
            userAccounts.put(userId, accounts);
        }
        return accounts;
    }

    private AccountRecord find(int userId, Account account) {
        for (AccountRecord record : records(userId)) {
            if (record.account.equals(account)) {
                return record;
            }
        }
        return null;
    }

    @Override
    public synchronized Account[] getAccounts(int userId, String type) {
        List<Account> accounts = new ArrayList<>();
        for (AccountRecord record : records(userId)) {
            if (type == null || type.equals(record.account.type)) {
                accounts.add(record.account);
            }
        }
        return accounts.toArray(new Account[0]);
    }

    @Override
    public synchronized boolean addAccount(int userId, Account account, String password, Bundle userData) {
        if (find(userId, account) != null) {
            return false;
        }
        AccountRecord record = new AccountRecord(account);
        record.password = password;
        if (userData != null) {
            for (String key : userData.keySet()) {
                record.userData.put(key, userData.getString(key));
            }
        }
        return records(userId).add(record);
    }

    @Override
    public synchronized boolean removeAccount(int userId, Account account) {
        return records(userId).remove(find(userId, account));
    }

    @Override
    public synchronized String getPreviousName(int userId, Account account) {
        AccountRecord record = find(userId, account);
        return record != null ? record.previousName : null;
    }

    @Override
    public synchronized String getPassword(int userId, Account account) {
        AccountRecord record = find(userId, account);
        return record != null ? record.password : null;
    }

    @Override
    public synchronized void setPassword(int userId, Account account, String password) {
        AccountRecord record = find(userId, account);
        if (record != null) {
            record.password = password;
            record.authTokens.clear();
        }
    }

    @Override
    public synchronized String getUserData(int userId, Account account, String key) {
        AccountRecord record = find(userId, account);
        return record != null ? record.userData.get(key) : null;
    }

    @Override
    public synchronized void setUserData(int userId, Account account, String key, String value) {
        AccountRecord record = find(userId, account);
        if (record != null) {
            record.userData.put(key, value);
        }
    }

    @Override
    public synchronized String peekAuthToken(int userId, Account account, String authTokenType) {
        AccountRecord record = find(userId, account);
        return record != null ? record.authTokens.get(authTokenType) : null;
    }

    @Override
    public synchronized void setAuthToken(int userId, Account account, String authTokenType, String authToken) {
        AccountRecord record = find(userId, account);
        if (record != null) {
            record.authTokens.put(authTokenType, authToken);
        }
    }

    @Override
    public synchronized void invalidateAuthToken(int userId, String accountType, String authToken) {
        for (AccountRecord record : records(userId)) {
            if (record.account.type.equals(accountType)) {
                record.authTokens.values().remove(authToken);
            }
        }
    }

    @Override
    public synchronized Account renameAccount(int userId, Account account, String newName) {
        AccountRecord record = find(userId, account);
        Account renamed = new Account(newName, account.type);
        if (record == null || find(userId, renamed) != null) {
            return account;
        }
        record.previousName = account.name;
        record.account = renamed;
        return renamed;
    }

    /**
     * One account of a sandbox user with its password, user data and auth tokens by type.
     */
    private static class AccountRecord {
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
