/*
 * Checks plugin class loading under Robolectric. Three requests are made for plugin p_test, and
 * one observer is unregistered before the main looper runs; Recorder traces each observer's
 * callbacks as text. The plugin must count as loaded only after the looper idles. The found class
 * and the missing class must each give start, then 100, then success or failure, and the
 * unregistered observer must hear nothing. A separate test expects a context lookup for a plugin
 * that is not loaded to throw.
 */
package com.obbelix.pluginbase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbelix.pluginbase.PluginLoadClassObserver;
import com.obbelix.pluginbase.exception.PluginNotFindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    static class Recorder implements PluginLoadClassObserver {
        /**
         * Callbacks append in arrival order, so a string such as "start 100 failed" fixes both
         * which callbacks came and their order.
         */
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onLoadStart() {
            calls.append("start ");
        }

        @Override
        public void onLoadProgress(int progress) {
            calls.append(progress).append(' ');
        }

        @Override
        public void onLoadClassSuccess(Class<?> clazz) {
            calls.append(clazz.getSimpleName());
        }

        @Override
        public void onLoadFailed(String error) {
            calls.append("failed");
        }
    }

    @Test(expected = PluginNotFindException.class)
    public void pluginThatIsNotLoadedIsNotFound() throws PluginNotFindException {
        PluginManager.getPluginContext("p_none");
    }

    @Test
    public void loadsPluginClassesForTheObserversStillRegistered() throws PluginNotFindException {
        Recorder loaded = new Recorder();
        Recorder missing = new Recorder();
        Recorder gone = new Recorder();
        PluginManager.getPluginClass(RuntimeEnvironment.getApplication(), "p_test", PluginManagerTest.class.getName(), loaded);
        PluginManager.getPluginClass(RuntimeEnvironment.getApplication(), "p_test", "com.example.NoSuchPage", missing);
        PluginManager.getPluginClass(RuntimeEnvironment.getApplication(), "p_test", PluginManagerTest.class.getName(), gone);
        PluginManager.unregisterPluginLoadClassObserve(gone);
        // Nothing is loaded until the looper is idled, so the unregister above comes before any
        // callback is sent.
        assertFalse(PluginManager.isPluginLoad("p_test"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("start 100 PluginManagerTest", loaded.calls.toString());
        assertEquals("start 100 failed", missing.calls.toString());
        assertEquals("", gone.calls.toString());
        assertTrue(PluginManager.isPluginLoad("p_test"));
        // The plugin keeps its files in its own folder.
        File files = PluginManager.getPluginContext("p_test").getFilesDir();
        assertTrue(files.isDirectory());
        assertEquals("p_test", files.getParentFile().getName());
        // and its databases there too, apart from another plugin's database of the same name
        File database = PluginManager.getPluginContext("p_test").getDatabasePath("notes.db");
        // Two levels up, because the database file sits in a folder of its own inside the plugin's
        // folder.
        assertEquals("p_test", database.getParentFile().getParentFile().getName());
    }
}
