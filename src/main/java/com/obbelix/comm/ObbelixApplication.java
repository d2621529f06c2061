package com.obbelix.comm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application base of the library layer: holds the running instance, tells the main process from
 * the others and hands out the preference files. Subclasses override isDebug.
 */
public class ObbelixApplication extends Application {

	protected static ObbelixApplication instance;

	public static ObbelixApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * True in the main process, whose name is the package name; false in the :push process and
	 * any other.
	 */
	public boolean getProcessCheck() {
		return getPackageName().equals(APPUtil.getProcessName(this));
	}

	public SharedPreferences getObbelixSharedPreferences(String name) {
		return getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean isDebug() {
		return false;
	}
}
