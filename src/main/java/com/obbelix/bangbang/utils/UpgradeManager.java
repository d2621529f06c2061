/*
 * Checks a server endpoint for a newer app version and, when one exists, shows a picture dialog
 * (type 1 check) or a text dialog (type 2 check). If the user accepts, it installs a cached APK
 * whose MD5 matches, downloads the APK in the background with a progress notification, or opens
 * the URL in a browser. One static instance carries the activity, remote version and expected
 * checksum from checkUpgrade through the dialog handlers to the download callbacks it receives as
 * the ObbelixDownloadListener. reset clears the activity and the static instance, so the next
 * getInstance builds a fresh manager while a running download still reports to the old object. A
 * forced upgrade that fails to download or is sent to the browser logs the account out.
 */
package com.obbelix.bangbang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;

import com.au.util.Md5Util;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.Upgrade;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.comm.views.CommObbelixPicDialog;
import com.obbelix.bangbang.common.AccountLogout;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixDownLoader;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixDownloadListener;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.io.File;
import java.util.HashMap;

/**
 * 描述：版本更新
 */
public class UpgradeManager extends ObbelixDownloadListener {

    /**
     * Upgrade type that means download and install inside the app; every other type opens the URL
     * in a browser.
     */
    private static final int DOWNLOAD_INSTALL = 1;
    //上一次的版本
    private static final String KEY_APP_VERSION = "last_app_version";
    /**
     * Set back to null by reset and by checkUpgrade paths that end without a dialog, so a later
     * getInstance can bind a new activity.
     */
    private static UpgradeManager instance = null;
    //下载状态
    private static boolean downloading = false;
    /**
     * Created only in initNotification, just before a download starts; showPausedNotification
     * checks for null, but onFinish does not.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    //是否强制
    private boolean forced = false;
    //上下文
    private Context context;
    //图片更新提示对话框
    private CommObbelixPicDialog updatePicDialog = null;
    //更新提示对话框
    private CommObbelixDialog updateDialog = null;
    //远程版本号
    private int remoteVersion = 0;
    //远程安装包校验值
    private String apkCheckSum = null;
    /**
     * -1 means no progress reported yet; onProgress relies on this to ignore zero reports that
     * arrive after the first one.
     */
    private int lastProgress = -1;
    /**
     * Six animation frames chosen by progress % 6, e.g. progress 14 gives index 2,
     * update_download3.
     */
    private int[] downloadIcons = {R.mipmap.update_download1, R.mipmap.update_download2, R.mipmap.update_download3, R.mipmap.update_download4, R.mipmap.update_download5, R.mipmap.update_download6};
    // this activity
    private Activity activity;

    /**
     * The activity is kept for showing dialogs; the application context is used for resources,
     * prefs and notifications.
     */
    private UpgradeManager(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    //单例获取实例
    public static UpgradeManager getInstance(Activity activity) {
        // The first caller's activity is kept; later calls with another activity get the existing
        // instance until reset or a finished check nulls it.
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager(activity);
                }
            }
        }
        return instance;
    }

    //显示更新提示对话框（图片）
    private void showUpdatePrompt(final Upgrade upgrade) {
        // Kept in a field so the download failure callbacks can log out for a forced upgrade.
        forced = upgrade.isForced();
        // Records the prompted version, so a later type 1 check skips the prompt for the same
        // version unless it is forced.
        PrefsMgr.putInt("common_prefs", KEY_APP_VERSION, upgrade.getVersion());

        String description = upgrade.getChangelog();
        if (StringUtil.isBlank(description)) {
            description = "就喜欢你喜新厌旧的小样~";
        }

        if (this.activity != null) {

            // 记录事件
            UserEventHandler.addEvent(new UserEvent("server_update_pv"));

            // 弹出对话框
            updatePicDialog = new CommObbelixPicDialog(this.activity, context.getResources().getDrawable(R.mipmap.boot_update_bg), "学霸放新招", description, forced);
            updatePicDialog.show();

            updatePicDialog.setLeftButtonPositive(false);
            updatePicDialog.setRightButtonPositive(true);
            updatePicDialog.setLeftButtonText("取消");
            updatePicDialog.setRightButtonText("更新");

            // Not cancelable, so only the two buttons can close the dialog.
            updatePicDialog.setCancelable(false);

            // right listener
            updatePicDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //记录事件, 点击更新
                    UserEventHandler.addEvent(new UserEvent("server_update_click"));

                    // 重置
                    reset();

                    try {
                        // reset has already cleared the activity and singleton, but this object
                        // goes on to run the download and receive its callbacks.
                        if (DOWNLOAD_INSTALL == upgrade.getUpgradeType()) {
                            //下载安装
                            installOrDownload(upgrade);
                        } else {
                            //打开浏览器
                            openUrl(upgrade.getAppUrl());

                            // A forced upgrade sent to the browser logs the account out right
                            // away.
                            if (upgrade.isForced()) {
                                //退出
                                AccountLogout.logout(context);
                            }
                        }
                    } catch (Exception e) {
                        // Failures are only logged, because the dialog has already been reset.
                        BBLog.w("obbelix", e);
                    }
                }
            });

            // left listener
            updatePicDialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 重置
                    reset();
                }
            });
        }
    }

    //打开url
    private void openUrl(final String appUrl) {
        Uri uri;
        if (!appUrl.contains("http://") && !appUrl.contains("https://")) {
            uri = Uri.parse("http://" + appUrl);
        } else {
            uri = Uri.parse(appUrl);
        }
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // NEW_TASK is required because the activity is started from the application object, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ObbelixApplication app = ObbelixApplication.getInstance();
        // With no application instance, nothing is opened.
        if (app != null) {
            app.startActivity(intent);
        }
    }

    private void setDownloading(boolean flag) {
        downloading = flag;
    }

    private void showProgressNotification(final int progress) {
        int pos = progress % 6;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        notificationBuilder.setSmallIcon(downloadIcons[pos])
                .setLargeIcon(icon)
                .setContentText(context.getString(R.string.update_download_progress, progress))
                .setProgress(100, progress, false);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        Notification notification = notificationBuilder.build();
        // Id 9 is shared with the paused notification and with the cancel in onFinish, so each
        // update replaces one notification entry.
        notificationManager.notify(9, notification);
    }

    //显示更新对话框
    private void showNewVersionDialog(final Upgrade upgrade) {
        if (this.activity != null) {
            // Any earlier text dialog is cancelled before the field is replaced.
            if (updateDialog != null) {
                updateDialog.cancel();
            }
            updateDialog = new CommObbelixDialog(this.activity, String.format(context.getString(R.string.new_version_title), upgrade.getVersionName()), upgrade.getChangelog(), false);
            updateDialog.show();
            updateDialog.setCancelable(false);

            updateDialog.setMessageGravity(Gravity.LEFT);
            updateDialog.setRightButtonText(context.getString(R.string.tips_try_new_version));
            updateDialog.setLeftButtonText(context.getString(R.string.tips_homework_finish));

            updateDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //重置
                    reset();

                    // Unlike the picture dialog, this path never logs out and catches no
                    // exceptions.
                    if (DOWNLOAD_INSTALL == upgrade.getUpgradeType()) {
                        //下载安装
                        installOrDownload(upgrade);
                    } else {
                        //打开浏览器
                        openUrl(upgrade.getAppUrl());
                    }
                }
            });

            updateDialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //重置
                    reset();
                }
            });
        }
    }

    private void startBackgroundDownload(final String appUrl) {
        // onFinish rebuilds this same path from remoteVersion instead of using its path argument,
        // so remoteVersion must not change while the download runs.
        String filePath = AppStorage.getApkPath(remoteVersion);
        ObbelixDownLoader.download(appUrl, filePath, this);
        APPUtil.showToast("开始进行后台下载...");
    }

    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new builder is made for each download, with the app label as title; later progress
        // updates replace the small icon.
        notificationBuilder = new NotificationCompat.Builder(context);
        String appName = context.getString(context.getApplicationInfo().labelRes);
        int appIcon = context.getApplicationInfo().icon;

        notificationBuilder.setContentTitle(appName)
                .setSmallIcon(appIcon);
    }

    //下载安装
    private void installOrDownload(final Upgrade upgrade) {
        int version = upgrade.getVersion();
        String appUrl = upgrade.getAppUrl();
        String checkSum = upgrade.getCheckSum();
        boolean isForced = upgrade.isForced();

        // The cached-APK check and the download both require mounted external storage; without it
        // the URL is opened instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/download";
            File f = new File(path + "/" + AppStorage.getApkFileName(version));

            // A cached file is installed only if its MD5 equals the server checksum; a file that
            // throws while being hashed is deleted, and a mismatch falls through to a fresh
            // download.
            if (f.exists()) {
                String md5sum = null;
                try {
                    md5sum = Md5Util.getFileMd5(f);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                    f.delete();
                }
                BBLog.i("MD5Checksum", checkSum + "\n" + md5sum);
                if (md5sum != null && md5sum.equals(checkSum)) {
                    AppInfoUtils.installApk(context, f);
                    return;
                }
            }
            // The expected checksum is stored for onFinish to verify the downloaded file.
            apkCheckSum = checkSum;
            initNotification();
            startBackgroundDownload(appUrl);
        } else {
            /* if no external storage mounted, try to open upgrade url */
            openUrl(appUrl);
            if (isForced) {
                AccountLogout.logout(context);
            }
        }
    }

    //显示下载暂停的通知栏
    private void showPausedNotification() {
        // Only runs if a download set up notifications; the bar stays frozen at the last reported
        // progress.
        if (notificationManager != null) {
            notificationBuilder.setSmallIcon(R.mipmap.update_download6)
                    .setContentText("下载已暂停")
                    .setProgress(100, lastProgress, false);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(9, notification);
        }
    }

    /**
     * 检查更新
     *
     * @param type 检查类型
     */
    @SuppressLint("RtlHardcoded")
    public void checkUpgrade(final int type) {
        // The device id is sent only when one is available.
        HashMap<String, String> reqParams = new HashMap<>();
        String dna = DeviceIdUtil.getDeviceId(context);
        if (dna != null) {
            reqParams.put("dna", dna);
        }

        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("comm_10001"), reqParams, new ObbelixResponse<Upgrade>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(final Upgrade upgrade) {
                handleUpgrade(upgrade);
            }

            @Override
            public void onExcepetion(final String msg) {
                // 是否未被退出了
                if (activity != null) {
                    // A failed check clears the singleton; only a type 2 check shows the error
                    // message.
                    instance = null;
                    if (type == 2) {
                        APPUtil.showToast(msg);
                    }
                }
            }

            @Override
            public void onFinish() {
            }

            // Type 1 prompts only when the remote version is newer than the last prompted one and
            // the network is Wi-Fi, or when the upgrade is forced; type 2 always shows the dialog
            // for a newer version. E.g. installed 40, remote 42, last prompted 42: type 1 shows
            // nothing unless forced.
            public void handleUpgrade(final Upgrade upgrade) {
                if (activity != null) {
                    if (upgrade != null && upgrade.isSuccess()) {
                        // 是否升级
                        int versionCode = AppInfoUtils.getCurrentVersionCode(context);
                        // Stored on the instance because startBackgroundDownload and onFinish
                        // build the APK path from it.
                        remoteVersion = upgrade.getVersion();
                        if (remoteVersion > versionCode) {
                            if (type == 1) {

                                int lastVersion = PrefsMgr.getInt("common_prefs", KEY_APP_VERSION, 0);

                                if ((upgrade.getVersion() > lastVersion && NetWorkUtils.getNetworkInfoType(context) == ConnectivityManager.TYPE_WIFI) || upgrade.isForced()) {
                                    showUpdatePrompt(upgrade);
                                    return;
                                }
                            }
                            else if (type == 2) {
                                showNewVersionDialog(upgrade);
                                return;
                            }
                        } else {
                            if (type == 2) {
                                APPUtil.showToast(context.getString(R.string.no_update));
                            }
                        }
                    }

                    // Every path that shows no dialog clears the singleton but keeps this object's
                    // activity.
                    instance = null;
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);

    }

    /**
     * The flag is static, so it reports a download started by any instance, including one already
     * released by reset.
     */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Clearing the activity turns later check callbacks on this object into no-ops; both dialog
     * button handlers call this before acting.
     */
    public void reset() {
        activity = null;
        instance = null;

        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }

        if (updatePicDialog != null) {
            updatePicDialog.dismiss(false);
            updatePicDialog = null;
        }
    }

    @Override
    public void onCancel() {
        // The paused notification is drawn before reset, using the notification state this object
        // still holds.
        showPausedNotification();
        reset();
        setDownloading(false);
    }

    @Override
    public void onDownloadError(String msg) {
        BBLog.e("download", "DOWNLOAD_ERROR ：msg " + msg + " ");
        reset();
        setDownloading(false);
        APPUtil.showToast("下载失败，请重试");
        // A failed forced upgrade leaves no usable version, so the account is logged out.
        if (forced)
            AccountLogout.logout(context);
    }

    @Override
    public void onFinish(String path) {
        // Removes the progress notification (id 9) before verification.
        notificationManager.cancel(9);
        setDownloading(false);
        reset();
        /* 安装 APK */
        String apkName = AppStorage.getApkPath(remoteVersion);
        File apkFile = new File(apkName);
        String md5sum = null;
        try {
            md5sum = Md5Util.getFileMd5(apkFile);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        BBLog.i("MD5Checksum", apkCheckSum + "\n" + md5sum);
        // A missing hash or a mismatch deletes the file so the next attempt downloads it again,
        // rather than reusing it.
        if (md5sum == null || !md5sum.equals(apkCheckSum)) {
            apkFile.delete();
            APPUtil.showToast("下载失败，请重试");
            if (forced)
                AccountLogout.logout(context);
            return;
        }
        AppInfoUtils.installApk(context, apkName);
        //记录事件,升级完成
        UserEventHandler.addEvent(new UserEvent("server_update_complete"));
    }

    @Override
    public void onProgress(int progress, long totalSize) {
        BBLog.e("download", String.valueOf(progress));
        // After the first report, any progress of 0 is dropped, e.g. reports 0, 5, 0 show 0 and 5
        // only.
        if (progress == 0 && lastProgress != -1) {
            return;
        }
        setDownloading(true);
        // The notification is rebuilt only when the percentage changes.
        if (progress != lastProgress) {
            showProgressNotification(progress);
            lastProgress = progress;
        }

    }

    @Override
    public void onStart() {
        // Marks the download active before the first progress report.
        setDownloading(true);
    }


}
