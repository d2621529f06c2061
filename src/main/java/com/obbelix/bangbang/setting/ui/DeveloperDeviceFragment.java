/*
 * Developer page that shows the device key as returned by four CacheKeyStore readers: getCacheKey,
 * the stored key, the copy read from app files and the copy read from external storage. Each row
 * has a clear button. The top button clears the stored, files and external copies together, and
 * each of the others clears one copy. After any click all four values are read again, so the page
 * reflects what was just cleared.
 */
package com.obbelix.bangbang.setting.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.utils.CacheKeyStore;

/**
 * 设备Key
 * 展示各处缓存的设备Key，并可指定清除
 */
@SuppressLint("RtlHardcoded")
public class DeveloperDeviceFragment extends BaseTitleBarFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and filled by hideSoftInput.
     */
    private TextView deviceContent, soDeviceContent, appDeviceContent, extDeviceContent;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the four text views are already bound when hideSoftInput
        // writes to them.
        hideSoftInput();
    }

    /**
     * 刷新显示各处缓存的设备Key
     */
    private void hideSoftInput() {
        // Every source is read afresh on each call. Reading from app files needs the application
        // context; reading the external copy does not.
        deviceContent.setText(CacheKeyStore.getCacheKey());
        soDeviceContent.setText(CacheKeyStore.getStoredKey());
        appDeviceContent.setText(CacheKeyStore.readCacheKeyFromFiles(getApplicationContext()));
        extDeviceContent.setText(CacheKeyStore.readCacheKeyFromExternal());
    }


    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer,
                             Bundle aSavedInstanceState) {
        rootView = aLayoutInflater.inflate(R.layout.developer_device_fragment, null);
        initTitleBar();

        deviceContent = (TextView) rootView.findViewById(R.id.developer_device_content);
        soDeviceContent = (TextView) rootView.findViewById(R.id.developer_sodevice_content);
        appDeviceContent = (TextView) rootView.findViewById(R.id.developer_appdevice_content);
        extDeviceContent = (TextView) rootView.findViewById(R.id.developer_extdevice_content);

        rootView.findViewById(R.id.developer_device_opt).setOnClickListener(this);
        rootView.findViewById(R.id.developer_sodevice_opt).setOnClickListener(this);
        rootView.findViewById(R.id.developer_appdevice_opt).setOnClickListener(this);
        rootView.findViewById(R.id.developer_extdevice_opt).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.developer_device_opt:
                // The top button calls the same three clear methods as the other buttons combined;
                // no clear call here targets the value from getCacheKey.
                CacheKeyStore.clearStoredKey();
                CacheKeyStore.clearFilesCache(getApplicationContext());
                CacheKeyStore.clearExternalCache();
                break;
            case R.id.developer_sodevice_opt:
                CacheKeyStore.clearStoredKey();
                break;
            case R.id.developer_appdevice_opt:
                CacheKeyStore.clearFilesCache(getApplicationContext());
                break;
            case R.id.developer_extdevice_opt:
                CacheKeyStore.clearExternalCache();
                break;
        }
        // The refresh runs after every click, whichever id matched, so the texts show the state
        // right after clearing.
        hideSoftInput();
    }
}
