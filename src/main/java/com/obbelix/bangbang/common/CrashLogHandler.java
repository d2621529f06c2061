/*
 * Catches uncaught exceptions for the whole process, writes each stack trace as an encoded entry
 * in a log file under the app's logs directory, and uploads those files, deleting each one once
 * its upload succeeds or fails. init must run first: it stores the application context used by the
 * writing code, keeps the previous default handler for chaining, and starts a background upload of
 * leftover files. writeLog packs the file's metadata into an "&"-separated file name, and
 * uploadLogFile parses that name back into request parameters, so the two must agree on field
 * order.
 */
package com.obbelix.bangbang.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixUploadResponse;
import com.obbelix.live.LiveLog;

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

@SuppressLint("SimpleDateFormat")
public class CrashLogHandler implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Null until init runs; while it is null, uncaughtException writes no crash file.
	 */
	private static Context appContext;
	/**
	 * The handler that was installed before init; when it is null, uncaughtException logs the
	 * account out and exits the process itself.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler;
	private static com.au.util.CrashReporter logReporter;
	
	private CrashLogHandler(){
	}

	private static CrashLogHandler instance;
	
	/**
	 * Returns null only when CacheStoreUtil gives no directory, and creates the directory if
	 * needed. For example, type 1, uid "42", key "abc" and params {"x","y"} give
	 * "0&1&42&abc&x&y.log"; the deleteCharAt below removes the loop's trailing "&".
	 */
	private static String buildLogFilePath(int logType, String musicObsKey, String[] params) {
		String path = null;
		final File dir = CacheStoreUtil.getLogsDir(appContext);
		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append("0").append("&");
			sb.append(logType).append("&");
			sb.append(UserManager.getCurUserId()).append("&");
			sb.append(musicObsKey);
			if (params != null && params.length != 0) {
				sb.append("&");
				for (String pa : params) {
					sb.append(pa).append("&");
				}
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append(".log");
			File file = new File(dir, sb.toString());
			path = file.getPath();
		}
		return path;
	}
	

	
	/**
	 * Returns null for null input. The platform-charset bytes go through ClientConfig.encodeBytes
	 * with the current DateUtil time in seconds, and Base64.DEFAULT then wraps lines every 76
	 * characters, so only the split marker separates entries.
	 */
	private static String encryptAndEncode(String content) {
		String encoded = null;
		if (content != null) {
			final byte[] encodedBytes = ClientConfig.encodeBytes(
					DateUtil.getCurObbelixTime() / 1000, content.getBytes());
			encoded = Base64.encodeToString(encodedBytes, Base64.DEFAULT);
		}
		return encoded;
	}
	
	private String stackTraceToString(Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}


	/**
	 * Returns null when content or musicObsKey is null or there is no logs directory; otherwise it
	 * returns the path even if writing failed, because an IOException is only logged.
	 */
	public static String writeLog(String content, int logType, String musicObsKey, String[] params) {
		String filePath = null;
		if (content != null && musicObsKey != null) {
			if (params == null || params.length == 0) {
				params = null;
			} else {
				// Params are counted only up to the first null and capped at five: {"a",null,"b"}
				// becomes {"a"}, and a leading null drops all params.
				int paramsCount = 0;
				for (String pa : params) {
					if (pa == null) {
						break;
					}
					paramsCount++;
				}
				if (paramsCount == 0) {
					params = null;
				} else {
					// Five params plus the four fixed name fields make at most nine fields, within
					// the ten that uploadLogFile accepts.
					final int maxParamsCnt = 5;
					final int maxLen = maxParamsCnt > paramsCount ? paramsCount
							: maxParamsCnt;
					if (maxLen != params.length) {
						params = Arrays.copyOf(params, maxLen);
					}
				}
			}
			final String path = buildLogFilePath(logType, musicObsKey, params);
			final File file = path != null ? new File(path) : null;
			if (file != null) {
				boolean append = false;
				FileWriter writer = null;
				try {
					if (!file.exists()) {
						file.createNewFile();
						// Only a file created by this call gets the header, so each file this
						// method creates starts with the header entry.
						append = true;
					}
					// Append mode lets repeated calls with the same type, user, key and params add
					// entries to one file.
					writer = new FileWriter(file, true);
					if (append) {
						String header = encryptAndEncode(buildLogHeader(logType, musicObsKey, params));
						if (header != null) {
							writer.write(header);
						}
						writer.write("\r\n");
						writer.write("================log<>split====================");
						writer.write("\r\n");
						writer.flush();
					}
					String encrypt = encryptAndEncode(content);
					if (encrypt != null) {
						writer.write(encrypt);
					}
					writer.write("\r\n");
					writer.write("================log<>split====================");
					writer.write("\r\n");
					writer.flush();
				} catch (IOException e) {
					BBLog.w("crashlog", e);
				} finally {
					BaseStoreUtil.closeObject(writer);
				}
				filePath = file.getPath();
			}
		}
		return filePath;
	}

	/**
	 * Call this once. A second call would record this handler as its own predecessor.
	 */
	public static void init(final Context context) {
		appContext = context.getApplicationContext();
		// 获取系统默认的UncaughtException处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为系统默认的
		Thread.setDefaultUncaughtExceptionHandler(getInstance());
		
		uploadPendingLogs();
	}
	
	/**
	 * For example, "0&1&42&abc&x.log" gives logType 1, uid 42, key abc and v1=x, with createTime
	 * set to the modification time in seconds. A key containing "&" shifts these fields. Names
	 * with fewer than four or more than ten fields are deleted without being uploaded, while empty
	 * files are left in place.
	 */
	public static void uploadLogFile(final String filePath, final long fileModifyTime) {
		final File logFile = new File(filePath);
		if (logFile != null && logFile.isFile() && logFile.exists() && logFile.length() > 0) {
			final String paths = filePath.substring(filePath.lastIndexOf("/") + 1).replace(".log", "");
			final String[] infos = paths.split("&");
			if (infos != null && infos.length >= 4 && infos.length <= 10) {
				final String logType = infos[1];
				final String uid = infos[2];
				final String key = infos[3];
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("createTime", String.valueOf(fileModifyTime/1000));
				params.put("isSearch", "1");
				if (logType != null) {
					params.put("logType", logType);
				}
				if (uid != null) {
					params.put("uid", uid);
				}
				if (key != null) {
					params.put("key", key);
				}
				if (infos.length > 4) {
					for (int i = 0, j = infos.length-4; i < j; i++) {
						final String pa = infos[i+4];
						params.put("v" + (i+1), pa);
					}
				}
				final HashMap<String, String> uploadfiles = new HashMap<String, String>();
				uploadfiles.put("file", filePath);
				// The upload map passes the file path under the name "file", and the URL comes
				// from ClientConfig.decodeString.
				ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.decodeString("live_url_10007"), params, uploadfiles,
						new ObbelixUploadResponse() {

					@Override
					public void onStart() {
					}

					@Override
					public void onCancle() {
					}

					@Override
					public void onExcepetion(String info) {
						// A failed upload also deletes the file, so it is not retried on a later
						// launch.
						logFile.delete();
						LiveLog.e("submitLog onExcepetion:" + info);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onProgress(int curLen) {
					}

					@Override
					public void onResponse(Object object) {
						// Every response that reaches this callback deletes the file; the
						// response's contents are never inspected.
						onSuccess((BBObject) object);
					}

					public void onSuccess(BBObject object) {
						logFile.delete();
					}
				}));
			} else {
				logFile.delete();
			}
		}
	}
	
    // 单例模式，保证 CrashHandler 只有一个实例
    private static CrashLogHandler getInstance() {
        if (instance == null) {
        	synchronized (CrashLogHandler.class) {
        		if (instance == null) {
        			instance = new CrashLogHandler();
        		}
			}
        }
 
        return instance;
    }
    
	/**
	 * Builds CRLF-separated key=value lines. The key line is left out when the key is empty, the
	 * device id appears under both deviceId and diven, and v1..vn repeat the params that writeLog
	 * has already trimmed.
	 */
	private static String buildLogHeader(int logType, String musicObsKey, String[] params) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("logType").append("=").append(logType);
		buffer.append("\r\n");
		if (!TextUtils.isEmpty(musicObsKey)) {
			buffer.append("key").append("=").append(musicObsKey);
			buffer.append("\r\n");
		}
		
		String uid = UserManager.getCurUserId();
		buffer.append("uid").append("=").append(uid);
		buffer.append("\r\n");
		buffer.append("platform").append("=").append("0");
		buffer.append("\r\n");
		buffer.append("version").append("=").append(String.valueOf(AppInfoUtils.getCurrentVersionCode(appContext)));
		buffer.append("\r\n");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		buffer.append("createTime").append("=")
				.append(formatter.format(new Date(DateUtil.getCurObbelixTime())));
		buffer.append("\r\n");
		buffer.append("channel").append("=").append(AppInfoUtils.getChannelByMeta(appContext));
		buffer.append("\r\n");
		buffer.append("deviceId").append("=").append(ClientConfig.getDeviceId());
		buffer.append("\r\n");
		buffer.append("diven").append("=").append(ClientConfig.getDeviceId());
		buffer.append("\r\n");
		buffer.append("model").append("=").append(APPUtil.getPhoneType());
		buffer.append("\r\n");
		buffer.append("os").append("=").append(android.os.Build.VERSION.RELEASE);
		buffer.append("\r\n");
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				buffer.append("v" + (i+1)).append("=").append(params[i]);
				buffer.append("\r\n");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Runs on the pool thread so that init returns at once. If handling one file throws, that file
	 * is deleted and the loop goes on to the next.
	 */
	private static void uploadPendingLogs() {
		ObbelixThreadPool.poolExecute(new Runnable() {
			
			@Override
			public void run() {
				if (appContext != null) {
					File dir = CacheStoreUtil.getLogsDir(appContext);
					if (dir != null && dir.exists() && dir.isDirectory()) {
						final File[] listFiles = dir.listFiles();
						if (listFiles != null) {
							for (File file : listFiles) {
								if (file != null) {
									try {
										uploadLogFile(file.getPath(), file.lastModified());
									} catch (Exception e) {
										file.delete();
									}
								}
							}
						}
					}
				}
			}
		});
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
    	Log.d("kkkkkkkk", "uncaughtException");
		if (null != appContext) {
        	Log.d("kkkkkkkk", "uncaughtException null != context");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
					Locale.getDefault());
			String dateStr = sdf.format(new Date(System.currentTimeMillis()));
			String stackTraceString = stackTraceToString(ex);
			writeLog(stackTraceString, 1, dateStr, null);
			if (logReporter != null) {
				logReporter.report(stackTraceString, false);
			}
		}
		
		UserEventHandler.makeSnapshot(true);

		if (null != defaultHandler) {
        	Log.d("kkkkkkkk", "uncaughtException otherHandler");
			defaultHandler.uncaughtException(thread, ex);
		} else {
			AccountLogout.logout(appContext);

			// Exits with status 0 after logout, because there is no earlier handler to end the
			// process.
			System.exit(0);
		}
	}

}
