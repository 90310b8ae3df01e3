/*
 * Small working replacement of the outside library ra.genius.net for this project:
 * only the members the app calls (getInstance, execute, cancelAndExecute).
 */
package ra.genius.net;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ra.genius.net.http.GHttpClient;

/**
 * 요청을 백그라운드 스레드 풀에서 실행하고 결과를 메인 스레드로 돌려준다. Singleton.
 */
public class GExecutor
{
	private static GExecutor instance;

	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "GExecutor");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<GHttpClient> pending = new ArrayList<GHttpClient>();

	private GExecutor() {}

	public static synchronized GExecutor getInstance()
	{
		if (instance == null)
			instance = new GExecutor();
		return instance;
	}

	/**
	 * 요청 실행. 결과는 메인 스레드에서 client 에 전달된다.
	 */
	public void execute(final GHttpClient client)
	{
		synchronized (pending)
		{
			pending.add(client);
		}
		client.onPreExecute();
		pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final GBean bean = client.doExecute();
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (pending)
						{
							pending.remove(client);
						}
						if (!client.isCancelled())
							client.onPostExecute(bean);
					}
				});
			}
		});
	}

	/**
	 * 같은 주소로 아직 끝나지 않은 이전 요청을 취소하고 (핸들러 호출 없음) 새 요청을 실행한다.
	 */
	public void cancelAndExecute(GHttpClient client)
	{
		List<GHttpClient> cancelled = new ArrayList<GHttpClient>();
		synchronized (pending)
		{
			Iterator<GHttpClient> it = pending.iterator();
			while (it.hasNext())
			{
				GHttpClient old = it.next();
				if (old.getUri() != null && old.getUri().equals(client.getUri()))
				{
					it.remove();
					cancelled.add(old);
				}
			}
		}
		for (GHttpClient old : cancelled)
			old.cancel();
		execute(client);
	}
}
