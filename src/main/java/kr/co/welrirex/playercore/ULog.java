/*
 * Wraps Log.e behind a global switch that is off by default, so a disabled log costs only one flag
 * check.
 */
package kr.co.welrirex.playercore;

import android.util.Log;

/**
 * Error log that writes only while useLog is on.
 */
public class ULog {
	/**
	 * Static and public, so any code can turn logging on at run time.
	 */
	public static boolean useLog = false;

	public static void e(String tag, String msg) {
		if (useLog)
			Log.e(tag, msg);
	}
}
