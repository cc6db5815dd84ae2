/*
 * Fetches a text body over HTTP(S) and returns it as a string, or null when the request fails. The
 * session-validation overload builds a fixed query from a session id and a device serial, then
 * hands it to the generic reader. That reader gets a stream from getInputStreamFromUrl, buffers it
 * in 1 KB chunks and decodes it with the given charset. Errors are logged, not thrown.
 */
package com.landevia.sync.activation.util;

import com.landevia.sync.cfg.Cfg;
import com.landevia.sync.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class HttpUtil {
	public static String readStringFromUrl(String imei, String sessionId,
			String charSet, Object... params) {
		String uri;
		// Input checks return literal text instead of null, so a caller receives these strings
		// where a response body would otherwise be.
		if (sessionId == null || sessionId.equals("")) {
			return "sessionId is null";
		}
		uri = "https://ota.appserver.example/"
				+ "Rest/LoginFacade/WoaSessionValidate" + "?format=json"
				+ "&sessionId=" + URLEncoder.encode(sessionId);
		if (imei == null || imei.equals("")) {
			return "imei is null";
		} else {
			// Only sessionId is URL-encoded; imei is appended as given.
			uri += "&sn=" + imei;
			// the session id is left out of the log
			LogUtil.d("uri--->" + uri.replace(URLEncoder.encode(sessionId), "***"));
			// The 40000 ms value is applied to both the connect and the read timeout.
			return readStringFromUrl(uri, charSet, 40000, params);
		}
	}

	public static String readStringFromUrl(String strUrl, String charSet,
			int timeout, Object... params) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		String strInfo = null;
		if (charSet == null || charSet.equals("")) {
			charSet = "UTF-8";
		}
		try {
			in = getInputStreamFromUrl(strUrl, timeout, params);
			if (in != null) {
				out = new ByteArrayOutputStream(1024);
				byte[] data = new byte[1024];
				int count = -1;
				while ((count = in.read(data)) != -1) {
					out.write(data, 0, count);
				}
				in.close();
				data = out.toByteArray();
				strInfo = new String(data, charSet);

			} else {
				return strInfo;
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LogUtil.e("--->" + e.getMessage());
			}
		}
		return strInfo;
	}

	public static InputStream getInputStreamFromUrl(String strUrl, int timeout,
			Object... params) {
		InputStream in = null;
		try {

			// strUrl acts as a MessageFormat pattern: {0}, {1} and so on are filled from params,
			// so literal braces or single quotes in a URL are read as pattern syntax.
			String strURL = MessageFormat.format(strUrl, params);
			URL url = new URL(Cfg.serverUrl(strURL));
			URLConnection urlConnection = url.openConnection();

			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);

			in = urlConnection.getInputStream();
		} catch (MalformedURLException me) {

			LogUtil.e("readStringFromUrl MalformedURLException" + me);
		} catch (IOException ioe) {
			LogUtil.e("readStringFromUrl IOException" + ioe);
		}

		return in;
	}
}
