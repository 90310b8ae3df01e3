package com.calledor.dongast.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 확대/축소가 되는 GImageView: PhotoView 위에 GImageView 와 같은 방식으로 이미지를 받는다.
 */
public class ZoomGImageView extends PhotoView {

	public interface Callback {
		public void callback(int flag, Object tag, Bitmap bmp);
	}

	private Callback mCallback = null;
	// 마지막 요청 번호: 뒤에 다른 요청이 들어오면 앞선 요청의 결과는 버린다
	private int mRequestSeq = 0;

	public ZoomGImageView(Context context) {
		super(context);
	}

	public ZoomGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(Callback cb) {
		mCallback = cb;
	}

	/**
	 * 파일을 getCacheDir()/fileName 에 받아 두고, 이미 있으면 그 파일을 쓴다.
	 */
	public void setImageURLCache(String url, final String fileName) {
		final int seq = ++mRequestSeq;
		final boolean showSelf = (mCallback == null);

		GImageView.load(url, new File(getContext().getCacheDir(), fileName), new GImageView.IResult() {
			@Override
			public void onResult(Bitmap bmp) {
				if (seq != mRequestSeq) {
					return;
				}
				if (mCallback != null) {
					mCallback.callback(bmp != null ? 1 : 0, fileName, bmp);
				} else if (showSelf && bmp != null) {
					setImageBitmap(bmp);
				}
			}
		});
	}
}
