package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had (stubs/server). A JDK HttpServer on
 * 127.0.0.1 answers the API codes the app calls at "api/<code>" on its base URL (and the few
 * paths it calls beside them, registered as the path itself), in the JSON shape of the app's
 * models, from in-memory state seeded from data/<Part>.json.
 *
 * Each part adds its codes in its own file, server/handlers/<Part>Handlers.java, with a
 * "public static void register(StubServer server)" that calls server.register(code, handler);
 * parts are looked up by the names in PARTS. Start it in-process with StubServer.start(), or on
 * its own with main (optional port argument), which prints the base URL.
 */
public class StubServer {

    public static final String[] PARTS = {"Core", "Home", "User", "Camera", "Feed", "Comp",
            "Exercise", "Live", "Pay", "Act", "Setting", "Holiday", "Kefu", "Share"};
    static final String SESSION_COOKIE = "session";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern FIELD_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final JsonObject data = new JsonObject();

    private StubServer(int port) throws Exception {
        for (String part : PARTS) {
            InputStream seed = StubServer.class.getResourceAsStream("data/" + part + ".json");
            if (seed != null) {
                merge(JsonParser.parseReader(new InputStreamReader(seed, UTF_8)).getAsJsonObject());
                seed.close();
            }
            try {
                Class<?> partHandlers = Class.forName("server.handlers." + part + "Handlers");
                Method register = partHandlers.getMethod("register", StubServer.class);
                register.invoke(null, this);
            } catch (ClassNotFoundException noHandlers) {
                // this part serves no codes yet
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws Exception {
        return new StubServer(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }

    /** The base URL the app takes (ObbelixSetting.saveHttpDNSServer), ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void register(String code, Handler handler) {
        handlers.put(code, handler);
    }

    /** The in-memory state, which tests read to see what a job stored. */
    public JsonObject data() {
        return data;
    }

    Map<String, String> sessions() {
        return sessions;
    }

    /** Adds a part's seed: arrays and objects under a key already there are joined. */
    private void merge(JsonObject seed) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            JsonElement old = data.get(entry.getKey());
            if (old != null && old.isJsonArray() && entry.getValue().isJsonArray()) {
                old.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
            } else if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> member : entry.getValue().getAsJsonObject().entrySet()) {
                    old.getAsJsonObject().add(member.getKey(), member.getValue());
                }
            } else {
                data.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        String setCookie = null;
        String type = "application/json; charset=UTF-8";
        byte[] body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = null;
            // a code under "api/", or one of the few paths the app calls beside them
            synchronized (this) {
                handler = handlers.get(path.startsWith("/api/") ? path.substring("/api/".length()) : path.substring(1));
            }
            if (handler == null) {
                status = 404;
                answer = Answers.fail(404, "no api at " + path);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                readBody(exchange, params, files);
                Call call = new Call(this, params, files, sessionOf(exchange));
                synchronized (this) {
                    answer = handler.handle(call);
                }
                setCookie = call.setCookie();
                if (call.body() != null) {
                    type = call.bodyType();
                    body = call.body();
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = Answers.fail(500, String.valueOf(e));
        }
        if (body == null) {
            body = answer.toString().getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String sessionOf(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                        return pair[1].replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> params)
            throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"),
                    parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
    }

    private static void readBody(HttpExchange exchange, Map<String, String> params,
            Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(bytes.toByteArray(), UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(bytes.toByteArray(), "--" + type.substring(type.indexOf("boundary=") + 9),
                    params, files);
        }
    }

    /** Splits a multipart body at its boundary into fields and (named by "filename") files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> files) {
        String text = new String(body, Charset.forName("ISO-8859-1"));
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int partStart = start + boundary.length() + 2;
            int next = text.indexOf(boundary, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart, next - 2);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headerEnd);
            Matcher name = FIELD_NAME.matcher(headers);
            name.find();
            byte[] content = part.substring(headerEnd + 4).getBytes(Charset.forName("ISO-8859-1"));
            if (headers.contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                params.put(name.group(1), new String(content, UTF_8));
            }
            start = next;
        }
    }
}
