/*
 * Runs AsyncECRequestRunner and HttpManager against a local JDK HttpServer. The server records
 * each request into `seen` and answers either a fixed success body or a 500. The runner's listener
 * puts each result or exception into `results`, and the test polls that with a timeout, because
 * the requests finish on other threads.
 */
package com.synelix.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.synelix.sdk.core.CCPParameters;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.CCPHttpException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncECRequestRunnerTest {

	/**
	 * Blocking queues pass data from the server thread and the runner thread to the test thread;
	 * each holds at most ten items.
	 */
	private final BlockingQueue<String> seen = new ArrayBlockingQueue<String>(10);
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);
	private HttpServer server;

	private String start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// Records method, URI with query, Authorization header, Content-Type and body as one
			// line; a missing header shows as "null".
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Authorization") + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			// Any path containing "fail" gets status 500, and a length of -1 sends no body.
			boolean ok = !exchange.getRequestURI().getPath().contains("fail");
			byte[] reply = "<Response><statusCode>000000</statusCode></Response>".getBytes("UTF-8");
			exchange.sendResponseHeaders(ok ? 200 : 500, ok ? reply.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (ok) {
					out.write(reply);
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private final InnerRequestListener listener = new InnerRequestListener() {
		@Override
		public void onComplete(String responseBody) {
			results.add(responseBody);
		}

		@Override
		public void onECRequestException(CCPException e) {
			results.add(e);
		}
	};

	@Test
	public void postsSigAuthorizationAndXmlAndReportsHttpErrors() throws Exception {
		String base = start();
		CCPParameters params = new CCPParameters();
		params.setParamTagKey("Request");
		params.add("sig", "ABC");
		params.add("Authorization", "YXV0aA==");
		params.add("name", "a<b");
		AsyncECRequestRunner.requestAsyncByHttpPost(base + "/SubAccounts/s1/Group/CreateGroup", params, listener);
		assertEquals("<Response><statusCode>000000</statusCode></Response>", results.poll(10, TimeUnit.SECONDS));
		// The POST carries sig as a query parameter, Authorization as a header, and only the
		// remaining parameters in the XML body.
		assertEquals("POST /SubAccounts/s1/Group/CreateGroup?sig=ABC YXV0aA== application/xml;charset=UTF-8 "
				+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><name>a&lt;b</name></Request>", seen.poll());

		CCPParameters get = new CCPParameters();
		get.add("Authorization", "x");
		// This GET keeps the given URL and query as they are, sends no Content-Type and no body,
		// and still passes Authorization as a header.
		AsyncECRequestRunner.requestAsyncForEncrypt(base + "/Switchs?sig=S&ua=u", get, "GET", false, listener);
		assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof String);
		assertEquals("GET /Switchs?sig=S&ua=u x null ", seen.poll());

		AsyncECRequestRunner.requestAsyncByHttpPost(base + "/fail", params, listener);
		Object failure = results.poll(10, TimeUnit.SECONDS);
		// An HTTP error status reaches onECRequestException as a CCPHttpException that carries the
		// status code.
		assertEquals(500, ((CCPHttpException) failure).getStatusCode());

		File file = File.createTempFile("download", ".bin");
		// A successful download returns 0 and writes the response body unchanged to the file.
		assertEquals(0, HttpManager.httpDownloadFile(base + "/file", file.getPath()));
		assertEquals("<Response><statusCode>000000</statusCode></Response>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// A failing download returns 170016, the same code a callback request reports when the
		// server is unreachable.
		assertEquals(170016, HttpManager.httpDownloadFile(base + "/fail", file.getPath()));
		file.delete();
	}
}
