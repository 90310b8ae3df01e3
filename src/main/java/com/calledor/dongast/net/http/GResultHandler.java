package com.calledor.dongast.net.http;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 성공 처리기: 디코딩된 entity, HTTP 상태, 응답의 "message", 응답 JSONObject 를 result 로 넘긴다.
 */
public abstract class GResultHandler implements IHttpHandler
{
	public abstract GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData);

	@Override
	public GBean handle(GBean bean)
	{
		JSONObject json = bean.get("json");
		String message = json == null ? null : json.optString("message", null);
		return result(bean, bean.get("entity"), bean.getHttpStatus(), message, json);
	}
}
