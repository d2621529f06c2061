/*
 * Dialog button handler for the fragment's confirm dialog: reloads when the WebView has history,
 * otherwise closes the page, then cancels confirmDialog, which must be set.
 */
package com.obbelix.bangbang.base;

import android.content.DialogInterface;

class ReloadOnClickListener implements DialogInterface.OnClickListener{

	final BaseWebFragment fragment;
	ReloadOnClickListener(BaseWebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.webView != null && fragment.webView.canGoBack()) {
					fragment.webView.reload();
		} else {
			fragment.popToBack();
		}
		fragment.confirmDialog.cancel();
	}
}
