package com.calledor.dongast.net.http;

import ra.genius.net.GBean;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 실패 처리기: HTTP 상태가 2xx 가 아니거나, 응답이 없거나, 본문을 디코딩하지 못했을 때만 불린다.
 */
public abstract class GFailedHandler implements IHttpHandler
{
	public abstract void failedExecute(GBean bean);

	@Override
	public GBean handle(GBean bean)
	{
		failedExecute(bean);
		return null;
	}
}
