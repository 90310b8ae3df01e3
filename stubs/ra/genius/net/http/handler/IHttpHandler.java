/*
 * Small working replacement of the outside library ra.genius.net for this project:
 * only the members the app calls.
 */
package ra.genius.net.http.handler;

import ra.genius.net.GBean;

/**
 * 요청 결과 처리기. 메인 스레드에서 호출된다.
 */
public interface IHttpHandler
{
	GBean handle(GBean bean);
}
