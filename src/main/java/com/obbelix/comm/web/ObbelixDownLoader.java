/*
 * Static entry point for file downloads. Each download call splits the target path into parent
 * directory and file name and builds a GET request from them. It tags the request with a fresh
 * HttpCancel and queues it, together with the listener, on one lazily created shared requestQueue.
 * The returned HttpCancel can later be passed to cancelBySign.
 */
package com.obbelix.comm.web;

import com.obbelix.comm.web.core.HttpCancel;
import com.obbelix.comm.web.core.ObbelixDownloadListener;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.b.d;
import com.yolanda.nohttp.b.e;
import com.yolanda.nohttp.m;

import java.io.File;

public class ObbelixDownLoader {
	private static d requestQueue;

	/**
	 * Double-checked creation under the class lock, so concurrent first callers end up sharing a
	 * single requestQueue.
	 */
	private static d getRequestQueue() {
		if (requestQueue == null) {
			synchronized (ObbelixDownLoader.class) {
				if (requestQueue == null) {
					requestQueue = m.b(2);
				}
			}
		}
		return requestQueue;
	}

	public static void cancelAll() {
		getRequestQueue().c();
	}

	public static void cancelBySign(HttpCancel mHttpCancel) {
		getRequestQueue().a(mHttpCancel);
	}

	public static HttpCancel download(String url, String path, ObbelixDownloadListener listener) {
		// Defaults isCache to true.
		return download(url, path, true, listener);
	}

	public static HttpCancel download(String url, String path, boolean isCache,
			ObbelixDownloadListener listener) {
		File file = new File(path);
		// The path is split via File, so a bare file name with no directory gives a null parent
		// argument here.
		e request = m.a(url, RequestMethod.GET, file.getParent(), file.getName(), isCache, true);
		HttpCancel mHttpCancel = new HttpCancel();
		// This is the same object returned to the caller, so the caller's handle and the request's
		// sign match for cancelBySign.
		request.setCancelSign(mHttpCancel);
		if (listener != null) {
			listener.setUrl(url);
		}
		getRequestQueue().a(0,request, listener);
		return mHttpCancel;
	}

	public static void startAll() {
		getRequestQueue().a();
	}
}
