package com.getkeepsafe.relinker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManagerResponse;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.s.acc.AccountWrapper;
import com.melvabex.sandbox.server.acc.AltAccountService;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sandbox's account store as a sandboxed app's process sees it (the package name is the
 * project's own; this is not the ReLinker library). Account types whose authenticator is a
 * sandbox app are managed here: their accounts, passwords, user data and auth tokens are kept
 * per sandbox user by the host's account service, and requests that need the authenticator go
 * to its service inside the sandbox.
 */
public class AccountStore {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static AltAccountService accountManager;
    private static final AccountStore store = new AccountStore();

    public static void setService(AltAccountService manager) {
        accountManager = manager;
    }

    /**
     * The store of this process.
     */
    public static AccountStore getInstance() {
        return store;
    }

    /**
     * This process's sandbox user.
     */
    private static int user() {
        return SandboxClient.getVuid();
    }

    /**
     * The authenticators of the sandbox apps by account type, read from each authenticator
     * service's meta-data.
     */
    private static Map<String, Authenticator> authenticators() {
        Map<String, Authenticator> authenticators = new HashMap<>();
        PackageManager pm = SandboxClient.getContext().getPackageManager();
        List<ResolveInfo> services = PackageManagerProxy.getInstance().queryServices(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT), null, PackageManager.GET_META_DATA);
        if (services == null) {
            return authenticators;
        }
        for (ResolveInfo info : services) {
            ServiceInfo service = info.serviceInfo;
            XmlResourceParser parser = null;
            try {
                parser = service.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
                int event = XmlPullParser.START_DOCUMENT;
                while (parser != null && event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                    event = parser.next();
                }
                if (event != XmlPullParser.START_TAG || !"account-authenticator".equals(parser.getName())) {
                    continue;
                }
                int typeId = parser.getAttributeResourceValue(ANDROID, "accountType", 0);
                String type = typeId != 0 ? pm.getResourcesForApplication(service.applicationInfo).getString(typeId)
                        : parser.getAttributeValue(ANDROID, "accountType");
                if (type != null) {
                    authenticators.put(type, new Authenticator(new AuthenticatorDescription(type, service.packageName,
                            parser.getAttributeResourceValue(ANDROID, "label", 0),
                            parser.getAttributeResourceValue(ANDROID, "icon", 0),
                            parser.getAttributeResourceValue(ANDROID, "smallIcon", 0),
                            parser.getAttributeResourceValue(ANDROID, "accountPreferences", 0),
                            parser.getAttributeBooleanValue(ANDROID, "customTokens", false)),
                            new ComponentName(service.packageName, service.name)));
                }
            } catch (Exception ignored) {
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }
        return authenticators;
    }

    /**
     * True when the account's type is managed by the sandbox.
     */
    public boolean isManaged(Account account) {
        return account != null && isManagedType(account.type);
    }

    /**
     * True when an authenticator of a sandbox app handles the account type.
     */
    public boolean isManagedType(String type) {
        return type != null && authenticators().containsKey(type);
    }

    /**
     * The authenticators of the sandbox apps.
     */
    public AuthenticatorDescription[] getAuthenticatorTypes() {
        List<AuthenticatorDescription> descriptions = new ArrayList<>();
        for (Authenticator authenticator : authenticators().values()) {
            descriptions.add(authenticator.description);
        }
        return descriptions.toArray(new AuthenticatorDescription[0]);
    }

    /**
     * The stored accounts of a type, or all with null; an account whose type no sandbox
     * authenticator handles any more is marked as a system one.
     */
    public AccountWrapper[] getAccountWrappers(String type) {
        Map<String, Authenticator> authenticators = authenticators();
        List<AccountWrapper> accounts = new ArrayList<>();
        for (Account account : getAccounts(type)) {
            accounts.add(new AccountWrapper(account.name, account.type, !authenticators.containsKey(account.type)));
        }
        return accounts.toArray(new AccountWrapper[0]);
    }

    /**
     * The stored accounts of a type, or all with null.
     */
    public Account[] getAccounts(String type) {
        try {
            return accountManager.getAccounts(user(), type);
        } catch (RemoteException e) {
            return new Account[0];
        }
    }

    /**
     * Adds an account with its password and user data; false when it is already stored.
     */
    public boolean addAccountExplicitly(Account account, String password, Bundle userData) {
        try {
            return accountManager.addAccount(user(), account, password, userData);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Removes an account; false when it was not stored.
     */
    public boolean removeAccountExplicitly(Account account) {
        try {
            return accountManager.removeAccount(user(), account);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * The name the account had before it was last renamed.
     */
    public String getPreviousName(Account account) {
        try {
            return accountManager.getPreviousName(user(), account);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * The account's password.
     */
    public String getPassword(Account account) {
        try {
            return accountManager.getPassword(user(), account);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Sets the password; the auth tokens made with the old one go.
     */
    public void setPassword(Account account, String password) {
        try {
            accountManager.setPassword(user(), account, password);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the password.
     */
    public void clearPassword(Account account) {
        setPassword(account, null);
    }

    /**
     * One user data value of the account.
     */
    public String getUserData(Account account, String key) {
        try {
            return accountManager.getUserData(user(), account, key);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Sets one user data value of the account.
     */
    public void setUserData(Account account, String key, String value) {
        try {
            accountManager.setUserData(user(), account, key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored auth token of a type, without asking the authenticator.
     */
    public String peekAuthToken(Account account, String authTokenType) {
        try {
            return accountManager.peekAuthToken(user(), account, authTokenType);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Stores an auth token of a type.
     */
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        try {
            accountManager.setAuthToken(user(), account, authTokenType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the token from every account of the type.
     */
    public void invalidateAuthToken(String accountType, String authToken) {
        try {
            accountManager.invalidateAuthToken(user(), accountType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the account is stored: its authenticator has just confirmed it.
     */
    public boolean accountAuthenticated(Account account) {
        return Arrays.asList(getAccounts(account.type)).contains(account);
    }

    /**
     * Renames the account unless the new name is taken, and answers with the account it now is.
     */
    public void renameAccount(IAccountManagerResponse response, Account account, String newName) {
        Account result = account;
        try {
            result = accountManager.renameAccount(user(), account, newName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, result.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, result.type);
        reply(response, bundle);
    }

    /**
     * Adds an account of the type through its authenticator.
     */
    public void addAccount(IAccountManagerResponse response, final String type, final String authTokenType,
                           final String[] features, boolean expectActivityLaunch, final Bundle options) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.addAccount(this, type, authTokenType, features, options);
            }
        }.bind(type);
    }

    /**
     * Has the authenticator confirm the account's credentials.
     */
    public void confirmCredentials(IAccountManagerResponse response, final Account account, final Bundle options, boolean expectActivityLaunch) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.confirmCredentials(this, account, options);
            }
        }.bind(account.type);
    }

    /**
     * Has the authenticator show its settings for the type.
     */
    public void editProperties(IAccountManagerResponse response, final String type, boolean expectActivityLaunch) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.editProperties(this, type);
            }
        }.bind(type);
    }

    /**
     * Has the authenticator update the account's credentials.
     */
    public void updateCredentials(IAccountManagerResponse response, final Account account, final String authTokenType,
                                  boolean expectActivityLaunch, final Bundle options) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.updateCredentials(this, account, authTokenType, options);
            }
        }.bind(account.type);
    }

    /**
     * Asks the authenticator for the label of a token type.
     */
    public void getAuthTokenLabel(IAccountManagerResponse response, String accountType, final String authTokenType) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.getAuthTokenLabel(this, authTokenType);
            }
        }.bind(accountType);
    }

    /**
     * Answers with the stored token of the type, or asks the authenticator for one and stores
     * what it gives.
     */
    public void getAuthToken(IAccountManagerResponse response, final Account account, final String authTokenType,
                             boolean notifyOnAuthFailure, boolean expectActivityLaunch, final Bundle options) {
        String token = peekAuthToken(account, authTokenType);
        if (token != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
            reply(response, bundle);
            return;
        }
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.getAuthToken(this, account, authTokenType, options);
            }

            @Override
            Bundle handle(Bundle result) {
                String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (token != null) {
                    setAuthToken(account, authTokenType, token);
                }
                return result;
            }
        }.bind(account.type);
    }

    /**
     * Removes the account when its authenticator allows it.
     */
    public void removeAccount(IAccountManagerResponse response, final Account account, boolean expectActivityLaunch) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.getAccountRemovalAllowed(this, account);
            }

            @Override
            Bundle handle(Bundle result) {
                if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                    removeAccountExplicitly(account);
                }
                return result;
            }
        }.bind(account.type);
    }

    /**
     * Asks the authenticator whether the account has all the features.
     */
    public void hasFeatures(IAccountManagerResponse response, final Account account, final String[] features) {
        new Session(response) {
            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.hasFeatures(this, account, features);
            }
        }.bind(account.type);
    }

    /**
     * Answers with the stored accounts of the type that have all the features, asking the
     * authenticator about each when features are given.
     */
    public void getAccountsByFeatures(IAccountManagerResponse response, String type, final String[] features) {
        final Account[] accounts = getAccounts(type);
        if (features == null || features.length == 0 || accounts.length == 0) {
            reply(response, accountsResult(accounts));
            return;
        }
        new Session(response) {
            private final List<Account> matched = new ArrayList<>();
            private IAccountAuthenticator authenticator;
            private int next;

            @Override
            void run(IAccountAuthenticator authenticator) throws RemoteException {
                this.authenticator = authenticator;
                authenticator.hasFeatures(this, accounts[next], features);
            }

            @Override
            Bundle handle(Bundle result) throws RemoteException {
                if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                    matched.add(accounts[next]);
                }
                if (++next < accounts.length) {
                    authenticator.hasFeatures(this, accounts[next], features);
                    return null;
                }
                return accountsResult(matched.toArray(new Account[0]));
            }
        }.bind(type);
    }

    private static Bundle accountsResult(Account[] accounts) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(AccountManager.KEY_ACCOUNTS, accounts);
        return bundle;
    }

    private static void reply(IAccountManagerResponse response, Bundle result) {
        try {
            if (response != null) {
                response.onResult(result);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A sandbox app's authenticator: what it says of itself and the service that runs it.
     */
    private static final class Authenticator {
        final AuthenticatorDescription description;
        final ComponentName service;

        Authenticator(AuthenticatorDescription description, ComponentName service) {
            this.description = description;
            this.service = service;
        }
    }

    /**
     * One request to the authenticator of a type: binds its service in the sandbox, runs the
     * request and hands the answers to the caller's response. The binding stays while the
     * authenticator waits on an activity it asked for.
     */
    private abstract static class Session extends IAccountAuthenticatorResponse.Stub implements ServiceConnection {
        private final IAccountManagerResponse response;
        private Context context;
        private boolean bound;

        Session(IAccountManagerResponse response) {
            this.response = response;
        }

        abstract void run(IAccountAuthenticator authenticator) throws RemoteException;

        /**
         * The answer to hand on for a result; null while the request goes on.
         */
        Bundle handle(Bundle result) throws RemoteException {
            return result;
        }

        final void bind(String type) {
            Authenticator authenticator = authenticators().get(type);
            context = SandboxClient.getContext();
            if (authenticator != null) {
                Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setComponent(authenticator.service);
                bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
            if (!bound) {
                onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no authenticator for " + type);
            }
        }

        private synchronized void close() {
            if (bound) {
                bound = false;
                context.unbindService(this);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                run(IAccountAuthenticator.Stub.asInterface(service));
            } catch (RemoteException e) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (bound) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "disconnected");
            }
        }

        @Override
        public void onResult(Bundle result) {
            if (result == null) {
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle");
                return;
            }
            try {
                Bundle answer = handle(result);
                if (answer != null) {
                    if (!answer.containsKey(AccountManager.KEY_INTENT)) {
                        close();
                    }
                    reply(response, answer);
                }
            } catch (RemoteException e) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage());
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            close();
            try {
                if (response != null) {
                    response.onError(errorCode, errorMessage);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
