package com.obbelix.comm.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbelix.comm.web.core.BaseHttpRequest;
import com.obbelix.comm.web.core.HttpCancel;
import com.yolanda.nohttp.rest.RequestQueue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's requests on a shared queue, and keeps the cookies of every HTTP answer of the
 * app (the default CookieHandler) across starts in the app's preferences.
 */
public class ObbelixWebLoader {

    private static RequestQueue requestQueue;
    private static CookieStore cookieStore;
    private static boolean debug;

    public static synchronized void initialize(Context context, boolean isDebug) {
        debug = isDebug;
        if (cookieStore == null) {
            cookieStore = new SavedCookieStore(context.getApplicationContext()
                    .getSharedPreferences("obbelix_http_cookies", Context.MODE_PRIVATE));
            CookieHandler.setDefault(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        }
        if (requestQueue == null) {
            requestQueue = new RequestQueue(3);
        }
    }

    /**
     * Queues the request; its listener hears the outcome on the main thread. The returned sign
     * cancels it.
     */
    public static <T> HttpCancel startHttpLoader(BaseHttpRequest<T> request) {
        HttpCancel sign = new HttpCancel();
        request.setCancelSign(sign);
        if (debug) {
            Log.d("obbelix_req", "request " + request.getUrl());
        }
        requestQueue.add(0, request, request.getResponseListener());
        return sign;
    }

    /** Cancels the request started with this sign: its listener hears nothing more. */
    public static void cancle(HttpCancel sign) {
        requestQueue.cancelBySign(sign);
    }

    /** The cookies kept that have not expired. */
    public static List<HttpCookie> getHttpCookies() {
        return cookieStore.getCookies();
    }

    /** True when there was a login but no cookie of it is left unexpired. */
    public static boolean hasHttpCookieExpired(boolean hasLoggedIn) {
        return hasLoggedIn && getHttpCookies().isEmpty();
    }

    /**
     * A cookie store that writes each cookie with a lifetime to preferences and reads them back
     * at the next start; session cookies live only as long as the process.
     */
    private static class SavedCookieStore implements CookieStore {

        private final CookieStore memory = new CookieManager().getCookieStore();
        private final Map<String, String> saved = new LinkedHashMap<String, String>();
        private final SharedPreferences prefs;

        SavedCookieStore(SharedPreferences prefs) {
            this.prefs = prefs;
            long now = System.currentTimeMillis();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String[] parts = String.valueOf(entry.getValue()).split("\t", -1);
                long expiresAt = Long.parseLong(parts[5]);
                if (expiresAt > now) {
                    HttpCookie cookie = new HttpCookie(parts[1], parts[2]);
                    cookie.setDomain(parts[3].length() == 0 ? null : parts[3]);
                    cookie.setPath(parts[4].length() == 0 ? null : parts[4]);
                    cookie.setMaxAge((expiresAt - now) / 1000);
                    memory.add(URI.create(parts[0]), cookie);
                    saved.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }

        private static String key(HttpCookie cookie) {
            return cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
        }

        @Override
        public synchronized void add(URI uri, HttpCookie cookie) {
            memory.add(uri, cookie);
            if (cookie.getMaxAge() > 0) {
                long expiresAt = System.currentTimeMillis() + cookie.getMaxAge() * 1000;
                saved.put(key(cookie), uri + "\t" + cookie.getName() + "\t" + cookie.getValue()
                        + "\t" + (cookie.getDomain() == null ? "" : cookie.getDomain()) + "\t"
                        + (cookie.getPath() == null ? "" : cookie.getPath()) + "\t" + expiresAt);
            } else {
                saved.remove(key(cookie));
            }
            save();
        }

        @Override
        public synchronized List<HttpCookie> get(URI uri) {
            return memory.get(uri);
        }

        @Override
        public synchronized List<HttpCookie> getCookies() {
            return memory.getCookies();
        }

        @Override
        public synchronized List<URI> getURIs() {
            return memory.getURIs();
        }

        @Override
        public synchronized boolean remove(URI uri, HttpCookie cookie) {
            saved.remove(key(cookie));
            save();
            return memory.remove(uri, cookie);
        }

        @Override
        public synchronized boolean removeAll() {
            saved.clear();
            save();
            return memory.removeAll();
        }

        private void save() {
            SharedPreferences.Editor editor = prefs.edit().clear();
            for (Map.Entry<String, String> entry : saved.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }
}
