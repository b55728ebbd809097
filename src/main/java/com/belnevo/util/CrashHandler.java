/*
 * A single instance, installed by init as the default handler for uncaught exceptions, writes each
 * crash to a timestamped log file in a crash folder under the app's files directory. It then
 * passes the exception to the handler it replaced.
 */
package com.belnevo.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Saves the report of an uncaught exception into the app's crash folder, then hands the exception
 * on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Without this check, a second init would store this instance as its own previous handler,
		// and uncaughtException would call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-"
					+ System.currentTimeMillis() + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
