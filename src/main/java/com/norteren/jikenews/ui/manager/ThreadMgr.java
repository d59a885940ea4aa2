/*
 * Holds one shared pool of five threads that is created on first use. getInstance is synchronized
 * so two callers cannot create two pools. exec, execute(Runnable) and submit all pass their work
 * to that pool.
 */
package com.norteren.jikenews.ui.manager;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadMgr {
	private ExecutorService service = null;
	/**
	 * Filled only by execute(Runnable, long).
	 */
	private HashSet<Long> threads = new HashSet<Long>();
	public static final int NUM_OF_THREADS = 5;
	private static  ThreadMgr mgr = null;
	private ThreadMgr(){
		service = Executors.newFixedThreadPool(NUM_OF_THREADS);
	}
	
	public synchronized static ThreadMgr getInstance(){
		if(null == mgr){
			mgr = new ThreadMgr();
		}
		return mgr;
	}
	
	/**
	 * Static shortcut that creates the pool on first use if needed.
	 */
	public static void exec(Runnable runnable){
		getInstance().execute(runnable);
	}

	public void execute(Runnable runnable){
		service.execute(runnable);
	}
	
	public void execute(Runnable runnable,long tid){
		//只记录不执行
		threads.add(tid);
	}
	
	/**
	 * The Future returned here gives back the callable's result, or the exception it threw.
	 */
	public Future<?> submit(Callable<?> callable){
		return service.submit(callable);
	}
}
