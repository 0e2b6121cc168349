/*
 * Runs submitted tasks one at a time, in submission order, on one shared thread created once for
 * the whole process. The Future from submit is dropped, so a task's exception is never rethrown.
 */
package com.sunmi.printerhelper.activity.cb.L3print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service = Executors.newSingleThreadExecutor();

    private ThreadPoolManager() {
    }


    public static ThreadPoolManager getInstance() {
        return manager;
    }


    public void executeTask(Runnable runnable) {
        service.submit(runnable);
    }
}
