package com.yolanda.nohttp.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): a download queue that runs a few
 * downloads at a time on worker threads.
 */
public class d {

    private final int threadPoolSize;
    private final List<e> requests = new ArrayList<e>();
    private ExecutorService executor;

    public d(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /** Starts the queue's workers, if they aren't running. */
    public synchronized void a() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(threadPoolSize);
        }
    }

    /** Queues the download; listener hears how it goes. */
    public void a(final int what, final e request, final DownloadListener listener) {
        synchronized (requests) {
            requests.add(request);
        }
        ExecutorService workers;
        synchronized (this) {
            workers = executor;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (request.isCanceled()) {
                        e.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancel(what);
                            }
                        });
                    } else {
                        request.download(what, listener);
                    }
                } finally {
                    synchronized (requests) {
                        requests.remove(request);
                    }
                }
            }
        });
    }

    /** Cancels the queued or running downloads whose cancel sign is sign. */
    public void a(Object sign) {
        synchronized (requests) {
            for (e request : requests) {
                if (sign != null && sign.equals(request.getCancelSign())) {
                    request.cancel();
                }
            }
        }
    }

    /** Cancels every queued or running download. */
    public void c() {
        synchronized (requests) {
            for (e request : requests) {
                request.cancel();
            }
        }
    }
}
