/*
 * Checks which services the application starts, and that each one returns START_STICKY from
 * onStartCommand. The heartbeat test sets the push process name before it calls the application's
 * onCreate. The upload tests build an UploadImageTask, send it through RequestManager and read the
 * started intent from the application's queue. The process name is reset after every test, so
 * later tests run as the main process.
 */
package com.obbelix.bangbang.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.bangbang.net.RequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;

/** The background services, started where the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class ServicesTest {

    @After
    public void backToTheMainProcess() {
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void pushProcessStartsTheHeartbeatThatStaysRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's onCreate picks its services by process name; with the :push suffix,
        // the first service it starts is HeartBeatService.
        ShadowApplication.setProcessName(app.getPackageName() + ":push");
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartBeatService.class.getName(), started.getComponent().getClassName());
        HeartBeatService service = Robolectric.buildService(HeartBeatService.class, started).create().get();
        // START_STICKY asks the system to recreate the service after it is killed, which is what
        // keeps the heartbeat running.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }

    @Test
    public void pictureTaskHandedToTheRequestManagerReachesTheUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        ClientConfig.setBaseUrl("http://127.0.0.1:1/");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "10001");
        params.put("subject", "math");
        // as the camera's publish page hands on a picture with its subject
        UploadImageTask task = RequestManager.buildRequest(RequestManager.generateToken(), "10001",
                "/sdcard/q.jpg", ApiUrls.getUrl("1000035"), params);
        // sendRequest does not upload here: it starts UploadService with the task as its intent
        // extra.
        RequestManager.sendRequest(task);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        UploadImageTask handed = JsonParser.getInstance().fromJson(
                started.getStringExtra("com.obbelix.bangbang.upload.extra_upload"), UploadImageTask.class);
        assertEquals(task.getTaskId(), handed.getTaskId());
        assertEquals("math", handed.getParams().get("subject"));
        UploadService service = Robolectric.buildService(UploadService.class, started).create().get();
        // Built with the same intent, the service takes the task and returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }

    @Test
    public void photoTaskWithoutParamsIsSentToUpload() {
        Application app = RuntimeEnvironment.getApplication();
        ClientConfig.setBaseUrl("http://127.0.0.1:1/");
        // a picture task reported to the photo upload's address, handed on without params
        UploadImageTask task = RequestManager.buildRequest(RequestManager.generateToken(), "10001",
                "/sdcard/q.jpg", ApiUrls.buildUrl(""), null);
        // With null params the task still starts UploadService, and onStartCommand still returns
        // START_STICKY.
        RequestManager.sendRequest(task);
        Intent started = shadowOf(app).getNextStartedService();
        UploadService service = Robolectric.buildService(UploadService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }
}
