/*
 * Small working replacement of the outside library ra.genius.net for this project:
 * only the members the app calls. The base of a request that GExecutor runs.
 */
package ra.genius.net.http;

import ra.genius.net.GBean;

/**
 * GExecutor 가 실행하는 요청.<br>
 * onPreExecute / onPostExecute / onCancelled 는 메인 스레드, doExecute 는 백그라운드 스레드에서 불린다.
 */
public abstract class GHttpClient
{
	private volatile boolean cancelled = false;

	/** 요청 주소. cancelAndExecute 가 같은 주소의 이전 요청을 취소할 때 쓴다. */
	public abstract String getUri();

	/** 실행 직전 (메인 스레드) */
	public void onPreExecute() {}

	/** 요청 수행 (백그라운드 스레드) */
	public abstract GBean doExecute();

	/** 결과 전달 (메인 스레드). 취소된 요청은 불리지 않는다. */
	public abstract void onPostExecute(GBean bean);

	/** 취소 직후 (메인 스레드) */
	public void onCancelled() {}

	public final void cancel()
	{
		if (cancelled)
			return;
		cancelled = true;
		onCancelled();
	}

	public final boolean isCancelled()
	{
		return cancelled;
	}
}
