package com.android.pc.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs FastHttp against a local server. Each request must give exactly one callback, on the main
 * thread, with the form or multipart body as sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IocTestApp.class)
public class FastHttpTest {

	private HttpServer server;
	private String contentType;
	private String body;
	private final ArrayList<ResponseEntity> answers = new ArrayList<ResponseEntity>();
	private final ArrayList<Thread> threads = new ArrayList<Thread>();

	/**
	 * Records each answer and the thread it came on, so duplicates and off-main calls can be
	 * caught.
	 */
	private final AjaxCallBack cb = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity r) {
			answers.add(r);
			threads.add(Thread.currentThread());
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	@Before
	public void start() throws Exception {
		// Port 0 takes a free port, so each test has its own server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", ex -> {
			// Keeps the last request's content type and body for the asserts.
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(b);
			body = b.toString("UTF-8");
			byte[] out = "{\"status\":\"0\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	/** Idles the main looper until a callback came, then a little longer to catch a second one. */
	private void awaitAnswer() throws Exception {
		// Up to 1000 rounds of 10 ms, about 10 s. Idling the main looper runs callbacks posted to
		// it.
		for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra 200 ms lets a second, unwanted callback show up before the count is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
	}

	@Test
	public void noServerGivesOneFailureOnMainThread() throws Exception {
		// Bound and closed at once, so nothing listens on this port and the connection is refused.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("app", "Store");
		FastHttp.ajax("http://127.0.0.1:" + closed + "/api", p, cb);
		awaitAnswer();
		assertNotEquals(0, answers.get(0).getStatus());
	}

	@Test
	public void formIsUtf8() throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("app", "Store");
		p.put("body", "好吃");
		// A null value is expected as an empty field, "order_id=".
		p.put("order_id", null);
		FastHttp.ajax(url(), p, cb);
		awaitAnswer();
		assertEquals(0, answers.get(0).getStatus());
		assertEquals("{\"status\":\"0\"}", answers.get(0).getContentAsString());
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		// Field order follows the LinkedHashMap's insertion order.
		assertEquals("app=Store&body=" + URLEncoder.encode("好吃", "UTF-8") + "&order_id=", body);
	}

	@Test
	public void multipartCarriesParamsAndFile() throws Exception {
		File f = File.createTempFile("avatar", ".jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write("JPEGDATA".getBytes("UTF-8"));
		}
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("userid", "用户7");
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("file", f);
		FastHttp.ajaxForm(url(), p, files, cb);
		awaitAnswer();
		assertEquals(0, answers.get(0).getStatus());
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		// A part's value sits after a blank line (CRLF CRLF) and ends with CRLF before the next
		// boundary.
		assertTrue(body, body.contains("name=\"userid\"") && body.contains("\r\n\r\n用户7\r\n"));
		assertTrue(body, body.contains("name=\"file\"; filename=\"" + f.getName() + "\"")
				&& body.contains("\r\n\r\nJPEGDATA\r\n"));
	}
}
