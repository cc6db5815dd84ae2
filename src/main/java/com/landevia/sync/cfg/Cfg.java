package com.landevia.sync.cfg;

/**
 * Both flags are compile-time constants, so code they guard is fixed when compiled.
 */
public class Cfg {

	public final static boolean debugMode = true;
	public final static boolean logUncaughtException = true;

	/**
	 * The setting that points every server URL at another server (scheme, host and port, such as
	 * http://127.0.0.1:8080). Unset, the URLs stay as the code writes them.
	 */
	public static final String SERVER_PROPERTY = "landevia.server";

	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+", server);
	}
}
