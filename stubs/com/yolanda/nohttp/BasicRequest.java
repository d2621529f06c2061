package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): what every request has (URL, method,
 * params, files, priority, cancel sign) and the real HTTP exchange through HttpURLConnection.
 * GET sends the params in the query, POST as a form, or as multipart/form-data with files.
 * Cookies go through the JVM's default CookieHandler, as with any HttpURLConnection.
 */
public abstract class BasicRequest implements Comparable<BasicRequest> {

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final String BOUNDARY = "----NoHttpFormBoundary7d4a1c";
    private static Handler mainHandler;

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final long sequence = SEQUENCE.incrementAndGet();
    private Priority priority = Priority.DEFAULT;
    private Object cancelSign;
    private volatile boolean canceled;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Runs the callback on the main thread. */
    public static void post(Runnable callback) {
        synchronized (BasicRequest.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(callback);
    }

    public String getUrl() {
        return url;
    }

    public void add(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void addFile(String key, File file) {
        files.put(key, file);
    }

    protected void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected boolean hasFiles() {
        return !files.isEmpty();
    }

    /** Waiting requests run by priority, then in the order they were made. */
    @Override
    public int compareTo(BasicRequest other) {
        int byPriority = priority.compareTo(other.priority);
        if (byPriority != 0) {
            return byPriority;
        }
        return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
    }

    /** Throws FileNotFoundException for the first file of the request that can't be read. */
    protected void checkFiles() throws FileNotFoundException {
        for (File file : files.values()) {
            if (file == null || !file.isFile() || !file.canRead()) {
                throw new FileNotFoundException(String.valueOf(file));
            }
        }
    }

    /** Told the percentage of file bytes sent while a multipart body is written. */
    protected void onUploadProgress(int progress) {
    }

    /**
     * Sends the request and returns the connection with a successful (below 400) status. The
     * caller reads the body and disconnects.
     */
    protected HttpURLConnection connect() throws Exception {
        if (url == null) {
            throw new MalformedURLException("no url");
        }
        String query = encodeParams();
        String target = url;
        if (method == RequestMethod.GET && query.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        URL address = new URL(target);
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod(method.name());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (method == RequestMethod.POST) {
            connection.setDoOutput(true);
            if (files.isEmpty()) {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else {
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + BOUNDARY);
                connection.setChunkedStreamingMode(8192);
                writeMultipart(connection.getOutputStream());
            }
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            InputStream error = connection.getErrorStream();
            String message = error == null ? "" : new String(readAll(error), "UTF-8");
            connection.disconnect();
            throw new ServerError("HTTP " + code + " " + message, null);
        }
        return connection;
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private void writeMultipart(OutputStream out) throws IOException {
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
        }
        long total = 0;
        for (File file : files.values()) {
            total += file.length();
        }
        long sent = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + entry.getKey() + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sent += count;
                    int progress = total == 0 ? 100 : (int) (sent * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        onUploadProgress(progress);
                    }
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    /** The NoHttp error type for an exception of the exchange. */
    protected static Exception toError(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return new TimeoutError(e.getMessage(), e);
        } else if (e instanceof UnknownHostException) {
            return new UnKnownHostError(e.getMessage(), e);
        } else if (e instanceof MalformedURLException || e instanceof IllegalArgumentException
                || e instanceof java.net.URISyntaxException) {
            return new URLError(e.getMessage(), e);
        } else if (e instanceof IOException && !(e instanceof java.net.ProtocolException)) {
            return new NetworkError(e.getMessage(), e);
        }
        return e;
    }
}
