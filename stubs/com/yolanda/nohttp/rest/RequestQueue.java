/*
 * Runs each added request's execute on a fixed pool of threadPoolSize threads, where tasks waiting
 * for a thread are ordered by the requests' compareTo. The requests list holds queued and running
 * requests so cancelBySign can reach them.
 */
package com.yolanda.nohttp.rest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): runs requests on a few worker threads,
 * waiting ones by priority, and hands their outcome to the main thread.
 */
public class RequestQueue {

    private final ThreadPoolExecutor executor;
    private final List<RestRequest<?>> requests = new ArrayList<RestRequest<?>>();

    public RequestQueue(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    public <T> void add(final int what, final RestRequest<T> request, final e<T> listener) {
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(new Task(request) {
            @Override
            public void run() {
                try {
                    request.execute(what, listener);
                } finally {
                    synchronized (requests) {
                        requests.remove(request);
                    }
                }
            }
        });
    }

    /** Cancels every waiting or running request whose cancel sign is sign. */
    public void cancelBySign(Object sign) {
        synchronized (requests) {
            for (RestRequest<?> request : requests) {
                if (sign != null && sign.equals(request.getCancelSign())) {
                    request.cancel();
                }
            }
        }
    }

    private abstract static class Task implements Runnable, Comparable<Task> {
        private final RestRequest<?> request;

        Task(RestRequest<?> request) {
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            return request.compareTo(other.request);
        }
    }
}
