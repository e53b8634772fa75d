/*
 * Stand-in for the Vitamio library's logger (io.vov.utils), which no registry here serves: only
 * the member the app calls; it writes to android.util.Log.
 */
package io.vov.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
