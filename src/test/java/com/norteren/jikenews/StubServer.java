package com.norteren.jikenews;

import com.norteren.jikenews.asynctask.JikeAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the news server stand-in (stubs/news-server) on a free port. start() keeps one for the
 * whole test run and points the app's tasks at it.
 */
public class StubServer {

	/** An address where nothing listens. */
	public static final String DEAD = "http://127.0.0.1:9";

	private static StubServer shared;

	public final String base;
	private final Process process;

	public StubServer() {
		try {
			process = new ProcessBuilder("python3", "stubs/news-server/news_server.py", "0").redirectErrorStream(true).start();
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			base = line.substring(line.indexOf("http://"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
			}
		});
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	public static synchronized String start() {
		if (shared == null) {
			shared = new StubServer();
		}
		JikeAsyncTask.host = shared.base;
		JikeAsyncTask.imgHost = shared.base;
		// The older Api.host is reached through the HTTP proxy setting.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", shared.base.substring(shared.base.lastIndexOf(':') + 1));
		return shared.base;
	}
}
