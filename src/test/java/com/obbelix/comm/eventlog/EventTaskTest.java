/*
 * Checks the event log task against a temporary folder. Two lines are added and a snapshot is
 * made; the one file left must hold the common-arguments header, then the lines in order. After
 * release, adding a line must not create current.log again.
 */
package com.obbelix.comm.eventlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbelix.comm.eventlog.bi.UserEventContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EventTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void snapshotHoldsTheHeaderThenTheLinesInOrderAndReleaseStopsTheLog() throws Exception {
        final File dir = folder.getRoot();
        EventTask task = new EventTask(new UserEventContext() {
            public void logError(String tag, String msg) {
            }

            public void logInfo(String tag, String msg) {
            }

            // Runs posted work at once, so each file write has finished before the next assertion
            // reads the folder.
            public void postTask(Runnable r) {
                r.run();
            }

            public boolean isWiFiAvaliable() {
                return true;
            }

            public String getMobileNetwork() {
                return "wifi";
            }

            public String getCommonArguments() {
                return "{\"line_type\":\"common_args\"}";
            }

            public File getEventDataDir() {
                return dir;
            }
        }, false);
        // A new task is expected to hand out 1 as its first sequence number.
        assertEquals(1, task.nextSequenceNumber());
        task.addEventLine("a");
        task.addEventLine("b");
        task.makeSnapshot(false);

        String[] names = dir.list();
        // Only the snapshot may remain, so makeSnapshot must leave no working log behind.
        assertEquals(1, names.length);
        assertEquals(true, names[0].startsWith("snapshot_"));
        assertArrayEquals(new String[]{"{\"line_type\":\"common_args\"}", "a", "b"},
                Files.readAllLines(new File(dir, names[0]).toPath(), StandardCharsets.UTF_8).toArray());

        task.release();
        task.addEventLine("c");
        assertFalse(new File(dir, "current.log").exists());
    }
}
