/*
 * Shows one server image full screen in a zoomable PhotoView on black, with a title and a back
 * button that closes the screen. The image path from the "EXTRAS_DATA" extra is appended to the
 * media host and loaded through Universal Image Loader.
 */
package com.calledor.dongast.atv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.calledor.dongast.R;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * 사진 한 장 확대 보기 (약도 이미지, FrgSketchMap)
 * "EXTRAS_DATA" : 이미지 경로 (String)
 */
public class AtvShowPhotoView extends AtvBase {

	private PhotoView mPhotoView = null;
	private String mPath = "";

	@Override
	protected boolean getBundle() {
		mPath = getIntent().getStringExtra("EXTRAS_DATA");
		LogUtil.d("AtvShowPhotoView path : " + mPath);

		// False when the extra is missing or empty.
		return !FormatUtil.isNullorEmpty(mPath);
	}

	@Override
	protected void setView() {
		mPhotoView = new PhotoView(this);
		mPhotoView.setBackgroundColor(Color.BLACK);
		// FIT_CENTER scales the whole image to fit while keeping its aspect ratio.
		mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setView(mPhotoView);
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.photo_detail));

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// Cached both in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 and has
		// no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// 경로는 FrgSketchMap 과 같이 media 서버 기준
		ImageLoader.getInstance().displayImage("https://media.example" + mPath, mPhotoView, options);
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
