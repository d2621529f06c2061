package com.obbelix.bangbang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.comm.web.ObbelixWebLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Before each test's setup, while the application of the test before is still set, lets that
 * test's background work end (the app's pool and its request queue) and runs what it hands to
 * the main looper. Robolectric's setup runs the main looper before it sets the new application,
 * so a late post would run there, where the app's settings fail. Robolectric finds this class
 * through META-INF/services.
 */
public class PreviousTestWork implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (RuntimeEnvironment.application == null) {
            return;
        }
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ObbelixThreadPool.getExecutor();
            ThreadPoolExecutor requests = requestExecutor();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            for (int i = 0; i < 250; i++) {
                if (busy(pool) || busy(requests)) {
                    Thread.sleep(20);
                } else if (!main.isIdle()) {
                    main.idle();
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean busy(ThreadPoolExecutor executor) {
        return executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
    }

    /** The worker threads of the request queue that ObbelixWebLoader keeps, once it has one. */
    private static ThreadPoolExecutor requestExecutor() throws Exception {
        Field queueField = ObbelixWebLoader.class.getDeclaredField("requestQueue");
        queueField.setAccessible(true);
        Object queue = queueField.get(null);
        if (queue == null) {
            return null;
        }
        Field executorField = queue.getClass().getDeclaredField("executor");
        executorField.setAccessible(true);
        return (ThreadPoolExecutor) executorField.get(queue);
    }
}
