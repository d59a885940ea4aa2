/*
 * Base of the news tasks of both generations: execute runs onPreExecute on the calling thread,
 * doInBackground on a ThreadMgr worker, then onPostExecute with its result on the main thread.
 * cancel stops a task that has not finished and calls onCancelled on the main thread instead.
 */
package com.norteren.jikenews.asynctask;

import android.os.Handler;
import android.os.Looper;

import com.norteren.jikenews.ui.manager.ThreadMgr;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class AsyncTask<Params, Result> {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private boolean cancelled = false;
	private boolean finished = false;
	private Future<?> future;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground();

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final AsyncTask<Params, Result> execute() {
		onPreExecute();
		future = ThreadMgr.getInstance().submit(new Callable<Object>() {
			@Override
			public Object call() {
				final Result result = doInBackground();
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						finish(result);
					}
				});
				return null;
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (cancelled || finished) {
				return false;
			}
			cancelled = true;
		}
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				onCancelled();
			}
		});
		return true;
	}

	public final synchronized boolean isCancelled() {
		return cancelled;
	}

	private void finish(Result result) {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			finished = true;
		}
		onPostExecute(result);
	}
}
