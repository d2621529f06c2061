/*
 * Writes app and crash logs to files in the logs directory, and installs itself as the
 * process-wide handler for uncaught exceptions so that each crash's stack trace is saved first.
 * saveLogToLocal builds each file name from "0", the log type, the current user id, the key and up
 * to five extra values, joined by "&". submitLog splits that same name back into request
 * parameters, so the two formats must stay in step. Each entry is passed through
 * SoUtil.encryptServerBytes, Base64-encoded and followed by a split line, and a new file first
 * gets an encoded header. init must run before logging, because appContext supplies the logs
 * directory and header fields.
 */
package com.obbelix.bangbang.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.au.util.CrashReporter;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.bangbang.so.SoMapping;
import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.comm.web.ObbelixWebLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * this class will be used to store the log to local and send to server<br>
 * 同时作为默认的崩溃处理器，把崩溃堆栈保存为本地日志
 */

@SuppressLint("SimpleDateFormat")
public class ObbelixLogHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Set by init. While it is null, uncaughtException writes nothing to disk, and getLogFilePath
	 * and buildLogHeader have no context to pass on.
	 */
	static Context appContext;
	private static ObbelixLogHandler instance;
	/**
	 * The handler that was installed before init replaced it. uncaughtException passes each crash
	 * on to it after logging.
	 */
	private static Thread.UncaughtExceptionHandler defaultExceptionHandler;
	/**
	 * Optional, set through setCrashUpdater and read at crash time, so it can be set before or
	 * after init.
	 */
	private static CrashReporter crashUpdater;

	/**
	 * Type codes written as the second "&" part of the file name and as the header's logType line.
	 * submitLog sends the type back as a string.
	 */
	public static final int LOG_APP = 0;
	public static final int LOG_CRASH = 1;
	public static final int LOG_LIVE = 2;
	public static final int LOG_OBBELIX_RTC = 3;

	public static final String OBBELIX_RTC_LOG_KEY = "RTC_1v1";

	/**
	 * Lazily creates the single handler under the class lock, with a second null check inside the
	 * lock so that two racing threads build only one instance.
	 */
	private static ObbelixLogHandler getInstance() {
		if (instance == null) {
			synchronized (ObbelixLogHandler.class) {
				if (instance == null) {
					instance = new ObbelixLogHandler();
				}
			}
		}
		return instance;
	}

	private ObbelixLogHandler() {

	}

	/**
	 * The current default handler is captured before this one replaces it, so that crashes can be
	 * chained to it.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(getInstance());
		// Files left from earlier runs are queued as a LogUploadTask on ObbelixThreadPool, so init
		// does not wait for uploads.
		uploadPendingLogs();
	}

	/** 发送日志到日志后台 */
	private static void uploadPendingLogs() {
		ObbelixThreadPool.poolExecute(new LogUploadTask());
	}

	/** 提交本地日志文件到日志后台，文件名不合格式的直接删除 */
	public static void submitLog(String path, long createTime) {
		// A missing path, a directory or an empty file is left alone and not deleted.
		final File file = new File(path);
		if (file == null || !file.isFile() || !file.exists()
				|| file.length() <= 0)
			return;
		// Strips the directory and ".log". For example, "0&1&42&k&a&b.log" splits into six parts,
		// giving logType "1", uid "42", key "k", v1 "a" and v2 "b".
		String fName = path.substring(path.lastIndexOf("/") + 1);
		fName = fName.replace(".log", "");
		String[] logParams = fName.split("&");
		// A name with fewer than 4 or more than 10 parts is not one this class wrote, so the file
		// is deleted without being uploaded.
		if (logParams == null || logParams.length < 4 || logParams.length > 10) {
			file.delete();
			return;
		}
		String logType, uid, key;
		logType = logParams[1];
		uid = logParams[2];
		key = logParams[3];
		HashMap<String, String> mapParam = new HashMap<String, String>();
		// createTime arrives in milliseconds and is sent in seconds.
		mapParam.put("createTime", String.valueOf(createTime / 1000));
		mapParam.put("isSearch", "1");
		if (logType != null) {
			mapParam.put("logType", logType);
		}
		if (uid != null) {
			mapParam.put("uid", uid);
		}
		if (key != null) {
			mapParam.put("key", key);
		}
		// Parts after the fourth become v1, v2 and so on. Because the length is capped at 10,
		// there are at most six of them.
		if (logParams.length > 4) {
			for (int i = 0, len = logParams.length - 4; i < len; i++) {
				String v = logParams[4 + i];
				mapParam.put("v" + (i + 1), v);
			}
		}
		HashMap<String, String> mapFile = new HashMap<String, String>();
		mapFile.put("file", path);
		// The target URL is the decoded LIVE_LOG_URL entry. The file goes as the "file" part, and
		// LogUploadCallback is given the File to act on the outcome.
		ObbelixRequest request = new ObbelixRequest(
				SoUtil.getSecValue(SoMapping.LIVE_LOG_URL), mapParam, mapFile,
				new LogUploadCallback(file));
		ObbelixWebLoader.startHttpLoader(request);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (appContext != null) {
			String log = getStackTraceString(ex);
			// The millisecond timestamp is the key, so each crash gets its own file name.
			String dateString = new SimpleDateFormat("yyyyMMddHHmmssSSS",
					Locale.getDefault()).format(new Date(System
					.currentTimeMillis()));
			saveLogToLocal(log, LOG_CRASH, dateString, null);
			if (crashUpdater != null) {
				crashUpdater.report(log, false);
			}
		}
		// Runs whether or not the crash was saved.
		UserEventHandler.makeSnapshot(true);
		// When a previous handler exists, it decides how the process ends. Otherwise the app is
		// restarted and the process exits.
		if (defaultExceptionHandler != null) {
			defaultExceptionHandler.uncaughtException(thread, ex);
		} else {
			AppRestarter.restart(appContext);
			System.exit(0);
		}
	}

	/**
	 * 
	 * @param log
	 *            日志内容
	 * @param logType
	 *            日志类型
	 * @param key
	 *            日志关键字
	 * @param v
	 *            附加属性
	 * @return null or filePath
	 */
	public static String saveLogToLocal(String log, int logType, String key,
			String[] v) {

		// A null log or key writes nothing and returns null.
		if (log == null || key == null) {
			return null;
		}
		// 只保留开头连续的非空附加属性，最多5个
		if (v != null && v.length != 0) {
			// For example, {"a","b",null,"c"} stops at the null, so j=2 and v becomes {"a","b"}.
			// With seven non-null values only the first five are kept. A leading null makes v
			// null, so no values are used.
			int vc = 5;
			int j = 0;
			for (String tmp : v) {
				if (tmp == null)
					break;
				j++;
			}
			if (j == 0) {
				v = null;
			} else
				v = Arrays.copyOf(v, (j <= vc ? j : vc));
		}
		// fle is true only when this call created the file, so the header is written once per
		// file.
		FileWriter writer = null;
		boolean fle = false;
		// A null path means there is no logs directory, and the method returns null.
		String filePath = getLogFilePath(logType, key, v);
		File file = filePath == null ? null : new File(filePath);
		if (file != null) {
			try {
				if (!file.exists()) {
					file.createNewFile();
					fle = true;
				}
				// Opened in append mode, so every entry with the same type, user, key and values
				// lands in one file.
				writer = new FileWriter(file, true);
				if (fle) {
					String headTitle = buildLogHeader(logType, key, v);
					headTitle = encryptToBase64(headTitle);
					if (headTitle != null)
						writer.write(headTitle);
					writer.write("\r\n");
					writer.write("================log<>split====================");
					writer.write("\r\n");
					writer.flush();
				}
				log = encryptToBase64(log);
				if (log != null)
					writer.write(log);
				writer.write("\r\n");
				writer.write("================log<>split====================");
				writer.write("\r\n");
				writer.flush();

			} catch (IOException e) {
				// 数据丢失
			} finally {
				BaseStoreUtil.closeObject(writer);
			}
			return file.getPath();
		}
		return null;
	}

	/**
	 * Uses the current time from DateUtil in seconds, the same unit as its siblings, then applies
	 * Base64.DEFAULT, which wraps lines. The bytes come from the platform default charset.
	 */
	private static String encryptToBase64(String log) {
		String logString = null;
		if (log != null) {
			long time = DateUtil.getCurObbelixTime();
			byte[] ed = SoUtil
					.encryptServerBytes(time / 1000, log.getBytes());
			logString = Base64.encodeToString(ed, Base64.DEFAULT);

		}
		return logString;
	}

	private static String getLogFilePath(int logType, String key, String[] v) {
		File dir = CacheStoreUtil.getLogsDir(appContext);
		if (dir == null)
			return null;
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A plain file sitting at the logs path is replaced with a directory.
		if (!dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		// The layout is "0&type&uid&key[&v1…&vN].log", and the trailing "&" after the last value
		// is removed. For example, type 1, uid "42", key "k" and v {"a"} give "0&1&42&k&a.log".
		// Key and values go in raw, so an "&" inside them adds parts when submitLog splits the
		// name.
		StringBuffer sb = new StringBuffer();
		sb.append("0").append("&");
		sb.append(logType).append("&");
		sb.append(UserManager.getCurUserId()).append("&");
		sb.append(key);
		if (v != null && v.length != 0) {
			sb.append("&");
			for (String vk : v) {
				sb.append(vk).append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(".log");
		File file = new File(dir, sb.toString());
		return file.getPath();
	}

	/**
	 * Lines are "name=value" pairs ended by CRLF. The key line is skipped when the key is empty,
	 * and the values are numbered from v1.
	 */
	private static String buildLogHeader(int logType, String key, String[] v) {
		StringBuffer sb = new StringBuffer();
		sb.append("logType=").append(logType).append("\r\n");
		if (!TextUtils.isEmpty(key)) {
			sb.append("key=").append(key).append("\r\n");
		}
		String uid = UserManager.getCurUserId();
		sb.append("uid=").append(uid).append("\r\n");
		sb.append("platform=").append(0).append("\r\n");
		sb.append("version=")
				.append(String.valueOf(AppInfoUtils
						.getCurrentVersionCode(appContext))).append("\r\n");
		// The date comes from DateUtil.getCurObbelixTime rather than being read directly from the
		// device clock.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sb.append("createTime=")
				.append(dateformat.format(new Date(DateUtil.getCurObbelixTime())))
				.append("\r\n");
		sb.append("channel=")
				.append(AppInfoUtils.getChannelByMeta(appContext))
				.append("\r\n");
		sb.append("deviceId=").append(SoUtil.getDeviceId()).append("\r\n");
		sb.append("diven=").append(SoUtil.getDeviceId()).append("\r\n");
		sb.append("model=").append(APPUtil.getPhoneType()).append("\r\n");
		sb.append("os=").append(Build.VERSION.RELEASE).append("\r\n");
		if (v != null) {
			for (int i = 0; i < v.length; i++) {
				sb.append("v" + (i + 1) + "=").append(v[i]).append("\r\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Captures the full printStackTrace text, including the cause chain, as a String.
	 */
	private String getStackTraceString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

	public static void setCrashUpdater(CrashReporter crashUpdater) {
		ObbelixLogHandler.crashUpdater = crashUpdater;
	}

}
