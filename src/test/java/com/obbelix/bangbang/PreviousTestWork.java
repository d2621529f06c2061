package com.obbelix.bangbang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.comm.web.ObbelixWebLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Before each test's setup, while the application of the test before is still set, lets that
 * test's background work end (the app's pool, its request queue and its image loader) and runs
 * what it hands to the main looper, until the looper stays idle for a short pause. Robolectric's
 * setup runs the main looper before it sets the new application, so a late post would run there,
 * where the app's settings and text layout fail. Robolectric finds this class through
 * META-INF/services.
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
            ThreadPoolExecutor[] images = imageExecutors();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            boolean quiet = false;
            for (int i = 0; i < 250; i++) {
                if (busy(pool) || busy(requests) || busy(images)) {
                    Thread.sleep(20);
                    quiet = false;
                } else if (!main.isIdle()) {
                    main.idle();
                    quiet = false;
                } else if (!quiet) {
                    // What threads this plugin doesn't know still hand over comes in this pause,
                    // and runs on the next turn.
                    Thread.sleep(50);
                    quiet = true;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean busy(ThreadPoolExecutor... executors) {
        for (ThreadPoolExecutor executor : executors) {
            if (executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /** The threads of Universal Image Loader, behind ObbelixImageLoader, once it has them. */
    private static ThreadPoolExecutor[] imageExecutors() throws Exception {
        Object engine = field(ImageLoader.class, "engine").get(ImageLoader.getInstance());
        String[] names = {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"};
        ThreadPoolExecutor[] executors = new ThreadPoolExecutor[names.length];
        for (int i = 0; engine != null && i < names.length; i++) {
            Object executor = field(engine.getClass(), names[i]).get(engine);
            executors[i] = executor instanceof ThreadPoolExecutor ? (ThreadPoolExecutor) executor : null;
        }
        return executors;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The worker threads of the request queue that ObbelixWebLoader keeps, once it has one. */
    private static ThreadPoolExecutor requestExecutor() throws Exception {
        Object queue = field(ObbelixWebLoader.class, "requestQueue").get(null);
        return queue == null ? null : (ThreadPoolExecutor) field(queue.getClass(), "executor").get(queue);
    }
}
