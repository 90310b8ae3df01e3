/*
 * Sends one request to the app server with commons-httpclient and delivers the result to handlers.
 * Callers collect parameters, a decoder and handlers first. onPreExecute reads the saved cookies
 * and may show a progress dialog, and doExecute builds the method, sends it and decodes the body
 * into a GBean. doExecute also stores a success flag. onPostExecute closes the dialog and uses
 * that flag to choose which handlers run. A request counts as successful only with a 2xx status
 * and a body the decoder accepts.
 */
package com.calledor.dongast.net.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.ProgressDialogUtil;
import com.calledor.dongast.util.SPUtil;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ra.genius.net.GBean;
import ra.genius.net.http.GHttpClient;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 앱 서버 요청 (commons-httpclient 3.1)<br>
 * 실제 HTTP 메서드는 "_method" 파라미터를 따른다: GET/DELETE 는 query string, POST/PUT 은 form body,
 * File 값이 있으면 multipart. "_method" 도 함께 보낸다.<br>
 * 사용법: setUri, addParameter, setDecoder, addHandler 후 GExecutor.getInstance().execute(client)
 */
public class GPClient extends GHttpClient
{
	/**
	 * Log tag for the request and failure lines.
	 */
	private static final String TAG = "GPClient";
	/**
	 * Used for the response body, query strings, form bodies and multipart text parts.
	 */
	private static final String CHARSET = "UTF-8";

	/** "_method" 가 없을 때: POST body */
	private static final int TYPE_POST = 100;
	/** "_method" 가 없을 때: GET query string */
	private static final int TYPE_GET = 200;

	/**
	 * Used for cookies and the progress dialog; the dialog needs it to be an Activity.
	 */
	private final Context context;
	/**
	 * Default verb used only when no "_method" parameter is present.
	 */
	private final int type;
	private String uri;
	/**
	 * names and values are parallel lists: index i of each forms one parameter, in insertion
	 * order.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final List<IHttpHandler> handlers = new ArrayList<IHttpHandler>();
	/**
	 * Also decides success: a body it rejects counts as a failure even with a 2xx status.
	 */
	private GJSONDecoder decoder;
	private boolean progress = false;
	private Dialog dialog;
	/**
	 * Read in onPreExecute, before doExecute sends them.
	 */
	private Cookie[] sendCookies;
	/**
	 * volatile because doExecute writes it and onPostExecute reads it.
	 */
	private volatile boolean success = false;

	/**
	 * Without a type, requests default to POST.
	 */
	public GPClient(Context context)
	{
		this(context, TYPE_POST);
	}

	public GPClient(Context context, int type)
	{
		this.context = context;
		this.type = type;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	public String getUri()
	{
		return uri;
	}

	/** 같은 이름을 여러 번 넣으면 넣은 순서대로 모두 보낸다. value : String, 숫자, File */
	public void addParameter(String name, Object value)
	{
		// Duplicates are kept, and the value is converted to text only when the request is built.
		names.add(name);
		values.add(value);
	}

	/** 요청 중 로딩 다이얼로그 (Activity 일 때만) */
	public void addProgress()
	{
		progress = true;
	}

	public void setDecoder(GJSONDecoder decoder)
	{
		this.decoder = decoder;
	}

	/** GFailedHandler 는 실패 때만, 그 밖의 처리기는 성공 때만, 넣은 순서대로 불린다. */
	public void addHandler(IHttpHandler handler)
	{
		handlers.add(handler);
	}

	@Override
	public void onPreExecute()
	{
		// Cookies are read here, so a change saved after this point does not affect this request.
		sendCookies = SPUtil.getInstance().getCookie(context);
		if (progress && context instanceof Activity)
			dialog = ProgressDialogUtil.show(context, null);
	}

	@Override
	public void onCancelled()
	{
		// Closes the dialog on cancel, because onPostExecute does not run then.
		ProgressDialogUtil.dismiss(dialog);
	}

	@Override
	public GBean doExecute()
	{
		GBean bean = new GBean();
		// The cookies key always exists, so even after an exception handlers find an empty array
		// instead of no entry.
		bean.put("cookies", new Cookie[0]);
		HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
		HttpMethod method = null;
		try {
			method = createMethod();
			method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			String cookieHeader = toCookieHeader(sendCookies);
			if (cookieHeader.length() > 0)
				method.setRequestHeader("Cookie", cookieHeader);

			int status = client.executeMethod(method);
			byte[] body = method.getResponseBody();
			// A null response body decodes as the empty string.
			String text = body == null ? "" : new String(body, CHARSET);
			bean.setHttpStatus(status);
			bean.put("cookies", client.getState().getCookies());
			LogUtil.d(TAG, method.getName() + " " + uri + " -> " + status);

			boolean decoded = decoder.decode(bean, text);
			// Example: a 200 response whose body is a JSON object, decoded in array mode, gives
			// success false and runs only the GFailedHandlers.
			success = status >= 200 && status < 300 && decoded;
		} catch (Exception e) {
			LogUtil.e(TAG, "request failed : " + uri + " : " + e);
			success = false;
		} finally {
			// The connection is released in finally, on both success and exception.
			if (method != null)
				method.releaseConnection();
		}
		return bean;
	}

	@Override
	public void onPostExecute(GBean bean)
	{
		// GFailedHandlers run only when success is false and all other handlers only when it is
		// true. Within each group they run in the order they were added.
		ProgressDialogUtil.dismiss(dialog);
		for (IHttpHandler handler : handlers) {
			if ((handler instanceof GFailedHandler) != success)
				handler.handle(bean);
		}
	}

	/**
	 * The verb defaults from type and is overridden by an upper-cased "_method" value, so "put"
	 * becomes PUT. Any verb other than GET, DELETE or PUT is sent as POST. "_method" itself is
	 * always included among the sent parameters.
	 */
	private HttpMethod createMethod() throws Exception
	{
		String verb = type == TYPE_GET ? "GET" : "POST";
		int idx = names.indexOf("_method");
		if (idx >= 0)
			verb = String.valueOf(values.get(idx)).toUpperCase();

		if (verb.equals("GET") || verb.equals("DELETE")) {
			HttpMethod method = verb.equals("GET") ? new GetMethod(uri) : new DeleteMethod(uri);
			method.setQueryString(EncodingUtil.formUrlEncode(toPairs(), CHARSET));
			return method;
		}

		EntityEnclosingMethod method = verb.equals("PUT") ? new PutMethod(uri) : new PostMethod(uri);
		boolean multipart = false;
		// A single File value switches the whole request to multipart, and every other value
		// becomes a text part.
		for (Object value : values) {
			if (value instanceof File)
				multipart = true;
		}
		if (multipart) {
			Part[] parts = new Part[names.size()];
			for (int i = 0; i < parts.length; i++) {
				Object value = values.get(i);
				if (value instanceof File)
					parts[i] = new FilePart(names.get(i), (File) value);
				else
					parts[i] = new StringPart(names.get(i), toText(value), CHARSET);
			}
			method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
		} else {
			method.setRequestEntity(new StringRequestEntity(EncodingUtil.formUrlEncode(toPairs(), CHARSET),
					"application/x-www-form-urlencoded", CHARSET));
		}
		return method;
	}

	private NameValuePair[] toPairs()
	{
		NameValuePair[] pairs = new NameValuePair[names.size()];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = new NameValuePair(names.get(i), toText(values.get(i)));
		return pairs;
	}

	private static String toText(Object value)
	{
		// Null values are sent as an empty string.
		return value == null ? "" : value.toString();
	}

	/** 저장된 로그인 쿠키는 호스트와 상관없이 모든 요청에 보낸다 (서버는 하나) */
	private static String toCookieHeader(Cookie[] cookies)
	{
		// Example: cookies a=1 and b=2 become "a=1; b=2". A null array gives "", and then no
		// Cookie header is set.
		StringBuilder sb = new StringBuilder();
		if (cookies == null)
			return "";
		for (Cookie cookie : cookies) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}
}
