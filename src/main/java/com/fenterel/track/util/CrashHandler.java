/*
 * Shared singleton that appends a timestamp line and an exception's stack trace to a named file in
 * the app files directory; init must set the context before saveExInfo, which fails otherwise.
 */
package com.fenterel.track.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class CrashHandler {

	private static CrashHandler instance = null;
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 把异常及其堆栈追加到应用目录下的文件
	 */
	public void saveExInfo(Throwable ex, String fileName) throws Exception {
		PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), fileName), true));
		pw.println(new Date() + ":");
		ex.printStackTrace(pw);
		pw.close();
	}
}
