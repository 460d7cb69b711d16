package com.melvabex.sandbox.server.acc;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The sandbox's account service as the stub processes see it: the accounts of each sandbox user
 * with their passwords, user data and auth tokens. The host's AltAccountManager is its one
 * implementation.
 */
public interface AltAccountService extends IInterface {

    /**
     * The user's accounts of a type, or all with null.
     */
    Account[] getAccounts(int userId, String type) throws RemoteException;

    /**
     * Adds an account with its password and user data; false when it is already stored.
     */
    boolean addAccount(int userId, Account account, String password, Bundle userData) throws RemoteException;

    boolean removeAccount(int userId, Account account) throws RemoteException;

    /**
     * The name the account had before it was last renamed.
     */
    String getPreviousName(int userId, Account account) throws RemoteException;

    String getPassword(int userId, Account account) throws RemoteException;

    /**
     * Sets the password; the auth tokens made with the old one go.
     */
    void setPassword(int userId, Account account, String password) throws RemoteException;

    String getUserData(int userId, Account account, String key) throws RemoteException;

    void setUserData(int userId, Account account, String key, String value) throws RemoteException;

    String peekAuthToken(int userId, Account account, String authTokenType) throws RemoteException;

    void setAuthToken(int userId, Account account, String authTokenType, String authToken) throws RemoteException;

    /**
     * Drops the token from every account of the type.
     */
    void invalidateAuthToken(int userId, String accountType, String authToken) throws RemoteException;

    /**
     * Renames the account unless the new name is taken; the account it now is.
     */
    Account renameAccount(int userId, Account account, String newName) throws RemoteException;
}
