/*
 * Installs a process-wide handler that, on any uncaught exception, writes the stack trace to a
 * timestamped file under goso/error/ on external storage and then ends the process.
 */
package com.norteren.utils;

import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常信息采集类
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	public static void setDefaultCrashHandler() {
		CrashReportHandler handler = new CrashReportHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		PrintWriter pw = null;
		try {
			long time = System.currentTimeMillis();
			// The pattern has second precision, so two crashes within one second write to the same
			// file name.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String dateStr = format.format(new Date(time));
			String fileName = "error" + dateStr;
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/goso/error/";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(path + fileName);
			pw = new PrintWriter(file);
			ex.printStackTrace(pw);
			pw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pw.close();
			} catch (Exception e) {
			}
		}
		// The process is killed right after the write; System.exit with status 10 is reached only
		// if killProcess returns.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
