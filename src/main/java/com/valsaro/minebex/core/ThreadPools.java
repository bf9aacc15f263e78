/*
 * Hands out three lazily created, process-wide executors whose sizes follow the CPU count. Each
 * getter is synchronized, so only one pool of each kind is ever built.
 */
package com.valsaro.minebex.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/**
	 * Example with 4 CPUs: a core size of 5 and a maximum of 9 threads.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

	private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

	private static final int KEEP_ALIVE_SECONDS = 5;

	private static ThreadPoolExecutor commonPool;

	private static ThreadPoolExecutor primaryPool;

	private static ThreadPoolExecutor secondaryPool;

	/**
	 * 普通线程池
	 *
	 * @return {@link java.util.concurrent.ExecutorService}
	 */
	public static synchronized ExecutorService getCommonExecutor() {
		if (commonPool == null) {
			// Two core threads and an unbounded queue. Tasks beyond two running ones wait in the
			// queue instead of starting a third thread, because ThreadPoolExecutor adds threads
			// past the core size only when the queue is full.
			commonPool = new ThreadPoolExecutor(2, 3, KEEP_ALIVE_SECONDS,
					TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
			commonPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return commonPool;
	}

	/**
	 * 主线程池
	 *
	 * @return {@link java.util.concurrent.ExecutorService}
	 */
	public static synchronized ExecutorService getPrimaryExecutor() {
		if (primaryPool == null) {
			// Same shape with CPU-based sizes: with 4 CPUs, five tasks run at once and later ones
			// queue.
			primaryPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
					TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
		}
		return primaryPool;
	}

	/**
	 * 次线程池
	 *
	 * @return {@link java.util.concurrent.ExecutorService}
	 */
	public static synchronized ExecutorService getSecondaryExecutor() {
		if(secondaryPool == null){
			secondaryPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
					TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
		}
		return secondaryPool;
	}
}
