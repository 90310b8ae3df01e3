/*
 * Pages through a list of image URLs, building one zoomable image view with id ivImage per page
 * and using that view itself as the page key. URLs not starting with "http" are treated as server
 * paths and prefixed with the media host. Each download is cached under the file name of the raw
 * URL.
 */
package com.calledor.dongast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.dongast.R;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.view.ZoomGImageView;

import java.util.ArrayList;

/**
 * 사진 URL 목록을 확대 가능한 이미지 페이지(id ivImage)로 보여주는 페이저 어댑터.
 * 이미지는 getCacheDir()/파일명 에 받아 두어 공유할 때 그 파일을 쓴다.
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

	private Context mContext = null;
	private ArrayList<String> mUrlList = null;

	public PhotoViewPagerAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		mUrlList = urls;
	}

	public String getItemUrl(int position) {
		return mUrlList.get(position);
	}

	@Override
	public int getCount() {
		return mUrlList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view itself as the page object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ZoomGImageView imageView = new ZoomGImageView(mContext);
		imageView.setId(R.id.ivImage);

		final String url = getItemUrl(position);
		// 서버 경로면 미디어 호스트를 붙이고, http 로 시작하면 그대로 쓴다
		String fullUrl = url.startsWith("http") ? url : "https://media.example" + url;
		imageView.setCallback(new ZoomGImageView.Callback() {
			@Override
			public void callback(int flag, Object tag, Bitmap bmp) {
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					// The tag keeps the raw list URL, not the prefixed one.
					imageView.setTag(url);
				}
			}
		});
		imageView.setImageURLCache(fullUrl, FileUtil.getFileName(url));

		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ZoomGImageView) object).setCallback(null);
		// The page object is the view from instantiateItem, so it is removed directly.
		container.removeView((View) object);
	}
}
