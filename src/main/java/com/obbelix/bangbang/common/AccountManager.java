/*
 * Keeps one system account of type com.obbelix.bangbang holding the user's name, password and
 * avatar URL. Every value is stored in the hex form of its DES encryption from desString.
 * addUserInfoToAccountManager creates the account named xbj after deleting other accounts of that
 * type. The modify methods overwrite fields on every account of the type, and
 * clearUserInfoToAccountManager removes them all.
 */
package com.obbelix.bangbang.common;

import android.accounts.Account;
import android.content.Context;

import com.obbelix.comm.StringUtil;
import com.obbelix.comm.encrypt.DesUtils;
import com.obbelix.comm.encrypt.HexUtils;

/**
 * 
* @Description: 手机本身的账户管理
 */
public class AccountManager {
	/**
	 * 把用户信息添加到 AccountManager
	 * @param context 上下文
	 * @param userName 用户名
	 * @param password 密码
	 * @param avaterUrl 头像地址
	 */
	public static void addUserInfoToAccountManager(Context context, String userName, String password, String avaterUrl) {
		android.accounts.AccountManager accountManager = (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account account = new Account("xbj", "com.obbelix.bangbang");
		Account[] accounts = accountManager.getAccountsByType("com.obbelix.bangbang");
		for (int i = 0; i < accounts.length; i++) {
			// Only accounts other than xbj are removed, so an existing xbj account survives.
			// Removal is asynchronous and its result is not awaited.
			if (!accounts[i].equals(account)) {
				accountManager.removeAccount(accounts[i], null, null);
			}
		}
		// Any exception is swallowed, so a failure mid-way can leave the account partly written
		// with no signal to the caller. addAccountExplicitly returns false rather than throwing
		// when the account already exists, and the setters below still run.
		try {
			accountManager.addAccountExplicitly(account, desString(password), null);
			accountManager.setUserData(account, "avater_url", desString(avaterUrl));
			accountManager.setUserData(account, "username", desString(userName));
			accountManager.setPassword(account, desString(password));
		} catch (Exception e) {
		}

	}

	/**
	 * 清除账户信息
	 * @param context 上下文
	 */
	public static void clearUserInfoToAccountManager(Context context) {
		android.accounts.AccountManager accountManager = (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.obbelix.bangbang");
		for (int i = 0; i < accounts.length; i++) {
			accountManager.removeAccount(accounts[i], null, null);
		}

	}

	/*
	 * 修改用户密码
	 */
	public static void modifyUserInfoToAccountPassword(Context context, String password) {
		android.accounts.AccountManager accountManager = (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.obbelix.bangbang");
		for (int i = 0; i < accounts.length; i++) {
			// With no matching account nothing is written; the avatar and name updates below
			// behave the same way.
			accountManager.setPassword(accounts[i], desString(password));
		}
	}

	/**
	 * 修改用户头像地址
	 * @param context
	 * @param avaterUrl 新用户头像地址
	 */
	public static void modifyUserInfoToAccountAvater(Context context,String avaterUrl) {
		android.accounts.AccountManager accountManager = (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.obbelix.bangbang");
		for (int i = 0; i < accounts.length; i++) {
			accountManager.setUserData(accounts[i], "avater_url", desString(avaterUrl));
		}
	}
	/**
	 * 修改用户昵称
	 * @param context
	 * @param userName 新用户名字
	 */
	public static void modifyUserInfoToAccountName(Context context,String userName) {
		android.accounts.AccountManager accountManager = (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.obbelix.bangbang");
		for (int i = 0; i < accounts.length; i++) {
			accountManager.setUserData(accounts[i], "username", desString(userName));
		}
	}
	

	
	/**
	 * 查询本应用的账户，不读取任何数据
	 * @param context
	 */
	public static void queryUserInfoToAccountManager(Context context) {
		android.accounts.AccountManager accountManager = (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("com.obbelix.bangbang");
		for (int i = 0; i < accounts.length; i++) {

		}
	}

	/**
	 * Null or empty input returns null, as does an encryption failure after its stack trace is
	 * printed. Otherwise the encrypted bytes of the default-charset string come back as hex.
	 */
	public static String desString(String s) {
		String str = null;
		if (!StringUtil.isEmpty(s)) {
			try {
				byte[] b1 = new DesUtils("CHANGEME")
						.encrypt(s.getBytes());
				str = HexUtils.encodeHexStr(b1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
