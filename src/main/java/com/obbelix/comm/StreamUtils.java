/*
 * Closes a non-null stream and logs any IOException instead of throwing it, so a close in a
 * finally block never replaces the earlier exception.
 */
package com.obbelix.comm;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams without caring about failures.
 */
public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                BBLog.w("StreamUtils", e);
            }
        }
    }
}
