/* Stand-in for the 3D engine (a renderer is not rebuilt): its log. */
package com.engine.render;

import android.util.Log;

public final class Logger {

	/** level 0: message, 1: warning, 2 and more: error. */
	public static void log(String message, int level) {
		Log.println(level == 0 ? Log.INFO : level == 1 ? Log.WARN : Log.ERROR, "engine", message);
	}

	public static void log(String message) {
		log(message, 0);
	}
}
