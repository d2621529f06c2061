/*
 * Shares content over Wi-Fi through a local ShareServer. It reads the network name ("uuid") and
 * password from the intent, starts the server and shows the name, password and the server's
 * address. If the name is missing the activity closes without creating a server. The server is
 * stopped in onDestroy.
 */
package com.obbelix.bangbang.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.obbelix.util.TaskRunner;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.ShareServer;

public class WifiShareActivity extends BaseActivity3 {

	/**
	 * WIFI id
	 */
	private String uuid;

	/**
	 * WIFI 密码
	 */
	private String wifiPassword;

	private ShareServer shareServer;

	private ShareServer.ServerListener serverListener = new ShareServerListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_share);
		uuid = getIntent().getStringExtra("uuid");
		wifiPassword = getIntent().getStringExtra("password");
		// With no uuid, shareServer stays null, and stopServer's null check covers that case.
		if (uuid == null) {
			finish();
		} else {
			// The server must exist before bindViews, because buildShareUrl reads its port.
			shareServer = new ShareServer(serverListener);
			startServer();
			bindViews();
		}
	}

	final String buildShareUrl() {
		String localIp = ShareServer.getLocalIp();
		if (localIp == null) {
			localIp = "192.168.43.1";
		}
		return "http://" + localIp + ":" + shareServer.getPort();
	}

	private void bindViews() {
		((TextView) findViewById(R.id.skin_wifi_text)).setText("让同学连接Wi-Fi: " + uuid);
		((TextView) findViewById(R.id.skin_wifi_name)).setText(uuid);
		((TextView) findViewById(R.id.skin_wifi_password)).setText("密码：" + wifiPassword);
		((TextView) findViewById(R.id.skin_url_name)).setText(buildShareUrl());
		// Runs after the text fields are filled; ShareUrlTask holds this activity.
		TaskRunner.runAsync(new ShareUrlTask(this));
	}

	private void startServer() {
		shareServer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopServer();
	}

	private void stopServer() {
		if (shareServer != null) {
			shareServer.stop();
		}
	}
}
