/*
 * Stores the user's login name, password and avatar URL in the Android account system under one
 * fixed account of this app's type. desString DES-encrypts and hex-encodes each value before it is
 * written. addUserInfoToAccountManager creates or refreshes that account, the modify methods
 * rewrite a single field on every account of the type, and clearUserInfoToAccountManager removes
 * them. queryUserInfoToAccountManager only logs what is stored. Stored values stay in encrypted
 * hex form, and nothing here decrypts them.
 */
package com.obbelix.bangbang.comm.utils;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.obbelix.comm.StringUtil;
import com.obbelix.comm.encrypt.DesUtils;
import com.obbelix.comm.encrypt.HexUtils;

/**
 * @desc:账号管理
 */
@SuppressWarnings("deprecation")
public class AccountManager {

    private static final String XBJ_ACCOUNT_TYPE = "com.obbelix.bangbang";
    private static final String XBJ_ACCOUNT_NAME = "xbj";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_AVATER_URL = "avater_url";

    private static final String DES_KEY = "xbjzbkok";

    /**
     * @param context
     * @param userName 用户名
     * @param avaterUrl 用户头像url
     */
    public static void addUserInfoToAccountManager(Context context, String userName, String password, String avaterUrl) {
        // "account" is the string value of Context.ACCOUNT_SERVICE.
        android.accounts.AccountManager mAccountManager =
         (android.accounts.AccountManager) context.getSystemService("account");
        Log.d("kkkkkkkk", "addUserInfoToAccountManager --> account type --> " + context.getPackageName());
        Account account =
                new Account(XBJ_ACCOUNT_NAME, XBJ_ACCOUNT_TYPE);
        // Account equality compares name and type, so this loop deletes every other account of
        // this type and keeps the fixed one, leaving at most one account after the add below.
        for (Account existing : mAccountManager.getAccountsByType(XBJ_ACCOUNT_TYPE)) {
            if (!existing.equals(account)) {
                mAccountManager.removeAccount(existing, null, null);
            }
        }
        try {
            // If the account already exists, addAccountExplicitly returns false without changing
            // it, yet the setters below still run, so calling this method again updates the user
            // data and password in place. Any exception silently skips the remaining steps.
            mAccountManager.addAccountExplicitly(account, desString(password), null);
            mAccountManager.setUserData(account, KEY_AVATER_URL, desString(avaterUrl));
            mAccountManager.setUserData(account, KEY_USERNAME, desString(userName));
            mAccountManager.setPassword(account, desString(password));
        } catch (Exception e) {
        }
    }

    public static void clearUserInfoToAccountManager(Context context) {
        android.accounts.AccountManager mAccountManager =
                (android.accounts.AccountManager) context.getSystemService("account");
        // removeAccount runs asynchronously with no callback, so the accounts may still be listed
        // right after this method returns.
        Account[] accounts = mAccountManager.getAccountsByType(XBJ_ACCOUNT_TYPE);
        for (int i = 0; i < accounts.length; i++) {
            mAccountManager.removeAccount(accounts[i], null, null);
        }
    }

    /**
     * 修改登录用的用户名
     * @param context
     * @param userName
     */
    public static void modifyUserInfoToAccountName(Context context, String userName) {
        android.accounts.AccountManager mAccountManager =
                (android.accounts.AccountManager) context.getSystemService("account");
        // Applies to every account of the type; with no account stored (before
        // addUserInfoToAccountManager or after clearing), nothing is written.
        Account[] accounts = mAccountManager.getAccountsByType(XBJ_ACCOUNT_TYPE);
        for (int i = 0; i < accounts.length; i++) {
            mAccountManager.setUserData(accounts[i], KEY_USERNAME, desString(userName));
        }
    }

    /**
     * 修改登录用的密码
     * @param context
     * @param password
     */
    public static void modifyUserInfoToAccountPassword(Context context, String password) {
        android.accounts.AccountManager mAccountManager =
                (android.accounts.AccountManager) context.getSystemService("account");
        Account[] accounts = mAccountManager.getAccountsByType(XBJ_ACCOUNT_TYPE);
        for (int i = 0; i < accounts.length; i++) {
            mAccountManager.setPassword(accounts[i], desString(password));
        }
    }

    /**
     * 修改账号的头像
     * @param context
     * @param avaterUrl
     */
    public static void modifyUserInfoToAccountAvater(Context context, String avaterUrl) {
        android.accounts.AccountManager mAccountManager =
                (android.accounts.AccountManager) context.getSystemService("account");
        Account[] accounts = mAccountManager.getAccountsByType(XBJ_ACCOUNT_TYPE);
        for (int i = 0; i < accounts.length; i++) {
            mAccountManager.setUserData(accounts[i], KEY_AVATER_URL, desString(avaterUrl));
        }
    }

    public static void queryUserInfoToAccountManager(Context context) {
        android.accounts.AccountManager mAccountManager =
                (android.accounts.AccountManager) context.getSystemService("account");
        Account[] accounts = mAccountManager.getAccountsByType(XBJ_ACCOUNT_TYPE);
        Log.d("kkkkkkkk", "accounts size --> " + accounts.length);
        // Logged user data is still the encrypted hex text written by desString; the password is
        // shown only as present or null.
        for (int i = 0; i < accounts.length; i++) {
            // 密码不写入日志，只标明是否存在
            Log.d("kkkkkkkk",
                    "accounts[" + i + "] --> " + accounts[i].name + " " +
                            accounts[i].type + " mAccountManager.getPassword(accounts[" + i + "]) --> " +
                            (mAccountManager.getPassword(accounts[i]) != null ? "******" : null) + " avaterUrl --> " +
                            mAccountManager.getUserData(accounts[i], KEY_AVATER_URL) + " username --> " +
                            mAccountManager.getUserData(accounts[i], KEY_USERNAME));
        }
    }

    /**
     * Returns null for input that StringUtil.isEmpty accepts and when encryption throws. Otherwise
     * it returns the hex string of the DES cipher bytes of the text, encoded in the platform
     * default charset.
     */
    public static String desString(String source) {
        String result = null;
        if (!StringUtil.isEmpty(source)) {
            try {
                // A new DesUtils is built from DES_KEY on every call.
                DesUtils des = new DesUtils(DES_KEY);
                result = HexUtils.encodeHexStr(des.encrypt(source.getBytes()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
