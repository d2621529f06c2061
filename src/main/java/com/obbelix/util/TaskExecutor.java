package com.obbelix.util;

/**
 * TaskRunner's background work under the name the main activity uses.
 */
public class TaskExecutor {

    public static void execute(Runnable task) {
        TaskRunner.execute(task);
    }
}
