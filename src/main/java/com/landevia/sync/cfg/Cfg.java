package com.landevia.sync.cfg;

/**
 * Both flags are compile-time constants, so code they guard is fixed when compiled.
 */
public class Cfg {

	public final static boolean debugMode = true;
	public final static boolean logUncaughtException = true;
}
