/*
 * Tests the HTTP client against a real in-process server. Each test gets a fresh server on a free
 * loopback port with one handler. The handler returns /echo's request body with percent-escapes
 * decoded, answers /text with fixed Chinese text followed by the request's Referer header, and
 * answers every other path with 404 while counting those hits. The handler runs on the server's
 * threads and the test reads the count afterwards, so the counter is atomic.
 */
package com.norteren.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpNetClientTest {

	private HttpServer server;
	private String base;
	/**
	 * Counts requests that fell into the 404 branch, which lets the retry test count attempts.
	 */
	private final AtomicInteger missing = new AtomicInteger();

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, so base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				int code = 200;
				if (path.equals("/echo")) {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					for (int ch; (ch = in.read()) != -1;) {
						out.write(ch);
					}
					// The client form-encodes its post, so decoding it makes the reply equal the
					// form as plain text, e.g. "content=好".
					body = URLDecoder.decode(out.toString("UTF-8"), "UTF-8").getBytes("UTF-8");
				} else if (path.equals("/text")) {
					body = ("新闻 " + exchange.getRequestHeaders().getFirst("Referer")).getBytes("UTF-8");
				} else {
					missing.incrementAndGet();
					code = 404;
					body = "no".getBytes();
				}
				// The length must be in bytes, not characters: each Chinese character takes three
				// bytes in UTF-8.
				exchange.sendResponseHeaders(code, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getsAndPostsInUtf8() throws IOException {
		HttpNetClient client = new HttpNetClient(RuntimeEnvironment.getApplication());
		assertEquals("新闻 http://news.example", client.asStringByGet(base + "/text"));
		assertArrayEquals("新闻 http://news.example".getBytes("UTF-8"), client.asBytesByGet(base + "/text"));
		Map<String, String> form = new HashMap<String, String>();
		form.put("content", "好");
		assertEquals("content=好", client.asStringByPost(base + "/echo", form));
	}

	@Test
	public void nonOkStatusIsRetriedThreeTimesThenGivesNothing() throws IOException {
		HttpNetClient client = new HttpNetClient(RuntimeEnvironment.getApplication());
		// Both calls hit the 404 branch: the string form yields "" and the byte form null, and 6 =
		// 3 attempts × 2 calls.
		assertEquals("", client.asStringByGet(base + "/gone"));
		assertNull(client.asBytesByGet(base + "/gone"));
		assertEquals(6, missing.get());
	}
}
