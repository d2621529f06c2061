/*
 * Answers the system account manager for the app's account type. Adding an account, confirming or
 * updating credentials and asking for a token all get the same error bundle from unsupported(). A
 * feature query succeeds only when no features are asked for, and editing properties throws.
 */
package com.obbelix.bangbang.boot.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the account type of the app. The app adds and removes its one account
 * itself on login and logout, so other callers are told that accounts can't be added, confirmed
 * or refreshed here.
 */
public class AccountBinder extends AbstractAccountAuthenticator {

    public AccountBinder(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Unlike the other requests, editing properties throws here instead of returning the error
        // bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        return unsupported();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No token is ever issued here, so no token type has a label.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // True only for a null or empty feature list, since the account claims no features; asking
        // for {"x"} gives false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }

    private static Bundle unsupported() {
        Bundle result = new Bundle();
        // A bundle with KEY_ERROR_CODE and KEY_ERROR_MESSAGE is how AccountManager reports a
        // failed request in place of an account or token.
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "the app manages its account itself");
        return result;
    }
}
