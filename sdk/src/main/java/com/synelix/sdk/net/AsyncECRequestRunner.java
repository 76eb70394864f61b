package com.synelix.sdk.net;

import com.synelix.sdk.core.CCPParameters;
import com.synelix.sdk.core.Constants;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.CCPHttpException;
import com.synelix.sdk.platformtools.Cryptos;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's REST requests on a small pool of worker threads, following the README section
 * "The wire format": sig goes into the URL query, Authorization into the header of that name and
 * the other parameters into the XML body. The listener is called on the worker thread.
 */
public class AsyncECRequestRunner {

	/**
	 * Three daemon threads: at most three requests run at once and the rest queue. Queued work
	 * never keeps the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "ECSDK-request");
		t.setDaemon(true);
		return t;
	});

	/** POSTs the parameters as a plain XML body. */
	public static void requestAsyncByHttpPost(String url, CCPParameters params, InnerRequestListener listener) {
		requestAsyncForEncrypt(url, params, "POST", false, listener);
	}

	/**
	 * Sends a request with the given method ("GET" sends no body). With encrypt the XML body is
	 * sent as Cryptos.toBase64AES(subpassword of the logged-in account, xml), as text/plain.
	 */
	public static void requestAsyncForEncrypt(final String url, final CCPParameters params, final String method,
			final boolean encrypt, final InnerRequestListener listener) {
		EXECUTOR.execute(() -> {
			String body;
			try {
				body = execute(url, params, method, encrypt);
			} catch (CCPException e) {
				// Each request makes exactly one listener call, error or result, on the worker
				// thread.
				listener.onECRequestException(e);
				return;
			} catch (Exception e) {
				// Any other failure (I/O, a bad URL, encryption) is wrapped, so the listener only
				// ever sees CCPException.
				listener.onECRequestException(new CCPException("request failed: " + e.getMessage(), e));
				return;
			}
			listener.onComplete(body);
		});
	}

	private static String execute(String url, CCPParameters params, String method, boolean encrypt) throws Exception {
		String sig = params.get("sig");
		// sig is appended only once; a URL already holding "sig=" is left as it is. For example,
		// "/a" gains "?sig=S" and "/a?x=1" gains "&sig=S".
		if (sig != null && !url.contains("sig=")) {
			url += (url.indexOf('?') < 0 ? "?sig=" : "&sig=") + sig;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connect and read limits are 30 seconds each. A timeout reaches the listener as a
			// wrapped CCPException.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			String auth = params.get("Authorization");
			if (auth != null) {
				conn.setRequestProperty("Authorization", auth);
			}
			String xml = params.toXMLBody();
			// GET never sends a body, even when the parameters produce XML.
			if (!"GET".equals(method) && xml != null) {
				if (encrypt) {
					xml = Cryptos.toBase64AES(Constants.getUserAgentConfig().getSubpassword(), xml);
				}
				// Fixed-length streaming needs the byte count, so the body is encoded before the
				// stream is opened.
				byte[] data = xml.getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", encrypt ? "text/plain" : "application/xml;charset=UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data);
				}
			}
			int status = conn.getResponseCode();
			// Any status but 200 fails, 201 and 204 included, and the status is carried in
			// CCPHttpException.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new CCPHttpException(status, "HTTP " + status + " " + conn.getResponseMessage());
			}
			try (InputStream in = conn.getInputStream()) {
				return readAll(in);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
