// Stand-in for the com.android.pc.ioc HTTP library: asynchronous form and multipart POSTs over HttpURLConnection, answered on the main thread.
package com.android.pc.ioc.internet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

public class FastHttp {

	private static final String UTF8 = "UTF-8";

	/** POSTs params as an application/x-www-form-urlencoded (UTF-8) form. */
	public static void ajax(String url, LinkedHashMap<String, String> params, AjaxCallBack callBack) {
		request(url, params, null, false, callBack);
	}

	/** POSTs params as multipart/form-data. */
	public static void ajaxForm(String url, LinkedHashMap<String, String> params, AjaxCallBack callBack) {
		request(url, params, null, true, callBack);
	}

	/** POSTs params and files as multipart/form-data, each file under its map key. */
	public static void ajaxForm(String url, LinkedHashMap<String, String> params, HashMap<String, File> files,
			AjaxCallBack callBack) {
		request(url, params, files, true, callBack);
	}

	private static void request(final String url, final LinkedHashMap<String, String> params,
			final HashMap<String, File> files, final boolean multipart, final AjaxCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("FastHttp") {
			@Override
			public void run() {
				ResponseEntity entity;
				try {
					entity = post(url, params, files, multipart);
				} catch (Exception e) {
					entity = new ResponseEntity(1, null);
				}
				final ResponseEntity result = entity;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!callBack.stop()) {
							callBack.callBack(result);
						}
					}
				});
			}
		}.start();
	}

	private static ResponseEntity post(String url, LinkedHashMap<String, String> params, HashMap<String, File> files,
			boolean multipart) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			byte[] body;
			if (multipart) {
				String boundary = "----FastHttp" + System.nanoTime();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(boundary, params, files);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = form(params).getBytes(UTF8);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new ResponseEntity(1, null);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(conn.getInputStream(), bytes);
			return new ResponseEntity(0, bytes.toString(UTF8));
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}

	private static String form(LinkedHashMap<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), UTF8)).append('=').append(URLEncoder.encode(value(e.getValue()), UTF8));
		}
		return sb.toString();
	}

	private static byte[] multipart(String boundary, LinkedHashMap<String, String> params, HashMap<String, File> files)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value(e.getValue()) + "\r\n").getBytes(UTF8));
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
				copy(new FileInputStream(e.getValue()), out);
				out.write("\r\n".getBytes(UTF8));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
		return out.toByteArray();
	}
}
