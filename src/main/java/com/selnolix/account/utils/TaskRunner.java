package com.selnolix.account.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs a BackgroundTask on a shared cached thread pool and delivers its result on the main looper.
 */
public class TaskRunner {
    private final String logTag = TaskRunner.class.getSimpleName();

    private final ExecutorService executor;
    private final Handler mainHandler;

    private static TaskRunner instance;

    private TaskRunner() {
        this(null);
    }

    private TaskRunner(ExecutorService executorService) {
        if (executorService == null) {
            this.executor = Executors.newCachedThreadPool();
        } else {
            this.executor = executorService;
        }
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskRunner getInstance() {
        if (instance == null) {
            synchronized (TaskRunner.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        return instance;
    }

    /**
     * doInBackground runs on a pool thread, and onResult is then posted to the main thread. The
     * returned future yields the same result.
     */
    public <T> FutureTask<T> execute(final BackgroundTask<T> task) {
        Callable<T> callable = new Callable<T>() {
            @Override
            public T call() {
                T result = task.doInBackground();
                return postResult(task, result);
            }
        };

        FutureTask<T> future = new FutureTask<T>(callable) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException | CancellationException e) {
                    TraceLog.logErrorTagged(logTag, e.getMessage());
                    task.onInterrupted();
                    TaskRunner.this.postCancelled(task);
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    TraceLog.logErrorTagged(logTag, e.getMessage());
                    e.printStackTrace();
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                }
            }
        };
        executor.execute(future);
        return future;
    }

    /**
     * Returns the result unchanged, so the future's get() sees it while onResult waits in the main
     * queue.
     */
    private <T> T postResult(final BackgroundTask<T> task, final T result) {
       mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onResult(result);
            }
        });
        return result;
    }

    private <T> void postCancelled(final BackgroundTask<T> task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onCancelled();
            }
        });
    }

    public static abstract class BackgroundTask<T> {
        /**
         * Do your background work here
         */
        protected abstract T doInBackground();

        /**
         * This will be run in the UI thread and will receive the result of the background task
         */
        protected abstract void onResult(T t);

        /**
         * This will be run in the UI thread and will be called when this task was cancelled
         */
        protected void onCancelled()  { }

        /**
         * This will be called when this task was interrupted or cancelled
         */
        protected void onInterrupted() { }
    }
}
