package com.dorvazo.kinside;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the platform layer; reports crashes that KApplication catches.
 */
public class Kinside {
	private static final String TAG = "Kinside";
	private static Kinside instance;

	/**
	 * Synchronized so that two threads asking at the same time for the first time get the same
	 * instance.
	 */
	public static synchronized Kinside getInstance() {
		if (instance == null)
			instance = new Kinside();
		return instance;
	}

	/**
	 * Logs the crashed thread and the stack trace, with the package that crashed.
	 */
	public void onCatchCrash(Thread thread, Throwable ex, Context context) {
		// A null context logs "?" for the package. The thread must not be null.
		Log.e(TAG, "Crash in " + (context != null ? context.getPackageName() : "?") + ", thread "
				+ thread.getName() + "\n" + Log.getStackTraceString(ex));
	}
}
