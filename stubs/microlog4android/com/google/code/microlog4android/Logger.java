// Stand-in for microlog4android's Logger, which no package registry serves: it hands each
// message on to android.util.Log.
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String message, Throwable t) {
		Log.d(tag, message, t);
	}
}
