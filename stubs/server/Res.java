/*
 * Small working replacement of the app's REST server for this project: one response
 * (status, content type, body and the cookies to set).
 */
package server;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

final class Res {

	static final String JSON = "application/json; charset=UTF-8";

	final int status;
	final String type;
	final byte[] body;
	String cookie;	// Set-Cookie value, or null

	Res(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	static Res json(JSONObject o) {
		return new Res(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Res json(JSONArray a) {
		return new Res(200, JSON, a.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** decoder 3 calls: any text */
	static Res text(String s) {
		return new Res(200, JSON, s.getBytes(StandardCharsets.UTF_8));
	}

	static Res html(String s) {
		return new Res(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Res error(int status, String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("error", message);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Res(status, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}
}
