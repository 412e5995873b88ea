/*
 * Runs work off the caller's thread in three ways: a five-thread pool for immediate tasks, a
 * two-thread scheduler for delayed tasks, and a handler on the main looper for UI-thread posts.
 * Each backing object is created by its synchronized ensure method on first use and then kept.
 */
package com.zendarel.ta.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {
	
	private static ExecutorService executorService = null;
	private static ScheduledThreadPoolExecutor scheduledExecutor = null;
	private static Handler mainHandler = null;
	
	public static void execute(Runnable runnable) {
		ensureExecutor();
		executorService.execute(runnable);
	}
	
	/**
	 * The delay is in milliseconds, and the returned future can cancel the task before it runs.
	 */
	public static ScheduledFuture<?> schedule(long delay, Runnable runnable) {
		ensureScheduler();
		return scheduledExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
	}
	
	public static void postDelayed(long delay, Runnable runnable) {
		ensureMainHandler();
		mainHandler.postDelayed(runnable, delay);
	}
	/**
	 * Removes only the pending posts of this same Runnable instance from the main handler.
	 */
	public static void removeCallbacks(Runnable runnable) {
		ensureMainHandler();
		mainHandler.removeCallbacks(runnable);
	}
	public static void post(Runnable runnable){
		ensureMainHandler();
		mainHandler.post(runnable);
	}

	
	private synchronized static void ensureMainHandler(){
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}
	
	private synchronized static void ensureExecutor() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(5);
		}
	}
	
	private synchronized static void ensureScheduler() {
		if (scheduledExecutor == null) {
			scheduledExecutor = new ScheduledThreadPoolExecutor(2);
		}
	}

}
