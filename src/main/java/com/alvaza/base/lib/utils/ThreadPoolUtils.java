/*
 * Runs background work on two fixed static thread pools and lets a task report its start, progress
 * and end on the Android main thread. The static initializer builds both pools from one shared
 * thread factory and one shared rejection handler, so thread names share a single counter across
 * both pools and any rejected task is only logged and dropped. execute feeds the smaller pool and
 * executeEx the larger one. ThreadPoolRunnable wraps onBackground so that main-thread callbacks
 * bracket it through a Handler bound to the main Looper.
 */
package com.alvaza.base.lib.utils;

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
	
	/**
	 * Applies only to threads above the core count, since core threads are not allowed to time out
	 * here.
	 */
	private static int keepAliveSeconds = 2;//闲置线程存活时间
	
	private static BlockingQueue<Runnable> primaryQueue = new ArrayBlockingQueue<Runnable>(100);//线程池所使用的缓冲队列 
	private static BlockingQueue<Runnable> secondaryQueue = new ArrayBlockingQueue<Runnable>(100);//备用线程池所使用的缓冲队列
	
    private static ThreadPoolExecutor executor;//常规线程池
    private static ThreadPoolExecutor executorEx;//扩展线程池
    
	private static final AtomicInteger threadCounter = new AtomicInteger();
	
	private static ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			// The counter starts at 0 and both pools use this factory, so names run "VE thread
			// pool-0", "-1", … across both pools without repeating.
			return new Thread(runnable, "VE thread pool-" + ThreadPoolUtils.getThreadCounter().getAndIncrement());
		}
	};
    private static RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Rejected tasks are logged and never run; the caller gets no exception.
            Log.e("rejectedExecution", "there are too many runnable waiting for it,"
                    + "current hashcode :" + executor.hashCode());
        }
    };
	
	static {
		// With no task finishing: tasks 1–4 start core threads, 5–104 wait in the queue of 100,
		// 105 starts the fifth and last thread, and 106 is rejected.
		executor = new ThreadPoolExecutor(4, 5, keepAliveSeconds, TimeUnit.SECONDS, primaryQueue, threadFactory, rejectHandler);
        // Same rule: 8 core threads, 100 queued, 4 extra threads, so the 113th concurrent task is
        // the first to be rejected.
        executorEx= new ThreadPoolExecutor(8, 12, keepAliveSeconds, TimeUnit.SECONDS, secondaryQueue, threadFactory, rejectHandler);
	}
	
	public static AtomicInteger getThreadCounter() {
		return threadCounter;
	}
	
	private ThreadPoolUtils() {
		
	}
    
	public static void execute(Runnable runnable){    	
    	executor.execute(runnable);
    }
	
	public static void executeEx(Runnable runnable) {
		executorEx.execute(runnable);
	}
    
    public static abstract class ThreadPoolRunnable implements Runnable {
    	private final int msgStart = 0;
        private final int msgEnd = 1;
        private final int msgProgress = 2;
        private boolean running = false;
        
        public abstract void onBackground();

        public void onStart() {
        }

        public void onEnd() {
        }
        
        public void onprogressUpdate(int progress) {
        }
        
        public final void publishProgress(int progress) {
            if (running) {
                // The int is boxed into msg.obj and turned back into an int through toString and
                // parseInt in handleMessage.
                Message msg = uiHandler.obtainMessage(msgProgress);
                msg.obj = progress;
                msg.sendToTarget();
            }
        }

        /**
         * Bound to the main Looper, so an instance can be created on any thread and its callbacks
         * still run on the main thread.
         */
        public Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == msgStart) {
                    onStart();
                } else if (msg.what == msgEnd) {
                    running = false;
                    onEnd();
                } else if (msg.what == msgProgress) {
                    onprogressUpdate(Integer.parseInt(msg.obj.toString()));
                }
                // Returning false lets the Handler's own handleMessage run afterwards, which does
                // nothing for this plain Handler.
                return false;
            }
        });

        @Override
        public void run() {
            // Set before the start message is queued, so progress published from onBackground is
            // sent and lands after onStart in the main queue.
            running = true;
            uiHandler.sendEmptyMessage(msgStart);
            onBackground();
            // Queued after all progress messages, so onEnd runs last; running is cleared only when
            // the main thread handles this message.
            uiHandler.sendEmptyMessage(msgEnd);
        }
    }
    
}
