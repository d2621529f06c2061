package com.yolanda.nohttp;

import com.yolanda.nohttp.b.d;
import com.yolanda.nohttp.b.e;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): the entry point that makes download
 * requests and download queues.
 */
public class m {

    /**
     * A request that downloads url into fileFolder/fileName. isRange resumes a partial download
     * left from an earlier try; isDeleteOld downloads again even when the file is there.
     */
    public static e a(String url, RequestMethod method, String fileFolder, String fileName,
            boolean isRange, boolean isDeleteOld) {
        return new e(url, method, fileFolder, fileName, isRange, isDeleteOld);
    }

    /** A started download queue that runs threadPoolSize downloads at a time. */
    public static d b(int threadPoolSize) {
        d queue = new d(threadPoolSize);
        queue.a();
        return queue;
    }
}
