// Stand-in for microlog4android's PropertyConfigurator, which no package registry serves: the
// Logger writes to android.util.Log, which needs no configuration, so configure() has nothing
// to set up.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator();
	}

	public void configure() {
	}
}
