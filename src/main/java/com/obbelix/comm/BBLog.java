/*
 * Static logging wrappers over android.util.Log that print only when the application reports debug
 * mode. Each method drops a null message and falls back to the class's simple name when the tag is
 * null.
 */
package com.obbelix.comm;

import android.util.Log;

/**
 * log class for this project.
 * 
 */
public class BBLog {

	/**
	 * Evaluates to "BBLog" and serves as the default tag.
	 */
	public static final String LOG = BBLog.class.getSimpleName();

	public static void i(String tag, String info) {
		if (!isDebug() || info == null) {
			return;
		}

		Log.i(tag == null ? LOG : tag, info);

	}

	public static void e(String tag, String info) {
		if (!isDebug() || info == null) {
			return;
		}

		Log.e(tag == null ? LOG : tag, info);
	}

	public static void w(String tag, String info) {
		if (!isDebug() || info == null) {
			return;
		}

		Log.w(tag == null ? LOG : tag, info);

	}

	/**
	 * Logs the fixed message "exception" with the throwable. Unlike the other methods, it does not
	 * skip a null argument.
	 */
	public static void w(String tag, Throwable tr) {
		if (!isDebug()) {
			return;
		}

		Log.w(tag == null ? LOG : tag, "exception", tr);
	}

	public static void wtf(String tag, String info) {
		if (!isDebug() || info == null) {
			return;
		}

		Log.wtf(tag == null ? LOG : tag, info);

	}

	public static void d(String tag, String info) {
		if (!isDebug() || info == null) {
			return;
		}

		Log.d(tag == null ? LOG : tag, info);

	}

	/**
	 * whether need to show DEBUG information
	 */
	public static boolean isDebug() {
		// Each log call asks the application singleton, so the application instance must already
		// exist before anything is logged.
		return ObbelixApplication.getInstance().isDebug();
	}

}
