package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in server (stubs/server): one request to a handler, with its params (query,
 * form or multipart fields), its uploaded files and the user of its session cookie.
 */
public class Call {

    private final StubServer server;
    private final Map<String, String> params;
    private final Map<String, byte[]> files;
    private String session;
    private String userId;
    private String setCookie;
    private String bodyType;
    private byte[] body;

    Call(StubServer server, Map<String, String> params, Map<String, byte[]> files, String session) {
        this.server = server;
        this.params = params;
        this.files = files;
        this.session = session;
        this.userId = session == null ? null : server.sessions().get(session);
    }

    /** The server's in-memory state, seeded from data/<Part>.json. */
    public JsonObject data() {
        return server.data();
    }

    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int defaultValue) {
        String value = params.get(name);
        return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
    }

    /** The bytes of the uploaded file sent under name, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** The id of the user whose session sent this call, or null. */
    public String userId() {
        return userId;
    }

    /** Starts a session for the user; the answer sets its cookie (kept 30 days). */
    public void login(String user) {
        session = UUID.randomUUID().toString();
        server.sessions().put(session, user);
        userId = user;
        setCookie = StubServer.SESSION_COOKIE + "=" + session + "; Max-Age=2592000; Path=/";
    }

    /** Ends the session of this call; the answer clears its cookie. */
    public void logout() {
        if (session != null) {
            server.sessions().remove(session);
        }
        session = null;
        userId = null;
        setCookie = StubServer.SESSION_COOKIE + "=; Max-Age=0; Path=/";
    }

    String setCookie() {
        return setCookie;
    }

    /** Answers with these bytes of the content type instead of the handler's JSON, which is then null. */
    public JsonObject reply(String type, byte[] bytes) {
        bodyType = type;
        body = bytes;
        return null;
    }

    String bodyType() {
        return bodyType;
    }

    byte[] body() {
        return body;
    }
}
