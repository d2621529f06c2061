/*
 * Checks that a search picture whose upload fails is reported and recorded. A receiver on
 * LocalBroadcastManager catches the failure broadcast, and the task built by UploadTaskFactory is
 * added to UploadTaskManager. The test polls until the broadcast arrives, then reads the failure
 * from the intent and from the FeedDBHelper row stored under the task's id.
 */
package com.obbelix.bangbang.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.data.manager.UploadTaskManager;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.model.UploadImageTask;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class ImageUploadManagerTest {

    @Test
    public void searchPictureWhoseUploadFailsIsKeptAsFailedForTheHistory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous receiver hand the intent back to the test.
        final Intent[] failed = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed[0] = intent;
            }
        }, new IntentFilter("com.obbelix.bangbang.broadcast.feed_upload_faile"));
        File picture = new File(app.getCacheDir(), "q.jpg");
        // The content is not a real image; the failure is expected to come from the upload
        // address.
        FileUtils.writeByteArrayToFile(picture, new byte[]{1, 2, 3});
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("photoType", "100");
        // as the older publish page and the invoker's photo search queue a search picture
        UploadImageTask task = UploadTaskFactory.createTask(UploadTaskFactory.getUploadHost(), "10001",
                picture.getAbsolutePath(), ApiUrls.getUrl("1000033"), params);
        UploadTaskManager.getInstance().addTask(task);
        // Up to 50 rounds of a 20 ms real sleep for background work and 100 ms of main looper time
        // for posted broadcasts. If nothing arrives, failed[0] stays null and the assertion below
        // fails with a NullPointerException.
        for (int i = 0; i < 50 && failed[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // the search upload's address is a hidden key, so the request layer refuses it
        assertEquals(task.getTaskId(), failed[0].getStringExtra("upload_task_id"));
        assertEquals(app.getString(R.string.error_request_url_error), failed[0].getStringExtra("upload_error_msg"));
        FeedDetail feed = FeedDBHelper.getInstance().findByIgnoreUser(task.getTaskId());
        // Status -2 with the text 上传失败 is what the history shows for the failed picture.
        assertEquals("-2", feed.getStats());
        assertEquals("上传失败", feed.getStatsDsc());
    }
}
