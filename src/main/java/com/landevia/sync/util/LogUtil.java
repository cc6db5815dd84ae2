/*
 * Wraps android.util.Log under the tag "Sync" and adds a plain-file logger on external storage. d
 * and both e overloads prefix each message with the thread name and id and with a class::method
 * taken from the current stack trace. d also adds a timestamp from DateTimeUtils. i, d and both e
 * methods drop null messages.
 */
package com.landevia.sync.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogUtil {

	public static void log(String logContent) {
		try {
			String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File logFile = new File(sdcardPath,"/geak_sync.log");

			// Past 2 MiB (2,097,152 bytes) the file is deleted before appending, so the log
			// restarts empty instead of rotating.
			if(logFile.exists() && logFile.length() > 1024*1024*2) { // 2M
				logFile.delete();
			}
			FileOutputStream fo =  new FileOutputStream(logFile,true);
			PrintWriter pw = new PrintWriter(fo);
			String timeNow = DateTimeUtils.getDateToSecond();
			// Each entry is a timestamp banner, then the content, then a blank gap.
			pw.println("================" + timeNow + "================");
			pw.println(logContent);
			pw.println("\n");
			pw.flush();
			fo.flush();
			pw.close();
			fo.close();
		}catch (Exception e) {
			// A failure to write the file goes to logcat only; if the exception has no message, e
			// ignores it.
			e(e.getMessage());
		}
	}

	public static void i(String msg) {
		if(msg != null){
			Log.i("Sync", msg);
		}
	}

	public static void d(String msg) {
		if(msg != null){
			Thread thread = Thread.currentThread();
			StackTraceElement[] stack = thread.getStackTrace();
			// Frame 3 is read as the caller's class and method. Math.min keeps the index inside
			// the array when the stack has fewer than four frames.
			StackTraceElement element = stack[Math.min(3, stack.length - 1)];
			String cn = element.getClassName();
			String mn = element.getMethodName();
			String timeNow = DateTimeUtils.getDateToSecond();
			Log.d("Sync", new StringBuilder().append(timeNow).append(" ")
					.append(thread.getName()).append("(").append(thread.getId())
					.append(")").append("--").append(cn).append("::").append(mn)
					.append(" - ").append(msg).toString());
		}
	}

	public static void e(String msg) {
		if(msg != null){
			Thread thread = Thread.currentThread();
			StackTraceElement[] stack = thread.getStackTrace();
			StackTraceElement element = stack[Math.min(3, stack.length - 1)];
			String cn = element.getClassName();
			String mn = element.getMethodName();
			Log.e("Sync", new StringBuilder().append(thread.getName()).append("(")
					.append(thread.getId()).append(")").append("--").append(cn)
					.append("::").append(mn).append(" - ").append(msg).toString());
		}
	}

	public static void e(String msg, Throwable tr) {
		if(msg != null){
			Thread thread = Thread.currentThread();
			StackTraceElement[] stack = thread.getStackTrace();
			StackTraceElement element = stack[Math.min(3, stack.length - 1)];
			String cn = element.getClassName();
			String mn = element.getMethodName(); 
			Log.e("Sync", new StringBuilder().append(thread.getName()).append("(")
					.append(thread.getId()).append(")").append("--").append(cn)
					.append("::").append(mn).append(" - ").append(msg).toString(), tr);
		}
	}
}
