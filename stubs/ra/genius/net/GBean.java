/*
 * Small working replacement of the outside library ra.genius.net for this project:
 * only the members the app calls (get, getHttpStatus, toString) and the setters the client needs.
 */
package ra.genius.net;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 요청 한 건의 결과: HTTP 상태와 이름 붙은 값들 ("entity", "cookies" ...)
 */
public class GBean
{
	private int httpStatus = 0;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public GBean() {}

	@SuppressWarnings("unchecked")
	public <T> T get(String key)
	{
		return (T) values.get(key);
	}

	public void put(String key, Object value)
	{
		values.put(key, value);
	}

	public int getHttpStatus()
	{
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus)
	{
		this.httpStatus = httpStatus;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("GBean [httpStatus=").append(httpStatus);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			sb.append(", ").append(e.getKey()).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
		}
		return sb.append(']').toString();
	}
}
