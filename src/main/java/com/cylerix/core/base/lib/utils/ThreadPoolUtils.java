/*
 * Builds three shared executors once, in a static initializer, and exposes them through small
 * execute methods, with execute as an alias for the light pool. All pools share one thread
 * factory, so thread names are numbered across pools. They also share one rejection handler that
 * only logs, so a rejected task is dropped without running. ThreadPoolRunnable wraps a background
 * job with callbacks delivered on the main thread.
 */
package com.cylerix.core.base.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {
    public static ThreadPoolExecutor lightPool;
    public static ThreadPoolExecutor heavyPool;
    public static ThreadFactory threadFactory;
    public static int keepAliveSeconds = 2;
    public static final AtomicInteger threadNumber = new AtomicInteger();
    /**
     * Capacity 100: a pool grows past its core size only once its queue is full, and it rejects
     * once it is at maximum size with a full queue.
     */
    public static BlockingQueue<Runnable> ioQueue = new ArrayBlockingQueue<>(100);
    public static BlockingQueue<Runnable> smallQueue = new ArrayBlockingQueue<>(100);
    public static BlockingQueue<Runnable> largeQueue = new ArrayBlockingQueue<>(100);
    public static ThreadPoolExecutor backgroundPool;
    private ThreadPoolUtils(){}

    static {
        // The counter starts at 0, so the first thread is named "VE thread pool-0".
        threadFactory = r -> new Thread(r,"VE thread pool-" + threadNumber.getAndIncrement());
        RejectedExecutionHandler handler = (r, executor) -> Log.e("rejectedExecution", "there are too many runnable waiting for it,current hashcode :" + executor.hashCode());
        lightPool = new ThreadPoolExecutor(4, 5, keepAliveSeconds, TimeUnit.SECONDS, smallQueue, threadFactory, handler);
        heavyPool = new ThreadPoolExecutor(8, 12, keepAliveSeconds, TimeUnit.SECONDS, ioQueue, threadFactory, handler);
        backgroundPool = new ThreadPoolExecutor(1, 3, keepAliveSeconds, TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), threadFactory, handler);
        ThreadPoolExecutor videoPool = new ThreadPoolExecutor(1, 40, keepAliveSeconds, TimeUnit.SECONDS, largeQueue, threadFactory, handler);
    }

    public static void executeLight(Runnable runnable){
        lightPool.execute(runnable);
    }

    public static void execute(Runnable runnable){
        executeLight(runnable);
    }

    public static void executeHeavy(Runnable runnable){
        heavyPool.execute(runnable);
    }

    public static void executeBackground(Runnable runnable){
        backgroundPool.execute(runnable);
    }


    public static abstract class ThreadPoolRunnable implements Runnable {
        public abstract void doInBackground();

        public void onProgressUpdate(int progress){

        }

        public void onPreExecute(){

        }

        public void onPostExecute(){

        }

        /**
         * Bound to the main looper, so the callbacks run on the UI thread whichever thread builds
         * the runnable. A message with what 2 must carry an obj whose string parses as an int, or
         * parseInt throws on the main thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper(), msg -> ThreadPoolRunnable.this.dispatchMessage(msg));
        private boolean dispatchMessage(Message mag){
            switch (mag.what){
                case 0: onPreExecute(); return false;
                case 1: onPostExecute(); return false;
                case 2: onProgressUpdate(Integer.parseInt(mag.obj.toString())); return false;
            }
            return false;
        }

        @Override
        public void run() {
            // Messages are only queued, so doInBackground does not wait for onPreExecute, and the
            // two may overlap.
            handler.sendEmptyMessage(0);
            doInBackground();
            handler.sendEmptyMessage(1);
        }
    }
}
