package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.task.ExecutorWithListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs at most three downloads at a time; the others wait in the queue.
 */
public class DownloadThreadPool {
    private static final int POOL_SIZE = 3;
    private ExecutorWithListener executor = new ExecutorWithListener(POOL_SIZE, POOL_SIZE, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public ExecutorWithListener getExecutor() {
        return executor;
    }
}
