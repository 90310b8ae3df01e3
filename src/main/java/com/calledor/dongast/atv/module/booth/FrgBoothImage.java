/*
 * Shows one map entry as an image page. The map JSON comes in through the constructor and is also
 * saved as a string argument. A fragment the system rebuilds with the empty constructor reads it
 * back at the start of onCreateView. init, which loads the image and hides the download row, and
 * configureListener, which wires the taps, both read mMapInfo, so that restore has to come first.
 */
package com.calledor.dongast.atv.module.booth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvShowPhotoView;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

/**
 * A page of AtvBooth: the exhibition floor image ("photo_1" of one /api/v1/map entry) on
 * atv_img_slide. A tap opens it zoomable in AtvShowPhotoView; the download row opens "href".
 */
public class FrgBoothImage extends Fragment {

	/**
	 * Argument key under which the map JSON is kept as a string.
	 */
	private static final String ARG_MAP_INFO = "map_info";

	private View mBase = null;
	private JSONObject mMapInfo = null;
	private ResizableImageView ivImage = null;
	private LinearLayout mLlFileDownload = null;

	public FrgBoothImage() {
	}

	public FrgBoothImage(JSONObject mapInfo) {
		mMapInfo = mapInfo;
		// 시스템이 다시 만들 때도 지도 정보를 쓰도록 인자로 남긴다
		Bundle args = new Bundle();
		// A null map is saved as an empty string rather than a missing argument.
		args.putString(ARG_MAP_INFO, mapInfo == null ? "" : mapInfo.toString());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field is already set when the JSON constructor was used; only a rebuilt fragment
		// reads it from the arguments.
		if(mMapInfo == null && getArguments() != null) {
			mMapInfo = JSONUtil.createObject(getArguments().getString(ARG_MAP_INFO));
		}

		mBase = inflater.inflate(R.layout.atv_img_slide, null);
		ivImage = (ResizableImageView) mBase.findViewById(R.id.ivImage);
		mLlFileDownload = (LinearLayout) mBase.findViewById(R.id.llFileDownload);

		init();
		configureListener();
		return mBase;
	}

	private void init() {
		final String photo = JSONUtil.getString(mMapInfo, "photo_1", "", false);
		if(!FormatUtil.isNullorEmpty(photo)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// photo_1 holds a relative path, so the media host is put in front. When it is empty
			// nothing is loaded and the layout's own image stays.
			ImageLoader.getInstance().displayImage("https://media.example" + photo, ivImage, options);
		}

		// 다운로드 링크가 없으면 줄을 숨긴다
		if(FormatUtil.isNullorEmpty(JSONUtil.getString(mMapInfo, "href", ""))) {
			mLlFileDownload.setVisibility(View.GONE);
		}
	}

	private void configureListener() {
		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = JSONUtil.getString(mMapInfo, "photo_1", "");
				if(!FormatUtil.isNullorEmpty(url)) {
					Intent i = new Intent(v.getContext(), AtvShowPhotoView.class);
					i.putExtra("EXTRAS_DATA", url);
					startActivity(i);
				}
			}
		});

		mLlFileDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String href = JSONUtil.getString(mMapInfo, "href", "");
				if(!href.startsWith("http://") && !href.startsWith("https://")) {
					href = "http://" + href;
				}
				try {
					// When no app can open the link, the exception is caught and only logged.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
				} catch (Exception e) {
					Log.e("ACTION_VIEW 에러", e.toString());
				}
			}
		});
	}
}
