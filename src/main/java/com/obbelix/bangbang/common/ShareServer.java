package com.obbelix.bangbang.common;

import com.obbelix.comm.ObbelixApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/**
 * A small web server on this device that hands the installed app to classmates on the same
 * Wi-Fi: "/" is a page with a download link, "/bangbang.apk" is the app's own package.
 */
public class ShareServer {

    /** Hears what happens to the server; called on the server's thread. */
    public interface ServerListener {
        /** A classmate at this address has started downloading the app. */
        void onDownload(String clientAddress);

        /** The server couldn't start, or stopped on an error. */
        void onError(IOException e);
    }

    private static final String APK_PATH = "/bangbang.apk";

    private final ServerListener listener;
    private ServerSocket serverSocket;

    public ShareServer(ServerListener listener) {
        this.listener = listener;
    }

    /** Opens the server on a free port and answers requests on a thread of its own. */
    public void start() {
        try {
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        new Thread("ShareServer") {
            @Override
            public void run() {
                ServerSocket socket = serverSocket;
                while (socket != null && !socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread("ShareServer-client") {
                            @Override
                            public void run() {
                                try {
                                    serve(client);
                                } catch (IOException e) {
                                    listener.onError(e);
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            listener.onError(e);
                        }
                    }
                }
            }
        }.start();
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }

    /** The port the server listens on, or -1 when it isn't running. */
    public int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : -1;
    }

    /** The device's IPv4 address on its local network (e.g. its hotspot), or null. */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interfaces to read
        }
        return null;
    }

    private void serve(Socket client) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            OutputStream out = client.getOutputStream();
            if (parts.length > 1 && APK_PATH.equals(parts[1])) {
                listener.onDownload(client.getInetAddress().getHostAddress());
                File apk = new File(ObbelixApplication.getInstance().getPackageCodePath());
                writeHead(out, "200 OK", "application/vnd.android.package-archive", apk.length());
                InputStream in = new FileInputStream(apk);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else if (parts.length > 1 && "/".equals(parts[1])) {
                byte[] page = ("<html><head><meta charset=\"utf-8\"><title>下载应用</title></head><body>"
                        + "<a href=\"" + APK_PATH + "\">点击下载应用</a></body></html>").getBytes("UTF-8");
                writeHead(out, "200 OK", "text/html; charset=utf-8", page.length);
                out.write(page);
            } else {
                writeHead(out, "404 Not Found", "text/plain", 0);
            }
            out.flush();
        } finally {
            client.close();
        }
    }

    private static void writeHead(OutputStream out, String status, String type, long length) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
    }
}
