/*
 * Small working replacement of the app's REST server for this project: one request, its parameters
 * (query string, urlencoded form, multipart with uploaded files) and its session cookie.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Req {

	static final String COOKIE = "stub_session";

	final String method;	// _method, else the HTTP verb
	final String path;
	final String query;
	final Map<String, List<String>> params = new LinkedHashMap<>();
	final Map<String, Upload> files = new LinkedHashMap<>();
	final String session;

	static final class Upload {
		final String name;
		final String type;
		final byte[] data;

		Upload(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}
	}

	Req(HttpExchange ex) throws IOException {
		path = ex.getRequestURI().getPath();
		query = ex.getRequestURI().getRawQuery();
		parseForm(query);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(body, attr(type, "boundary"));
		else if (body.length > 0)
			parseForm(new String(body, charset(type)));
		String m = get("_method");
		method = m.isEmpty() ? ex.getRequestMethod().toUpperCase() : m.toUpperCase();
		session = cookie(ex.getRequestHeaders().get("Cookie"));
	}

	/** first value, "" if absent */
	String get(String key) {
		List<String> v = params.get(key);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	boolean has(String key) {
		return params.containsKey(key);
	}

	int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	List<String> all(String key) {
		List<String> v = params.get(key);
		return v == null ? new ArrayList<>() : v;
	}

	private void add(String key, String value) {
		params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			add(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;	// a stray '%' stays as typed
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;	// closing boundary
			start += 2;	// CRLF
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2;	// CRLF before the boundary
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = null, filename = null, ctype = null;
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attr(line, "name");
					filename = attr(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					ctype = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					files.put(name, new Upload(filename, ctype, data));
				} else {
					add(name, new String(data, charset(ctype)));
				}
			}
			pos = next;
		}
	}

	/** value of a header attribute like boundary=..., name="..." */
	private static String attr(String header, String key) {
		for (String part : header.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = part.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static Charset charset(String type) {
		String cs = type == null ? null : attr(type, "charset");
		try {
			// commons-httpclient names US-ASCII for its string parts; the bytes are read as UTF-8
			if (cs != null && !cs.equalsIgnoreCase("US-ASCII"))
				return Charset.forName(cs);
		} catch (RuntimeException e) {
			// unknown name: UTF-8
		}
		return StandardCharsets.UTF_8;
	}

	private static String cookie(List<String> headers) {
		if (headers == null)
			return null;
		for (String h : headers) {
			for (String c : h.split("[;,]")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(COOKIE))
					return c.substring(eq + 1).trim().replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
