/*
 * Checks the app's AsyncTask subclass under Robolectric: onPreExecute runs on the main looper,
 * doInBackground on another thread, and onPostExecute or onCancelled only once the test idles the
 * main looper. Each Task holds its worker on the gate latch until the test opens it, so the test
 * decides whether cancel lands before or after the work. The done latch tells the test the worker
 * is about to return, and the shared calls list records which callbacks ran and in what order.
 */
package com.norteren.jikenews.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

	/**
	 * JUnit makes a new test instance per test, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();

	private class Task extends AsyncTask<Object, String> {
		/**
		 * Opened by the test; if it never opens, the worker goes on after the 5 second timeout.
		 */
		final CountDownLatch gate = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		Thread worker;

		@Override
		protected void onPreExecute() {
			calls.add("pre:" + (Looper.myLooper() == Looper.getMainLooper()));
		}

		@Override
		protected String doInBackground() {
			worker = Thread.currentThread();
			try {
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			done.countDown();
			return "result";
		}

		@Override
		protected void onPostExecute(String result) {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			calls.add("post:" + result);
		}

		@Override
		protected void onCancelled() {
			calls.add("cancelled");
		}
	}

	@Test
	public void runsInBackgroundAndPostsOnMainThread() throws InterruptedException {
		Task task = new Task();
		task.execute();
		task.gate.countDown();
		assertTrue(task.done.await(5, TimeUnit.SECONDS));
		// done is counted down before doInBackground returns, so the short sleep covers the
		// hand-off of the result to the main looper before the looper is idled.
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		assertNotSame(Looper.getMainLooper().getThread(), task.worker);
		assertEquals("[pre:true, post:result]", calls.toString());
		// A task that has already finished can no longer be cancelled.
		assertFalse(task.cancel(true));
	}

	@Test
	public void cancelCallsOnCancelledInsteadOfPost() throws InterruptedException {
		Task task = new Task();
		task.execute();
		// Cancelling while the worker is still held at the gate succeeds once; the second call
		// returns false because the task is already cancelled.
		assertTrue(task.cancel(false));
		assertFalse(task.cancel(false));
		task.gate.countDown();
		task.done.await(5, TimeUnit.SECONDS);
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		assertEquals("[pre:true, cancelled]", calls.toString());
		assertTrue(task.isCancelled());
	}
}
