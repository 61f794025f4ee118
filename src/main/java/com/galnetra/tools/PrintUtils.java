/*
 * Prints each value or exception stack trace to standard output and also appends it to a log file
 * on external storage. The file is opened lazily on the first call and flushed after every write.
 */
package com.galnetra.tools;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class PrintUtils {
	private static boolean inited = false;

	private static FileOutputStream stream = null;
	private static PrintWriter writer= null;
	
	public static void print(Object str) {
		init();
		System.out.println(str);
		if (writer != null) {
			writer.println(str);
			writer.flush();
		}
	}

	public static void printError(Exception e) {
		init();
		e.printStackTrace();
		if (writer != null) {
			e.printStackTrace(writer);
			writer.flush();
		}
	}

	private static void init() {
		if (!inited) {
			try {
				stream = new FileOutputStream("/sdcard/3dplayer.log",true);
				writer = new PrintWriter(stream);
			} catch (Exception e) {
				// If opening the file fails, inited stays false, so every later call tries again
				// and output meanwhile goes only to the console.
				return;
			}
			inited = true;
		} 
	}
}
