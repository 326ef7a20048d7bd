/*
 * Counts the tasks running in this pool and, once a finishing task leaves none running and nothing
 * queued, posts one call to every registered listener onto the main thread. beforeExecute and
 * afterExecute run on the worker thread around each task and move the shared counter up and down.
 * The listeners therefore run on the main looper, after the pool has gone idle.
 */
package com.lzy.okhttpserver.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool that tells its listeners, on the main thread, when the last running task ends
 * and nothing is queued.
 */
public class ExecutorWithListener extends ThreadPoolExecutor {
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<OnAllTaskEndListener> allTaskEndListeners = new ArrayList<>();
    /**
     * Atomic because several worker threads change it at once. It is raised just before a task
     * runs and lowered just after it ends, so it never counts queued tasks.
     */
    private final AtomicInteger runningCount = new AtomicInteger();

    public ExecutorWithListener(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        allTaskEndListeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        allTaskEndListeners.remove(listener);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        runningCount.incrementAndGet();
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        //the ending task is no longer counted once decremented
        if (runningCount.decrementAndGet() == 0 && getQueue().isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the posted runnable runs on the main thread, not when
                    // the task ended.
                    for (OnAllTaskEndListener listener : allTaskEndListeners) {
                        listener.onAllTaskEnd();
                    }
                }
            });
        }
    }
}
