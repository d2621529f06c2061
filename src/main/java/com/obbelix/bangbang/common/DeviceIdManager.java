/*
 * Keeps one device ID in two files, one under the app's internal files directory and one on
 * external storage when it is mounted, and makes the two copies agree. getDeviceId reads both
 * copies and prefers the internal one. It copies whichever ID exists to the other location, and
 * generates a new ID from device info only when neither file holds a valid one. syncDeviceId later
 * overwrites both copies with a given ID and reports any mismatch, but only once per process and
 * only on a call at least 15 seconds after its first call. Both paths lock on the class, so their
 * file reads and writes never interleave.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ObbelixApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 设备ID在内部存储和外部存储中各保存一份，读取时互相补齐
 */
public class DeviceIdManager {
    private static String TAG = DeviceIdManager.class.getSimpleName();

    /**
     * 生成一个deviceid
     */
    static String generateDeviceId() {
        Context app = ObbelixApplication.getInstance();
        String deviceInfo = AppInfoUtils.getMobileDeviceInfo(app);
        BBLog.d(TAG, "deviceInfo=" + deviceInfo);
        // The returned value is written as-is; later reads go through readIdFromFile, which
        // rejects anything that is not exactly 32 hex characters.
        return com.au.util.DigestUtil.digest(deviceInfo.getBytes());
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        // Shares the class lock with syncDeviceId, so this read-and-repair cannot interleave with
        // a sync that is rewriting the same files.
        synchronized (DeviceIdManager.class) {
            File appDir = new File(buildDirPath(context.getFilesDir().toString()));
            File appFile = new File(buildFilePath(appDir.toString()));

            File extDir = null;
            File extFile = null;

            // extFile stays null when external storage is not mounted; readIdFromFile then returns
            // null and writeIdToFile does nothing, so only the internal copy is used.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                extDir = new File(buildDirPath(Environment.getExternalStorageDirectory().toString()));
                extFile = new File(buildFilePath(extDir.toString()));
            }

            String appUUID = readIdFromFile(appFile, null);
            String extUUID = readIdFromFile(extFile, null);

            BBLog.d(TAG, "读取内部 appUUID ＝ " + appUUID);
            BBLog.d(TAG, "读取外部 extUUID ＝ " + extUUID);

            // The internal copy wins: when it exists and differs from the external one, the
            // external file is overwritten with it.
            if (null != appUUID) {
                if (!appUUID.equals(extUUID) || extFile == null) {
                    writeIdToFile(extFile, appUUID);
                    BBLog.d(TAG, "写入到外部 extUUID＝ " + appUUID);
                }
            } else if (null != extUUID) {
                appUUID = extUUID;
                writeIdToFile(appFile, appUUID);
                BBLog.d(TAG, "写入到内部 appUUID＝ " + appUUID);
            } else {
                appUUID = generateDeviceId();
                BBLog.d(TAG, "生成新device ＝ " + appUUID);
                writeIdToFile(appFile, appUUID);
                writeIdToFile(extFile, appUUID);
                BBLog.d(TAG, "写入到内部 appUUID＝ " + appUUID);
                BBLog.d(TAG, "写入到外部 extUUID＝ " + appUUID);
            }
            return appUUID;
        }
    }

    /**
     * 读取32位十六进制ID，失败时返回null，errMsg非空时写入失败原因
     */
    private static String readIdFromFile(File file, String[] errMsg) {
        String id = null;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                // Reads at most 256 bytes in a single read call; on an empty file read returns -1,
                // the String constructor throws, and the catch turns that into null.
                byte[] data = new byte[256];
                fis = new FileInputStream(file);
                int len = fis.read(data);
                id = new String(data, 0, len);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
                id = null;
                if (errMsg != null) {
                    errMsg[0] = e.toString();
                }
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    BBLog.w("obbelix", e);
                }
            }
            if (id != null) {
                // Accepts only exactly 32 characters that Character.digit parses as hex in either
                // case; for example, 32 characters that include a 'g' yield null with "invalid
                // content".
                if (id.length() == 32) {
                    for (int j = 0; j < id.length(); j++) {
                        if (Character.digit(id.charAt(j), 16) < 0) {
                            if (errMsg != null) {
                                errMsg[0] = "invalid content";
                            }
                            return null;
                        }
                    }
                } else {
                    if (errMsg != null) {
                        errMsg[0] = "len not 32";
                    }
                    id = null;
                }
            }
        } else {
            // A missing file and a null file report the same message.
            if (errMsg != null) {
                errMsg[0] = "file == null";
            }
        }
        return id;
    }

    private static String buildDirPath(String base) {
        // Both names come from ClientConfig.decodeString, so the two copies share one relative
        // path under their two roots.
        final String uuid_path = ClientConfig.decodeString("9000005");
        return base + "/" + uuid_path;
    }

    private static String buildFilePath(String dir) {
        final String uuid_file = ClientConfig.decodeString("9000007");
        return dir + "/" + uuid_file;
    }

    private static void writeIdToFile(File file, String id) {
        if (file == null) {
            return;
        }
        OutputStream out = null;
        try {
            // Creates missing parent directories before the file; failures are only logged, so
            // callers never learn whether the write succeeded.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so it ends up holding just the ID bytes in the
            // platform default charset.
            out = new FileOutputStream(file);
            out.write(id.getBytes());
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    BBLog.w("obbelix", e);
                }
            }
        }
    }

    /**
     * Process-wide state for syncDeviceId: synced stops all further work, and firstCallTime holds
     * the uptime of the first call, or -1 before it.
     */
    private static boolean synced = false;
    private static long firstCallTime = -1;

    public static void syncDeviceId(String deviceID) {
        if (synced) {
            // Already synced, do nothing!
            return;
        }

        // The first call only records the time and never syncs, so at least two calls are needed.
        if (firstCallTime == -1) {
            // This is the first call!
            firstCallTime = SystemClock.uptimeMillis();
            return;
        }

        // Time not reach, do nothing
        if (SystemClock.uptimeMillis() - firstCallTime < 15000L) {
            // Calls within 15000 ms of the first are ignored; for example, with the first call at
            // uptime 1000 ms, a call at 12000 ms does nothing and one at 16000 ms proceeds.
            return;
        }

        Context context = ObbelixApplication.getInstance();

        boolean reallySync = false;
        File appFile = null;
        File extFile = null;

        synchronized (DeviceIdManager.class) {
            // Rechecked under the lock so that only one thread performs the sync, even when two
            // threads pass the unlocked check together.
            if (!synced) {

                // Initializing appFile and extFile
                {
                    File appDir = new File(buildDirPath(context.getFilesDir().toString()));
                    appFile = new File(buildFilePath(appDir.toString()));

                    File extDir = null;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        extDir = new File(buildDirPath(Environment.getExternalStorageDirectory().toString()));
                        extFile = new File(buildFilePath(extDir.toString()));
                    }
                }

                // Read needed Id history from disk
                String[] appError = new String[1];
                // The one-element array collects each read's failure reason; it is cleared between
                // the reads so the external message is not left over from the internal one.
                String prevId = readIdFromFile(appFile, appError);
                String appErrorMsg = appError[0];
                appError[0] = null;
                String extId = readIdFromFile(extFile, appError);
                String extErrorMsg = appError[0];

                // Same repair as in getDeviceId, except that a mismatch is also reported through
                // SecurityUtil.sendMessage, and nothing is written when external storage is
                // absent.
                if (null != prevId) {
                    if (!prevId.equals(extId) && extFile != null) {
                        writeIdToFile(extFile, prevId);
                        com.au.util.SecurityUtil.sendMessage(1, "Inner: " + prevId
                                + ", Outter: " + extId + ", extErr: " + extErrorMsg);
                    }
                } else if (null != extId) {
                    prevId = extId;
                    writeIdToFile(appFile, prevId);
                } else {
                    prevId = null;
                }

                // The given deviceID overwrites both files when no ID was on disk or the stored
                // one differs; for example, stored A and given B reports "prev Id: A, sync to: B"
                // and writes B.
                if (prevId == null) {
                    com.au.util.SecurityUtil.sendMessage(1,
                            "No ID found on File, prepare sync to: " + deviceID +
                                    ", appErr: " + appErrorMsg + ", extErr: " + extErrorMsg);
                    reallySync = true;
                } else if (!prevId.equals(deviceID)) {
                    com.au.util.SecurityUtil.sendMessage(1, "prev Id: " + prevId + ", sync to: " + deviceID);
                    reallySync = true;
                }

                if (reallySync) {
                    writeIdToFile(appFile, deviceID);
                    writeIdToFile(extFile, deviceID);
                }
                // Set even when nothing was written, so each process syncs at most once.
                synced = true;
            }
        }
    }
}
