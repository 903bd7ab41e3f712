// Stand-in for microlog4android's LoggerFactory, which no package registry serves: it gives a
// Logger that writes to android.util.Log.
package com.google.code.microlog4android;

public class LoggerFactory {

	public static Logger getLogger() {
		return new Logger("microlog");
	}
}
