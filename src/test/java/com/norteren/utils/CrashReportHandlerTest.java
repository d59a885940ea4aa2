/*
 * Checks that once GosoActivity has started, an exception left uncaught on a new thread produces
 * exactly one report under goso/error on external storage. The report's name must start with error
 * and its text must contain the exception message. Screens.withoutExit wraps the crash so that the
 * handler's exit does not end the test run.
 */
package com.norteren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norteren.android.renrenso.GosoActivity;
import com.norteren.jikenews.Screens;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportHandlerTest {

	/** The handler ends the process, so no later test keeps it. */
	@After
	public void uninstall() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void anUncaughtExceptionWritesItsReport() throws Exception {
		// the launcher's screen installs the handler
		Robolectric.buildActivity(GosoActivity.class).setup();
		final Thread crash = new Thread() {
			public void run() {
				throw new IllegalStateException("crashed here");
			}
		};
		Screens.withoutExit(new Runnable() {
			public void run() {
				crash.start();
				try {
					// join returns only after the thread has died, and the uncaught-exception
					// handler runs on that thread before it dies.
					crash.join();
				} catch (InterruptedException e) {
				}
			}
		});
		File[] reports = new File(Environment.getExternalStorageDirectory(), "goso/error").listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName().startsWith("error"));
		assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("crashed here"));
	}
}
