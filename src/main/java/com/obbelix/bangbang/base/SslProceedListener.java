/*
 * Dialog button handler that lets a WebView load continue past a certificate error by calling
 * proceed on the saved handler, then cancels confirmDialog.
 */
package com.obbelix.bangbang.base;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener{
	final SslErrorHandler handler;
	final BaseWebFragment fragment;
	SslProceedListener(BaseWebFragment fragment,SslErrorHandler handler) {
		this.fragment = fragment;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
				handler.proceed();
				fragment.confirmDialog.cancel();
	}
}
