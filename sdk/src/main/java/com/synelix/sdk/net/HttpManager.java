package com.synelix.sdk.net;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helpers, run on a worker thread by their callers.
 */
public class HttpManager {

	/**
	 * Downloads url with a GET into the file localPath. Returns 0 on success, 170011 when the
	 * server answers 404, 170016 for another non-200 status and 170008 on an I/O failure.
	 */
	public static int httpDownloadFile(String url, String localPath) {
		// A malformed URL is also an IOException and returns 170008; conn is still null then, so
		// finally skips disconnect.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// getResponseCode sends the request, so the status is known before anything touches
			// the local file.
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				return 170011;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return 170016;
			}
			// The file is opened only after a 200, so error replies never create or truncate it;
			// both streams close even when the copy throws.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localPath)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 170008;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
