package com.calledor.dongast.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calledor.dongast.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * URL 이미지를 백그라운드에서 받아 보여주는 ImageView.
 * 콜백이 있으면 결과(flag 1 + 비트맵, 실패는 flag 0 + null)를 콜백에 넘기고, 없으면 직접 표시한다.
 */
public class GImageView extends ImageView {

	public interface Callback {
		public void callback(int flag, Object tag, Bitmap bmp);
	}

	// 받은 결과를 메인 스레드에서 받는 곳 (ZoomGImageView 도 같이 쓴다)
	interface IResult {
		public void onResult(Bitmap bmp);
	}

	private static final ExecutorService sPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GImageView");
			t.setDaemon(true);
			return t;
		}
	});

	private Callback mCallback = null;
	// 마지막 요청 번호: 뒤에 다른 요청이 들어오면 앞선 요청의 결과는 버린다
	private int mRequestSeq = 0;

	public GImageView(Context context) {
		super(context);
	}

	public GImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(Callback cb) {
		mCallback = cb;
	}

	public void setImageURL(String url) {
		setImageURL(url, url);
	}

	public void setImageURL(String url, String tag) {
		request(url, null, tag);
	}

	/**
	 * 파일을 getCacheDir()/fileName 에 받아 두고, 이미 있으면 받지 않고 그 파일을 쓴다.
	 */
	public void setImageURLCache(String url, String fileName) {
		request(url, new File(getContext().getCacheDir(), fileName), fileName);
	}

	private void request(String url, File cacheFile, final String tag) {
		final int seq = ++mRequestSeq;
		// 요청할 때 콜백이 없으면 뷰가 직접 비트맵을 표시한다
		final boolean showSelf = (mCallback == null);

		load(url, cacheFile, new IResult() {
			@Override
			public void onResult(Bitmap bmp) {
				if (seq != mRequestSeq) {
					return;
				}
				// 전달 시점의 콜백에 넘긴다 (도중에 null 로 바뀌었으면 버린다)
				if (mCallback != null) {
					mCallback.callback(bmp != null ? 1 : 0, tag, bmp);
				} else if (showSelf && bmp != null) {
					setImageBitmap(bmp);
				}
			}
		});
	}

	/**
	 * 백그라운드 스레드에서 비트맵을 읽고(cacheFile 이 있으면 파일 캐시 사용), 메인 스레드에서 result 를 부른다.
	 */
	static void load(final String url, final File cacheFile, final IResult result) {
		final Handler handler = new Handler(Looper.getMainLooper());

		sPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					byte[] data;
					if (cacheFile != null && cacheFile.isFile()) {
						data = readFile(cacheFile);
					} else {
						data = download(url);
						if (cacheFile != null) {
							writeFile(cacheFile, data);
						}
					}
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					LogUtil.e("GImageView load failed : " + url + " " + e);
				}

				final Bitmap loaded = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						result.onResult(loaded);
					}
				});
			}
		});
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setInstanceFollowRedirects(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + conn.getResponseCode());
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readFile(File file) throws Exception {
		return readAll(new FileInputStream(file));
	}

	// 다 받은 뒤에 이름을 바꿔서, 받다 만 파일이 캐시로 남지 않게 한다
	private static void writeFile(File file, byte[] data) throws Exception {
		File temp = new File(file.getParentFile(), file.getName() + ".part");
		OutputStream out = new FileOutputStream(temp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!temp.renameTo(file)) {
			temp.delete();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
