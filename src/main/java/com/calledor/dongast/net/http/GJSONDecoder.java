package com.calledor.dongast.net.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ra.genius.net.GBean;

/**
 * 응답 본문 디코더<br>
 * 1 : JSON 값 그대로 (JSONObject 또는 JSONArray)<br>
 * 2 : JSONArray<br>
 * 3 : 본문 문자열
 */
public class GJSONDecoder
{
	private static final int MODE_JSON   = 1;
	private static final int MODE_ARRAY  = 2;
	private static final int MODE_STRING = 3;

	private final int mode;

	public GJSONDecoder(int mode)
	{
		this.mode = mode;
	}

	/**
	 * body 를 bean 의 "entity" 로 넣는다. 본문이 JSONObject 면 "json" 에 통째로 넣는다.<br>
	 * "entity" 키를 가진 객체면 그 값을, 아니면 본문 전체를 entity 로 쓴다.
	 * @return 모드에 맞게 디코딩되었으면 true
	 */
	public boolean decode(GBean bean, String body)
	{
		Object value = null;
		try {
			value = new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			value = null;
		}
		if (!(value instanceof JSONObject) && !(value instanceof JSONArray))
			value = null;

		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			bean.put("json", json);
			if (json.has("entity"))
				value = json.opt("entity");
		}

		if (mode == MODE_STRING) {
			bean.put("entity", body);
			return true;
		}

		bean.put("entity", value);
		if (mode == MODE_ARRAY)
			return value instanceof JSONArray;
		return value instanceof JSONObject || value instanceof JSONArray;
	}
}
