// Stand-in server (replacement for the app's HTTP backend): one POST to /api, its form fields and uploaded files.
// Parses application/x-www-form-urlencoded (UTF-8) and multipart/form-data.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
	/** An uploaded file part. */
	public static final class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final StubServer server;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, Upload> files = new HashMap<>();

	Req(StubServer server, String contentType, byte[] body) {
		this.server = server;
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/form-data"))
			multipart(ct, body);
		else
			urlencoded(new String(body, StandardCharsets.ISO_8859_1));
	}

	/** The form field, or "" when it was not sent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The form field as an int, or def when it is missing or not a number. */
	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The uploaded file under that form key, or null. */
	public Upload file(String name) {
		return files.get(name);
	}

	/** The user named by the "userid" field; Fail when there is none. */
	public StubServer.User user() throws Fail {
		return server.needUser(p("userid"));
	}

	void urlencoded(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	/** Percent-decodes to bytes, then reads them as UTF-8 (so raw UTF-8 bytes in the body work too). */
	private static String decode(String s) {
		String bytes = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
		return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private void multipart(String ct, byte[] body) {
		String boundary = null;
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start = skipLine(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next;
			// the part ends with CRLF before the next delimiter
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			else if (end >= 1 && body[end - 1] == '\n')
				end -= 1;
			part(body, start, end);
			pos = next;
		}
	}

	private void part(byte[] body, int start, int end) {
		String name = null, filename = null;
		int p = start;
		while (p < end) {
			int eol = p;
			while (eol < end && body[eol] != '\n')
				eol++;
			String line = new String(body, p, eol - p, StandardCharsets.UTF_8).replace("\r", "");
			p = eol + 1;
			if (line.isEmpty())
				break;
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attr(line, "name");
				filename = attr(line, "filename");
			}
		}
		if (name == null)
			return;
		int len = Math.max(0, end - p);
		byte[] data = new byte[len];
		System.arraycopy(body, Math.min(p, end), data, 0, len);
		if (filename != null)
			files.put(name, new Upload(filename, data));
		else
			params.put(name, new String(data, StandardCharsets.UTF_8));
	}

	private static String attr(String line, String key) {
		for (String a : line.split(";")) {
			a = a.trim();
			if (a.startsWith(key + "=")) {
				String v = a.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int p) {
		while (p < b.length && b[p] != '\n')
			p++;
		return p + 1;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
