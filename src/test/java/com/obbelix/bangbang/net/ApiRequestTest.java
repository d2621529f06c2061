/*
 * Sends ApiRequest calls through a real Volley queue to the local server and checks the parsed
 * model each returns. Each listener writes into a one-element array and the test polls the main
 * looper until it is filled, since the responses arrive there. One test posts form params and
 * reads back a config model; the other sends a field with a file and has the server echo both
 * back.
 */
package com.obbelix.bangbang.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.ConfigParamList;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * A fresh server per test, started before and stopped after.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void configParamsComeBackAsTheModel() throws Exception {
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<String, String>();
        // The keys param is a JSON array string, one key known to the server and one not.
        params.put("keys", "[\"custom_hot_line\",\"no_such_key\"]");
        // A one-element array lets the anonymous listener hand its result back.
        final ConfigParamList[] answer = new ConfigParamList[1];
        queue.add(new ApiRequest<ConfigParamList>(server.getBaseUrl() + "api/comm_10006", params,
                ConfigParamList.class, new Response.Listener<ConfigParamList>() {
                    @Override
                    public void onResponse(ConfigParamList response) {
                        answer[0] = response;
                    }
                }));
        // Up to 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        assertTrue(answer[0].isSuccess());
        assertEquals("010-12345678", answer[0].getKvList().get("custom_hot_line"));
        // Keys the server does not know are left out of the map rather than mapped to null.
        assertFalse(answer[0].getKvList().containsKey("no_such_key"));
    }
    @Test
    public void formWithAFileIsSentAsMultipart() throws Exception {
        // the server hands back what it read: a field and the file's bytes
        server.register("core_echo", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                answer.addProperty("msg", call.param("uid") + ":" + new String(call.file("file"), StandardCharsets.UTF_8));
                return answer;
            }
        });
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        // The file is written to the app's cache directory before the request reads it.
        FileUtils.writeStringToFile(picture, "picture bytes", StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "10001");
        final BBObject[] answer = new BBObject[1];
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        // The file part gives the field name, the file's path and its MIME type.
        queue.add(new ApiRequest<BBObject>(server.getBaseUrl() + "api/core_echo", params,
                new ApiRequest.FilePart("file", picture.getAbsolutePath(), "image/jpeg", null), BBObject.class,
                new Response.Listener<BBObject>() {
                    @Override
                    public void onResponse(BBObject response) {
                        answer[0] = response;
                    }
                }));
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both parts arrived: "10001" from the field and "picture bytes" from the file.
        assertEquals("10001:picture bytes", answer[0].getMsg());
    }
}
