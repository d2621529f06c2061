/*
 * Scan page built around one button. While scanType is 0 the button opens CaptureActivity for a
 * result. Otherwise it sends the stored scan result to the verify endpoint. A returned capture is
 * read from the "msg" extra, kept in scanResult and submitted straight away. The server replies
 * are handled by ScanSubmitListener and ScanVerifyListener.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.zxing.CaptureActivity;

import java.util.HashMap;

/**
 * 扫码页面
 *
 */
public class CompContriFragment extends CompBaseFragment implements View.OnClickListener {

    /**
     * 扫码button
     */
    TextView scanButton;

    /**
     * 扫码提示文字
     */
    TextView scanHintText;

    /**
     * 扫描状态，0-未扫描
     */
    int scanType;

    /**
     * 扫描结果
     */
    private String scanResult;

    /**
     * 未扫描时打开扫码界面，否则验证扫描结果
     *
     * @param scanType
     * @param scanResult
     */
    private void startScan(final int scanType, String scanResult) {
        // A scanType of 0 means nothing has been scanned yet, so the camera capture screen is
        // opened with request code 100.
        if (scanType == 0) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, 100);
        } else {
            // Any other state re-verifies the last result; when no result has been stored yet, the
            // click does nothing.
            if (scanResult != null) {
                verifyScanCode(scanResult);
            }
        }

    }

    /**
     * 向服务器提交扫描结果
     *
     * @param query
     */
    private void submitScanCode(String query) {
        // Sends the scanned text as the "uuid" parameter; the reply goes to ScanSubmitListener.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", query);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("scan_10003"), params, BBObject.class,
                new ScanSubmitListener(this));
        RequestManager.getInstance(getPageContext()).add(request);
    }

    /**
     * 向服务器验证扫描结果
     *
     * @param query
     */
    private void verifyScanCode(String query) {
        // Uses the same "uuid" parameter as the submit call but a different endpoint, with the
        // reply going to ScanVerifyListener.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", query);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("scan_10004"), params, BBObject.class,
                new ScanVerifyListener(this));
        RequestManager.getInstance(getPageContext()).add(request);
    }

    @Override
    protected void onThumbUploaded(String url) {


    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 from the capture screen is handled; other codes are ignored.
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The result is stored before it is submitted, so a later click in a
                        // non-zero scan state can verify the same value.
                        scanResult = bundle.getString("msg");
                        submitScanCode(scanResult);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_start_scan_btn:
                startScan(scanType, scanResult);
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_contributions, null);
        initTitleBar();
        // The scan button is a TextView acting as a button; its click goes to onClick and then
        // startScan.
        scanButton = (TextView) rootView.findViewById(R.id.comp_start_scan_btn);
        scanButton.setOnClickListener(this);
        scanHintText = (TextView) rootView.findViewById(R.id.comp_start_scan_text01);
        return rootView;
    }
}
