/*
 * Runs the about screen, which links to the terms page, to app-store rating and to an update
 * check. checkUpgrade sends request "1000006" with an UpgradeListener. The package-level static
 * helpers let classes such as that listener reach the private install and browser paths.
 * installCachedOrDownload installs an APK already in the external download folder when its MD5
 * matches the given checksum. Otherwise it opens a progress dialog and starts a download, or opens
 * the URL in a browser when external storage is not mounted. A broadcast receiver for three
 * actions is registered in onCreate and unregistered in onDestroy.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.au.util.Md5Util;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.utils.AppStorage;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.Upgrade;
import com.obbelix.bangbang.utils.DownloadHandler;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.comm.AppInfoUtils;

import java.io.File;
import java.util.HashMap;

public class AboutActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Passed to AppStorage.getApkPath when downloading; nothing in this class changes it from 0.
     */
    int downloadType = 0;
    ProgressBar progressBar;
    TextView percentText;
    String downloadPath;

    private void checkUpgrade() {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl("1000006"), params,
                Upgrade.class, new UpgradeListener(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * 安装缓存或者新下载
     */
    private void installCachedOrDownload(int checkType, String downloadUrl,
                                         String checkSum) {
        // Without mounted external storage, neither the cached APK nor a download to storage is
        // tried; the URL is handed to a browser instead.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/download");
            File f = new File(dir + "/" + AppStorage.getApkFileName(checkType));
            if (f.exists()) {
                String localCheckSum = null;
                try {
                    // If hashing throws, the file is deleted and localCheckSum stays null, so the
                    // code falls through to a fresh download.
                    localCheckSum = Md5Util.getFileMd5(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    f.delete();
                }
                // A file whose hash does not match is kept as it is, and the download dialog
                // follows.
                if (localCheckSum != null && localCheckSum.equals(checkSum)) {
                    installApk(f);
                    return;
                }
            }
            showUpgradeDialog(downloadUrl);
        } else {
            openUrl(downloadUrl);
        }
    }

    // lets the helper classes of this package reach the private methods
    static void requestInstallOrDownload(AboutActivity activity, int checkType, String downloadUrl,
                                         String checkSum) {
        activity.installCachedOrDownload(checkType, downloadUrl, checkSum);
    }

    private void installApk(File f) {
        if (f.exists()) {
            AppInfoUtils.installApk(this, f);
        }
    }

    static void requestOpenUrl(AboutActivity activity, String url) {
        activity.openUrl(url);
    }

    private void openUrl(String s) {
        if (!s.contains("http://") && !s.contains("https://")) {
            s = "http://" + s;
        }
        Uri uri = Uri.parse(s);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * Back is disabled while the dialog is up and re-enabled by the cancel button or a dialog
     * cancel. The positive button does nothing, and the download starts as soon as the dialog is
     * shown.
     */
    private void showUpgradeDialog(String downloadUrl) {
        setBackEnabled(false);
        obbelixDialog = new ObbelixDialog(AboutActivity.this, "更新",
                R.layout.view_upgrade_progress, true);
        obbelixDialog.show();
        progressBar = (ProgressBar) obbelixDialog.findViewById(R.id.progressBar);
        percentText = (TextView) obbelixDialog.findViewById(R.id.percent);
        obbelixDialog.setNegativeText("取消");
        obbelixDialog.setAutoDismiss(false);
        obbelixDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obbelixDialog.dismiss();
                setBackEnabled(true);
            }
        });
        obbelixDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        obbelixDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setBackEnabled(true);
            }
        });
        startDownload(downloadUrl);
    }

    private void startDownload(String downloadUrl) {
        // Keeps the path returned by DownloadHandler.download for the APK at the location chosen
        // by downloadType.
        downloadPath = DownloadHandler.download(downloadUrl, AppStorage
                .getApkPath(downloadType), true);
    }

    /**
     * Package-visible so that classes outside this activity can install a finished download by
     * path; installApk does nothing if the file is missing.
     */
    final void installApkFromPath(String downloadPath) {
        File f = new File(downloadPath);
        installApk(f);
    }

    private BroadcastReceiver downloadReceiver = new AboutDownloadReceiver(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_about_item_term: {
                startActivity(new Intent(this, SettingTermActivity.class));
            }
            break;
            case R.id.skin_about_item_updateapp: {
                // ToastUtil.isFastClick gates the request so that rapid repeated taps do not send
                // several update checks.
                if (!ToastUtil.isFastClick()) {
                    checkUpgrade();
                }
            }
            break;
            case R.id.skin_about_item_score:
                ToastUtil.openMarket(this
                        .getApplicationContext(), getString(R.string.app_score_no_market));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The receiver is registered for these three action strings; the filter must keep matching
        // what the download code broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.thirdparty_share_switch");
        filter.addAction("com.obbelix.bangbang.broadcast.download.stoped");
        filter.addAction("com.obbelix.bangbang.broadcast.download.downloading");
        registerReceiver(downloadReceiver, filter);
        findViewById(R.id.skin_about_item_term).setOnClickListener(this);
        findViewById(R.id.skin_about_item_updateapp).setOnClickListener(this);
        findViewById(R.id.skin_about_item_score).setOnClickListener(this);
        ((TextView) findViewById(R.id.skin_about_version))
                .setText("示例公司" + "  " + "版本"
                        + ToastUtil.getVersionName(getApplicationContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadReceiver);
    }
}
