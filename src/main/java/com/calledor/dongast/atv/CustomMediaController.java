/*
 * Extends the standard media controller so that, once anchored, it also holds a right-aligned 30dp
 * image. Callers fetch that image through getImageButton and attach their own enlarge behaviour to
 * it.
 */
package com.calledor.dongast.atv;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.calledor.dongast.R;
import com.calledor.dongast.util.ImageUtil;

/**
 * 동영상 확대 기능 추가
 *
 */
public class CustomMediaController extends MediaController {

	ImageView screen ;
	
	Context mContext ;
	
	public CustomMediaController(Context context) {
		super(context);
		mContext = context ;
	}

	// 확대 버튼
	public ImageView getImageButton(){
		// This stays null until setAnchorView has run, so anchor the controller before wiring a
		// click listener.
		return screen ;
	}
	
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);

		// Each call builds and adds a new image, so anchoring twice leaves two images and screen
		// refers only to the newest.
		screen = new ImageView(getContext());
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameParams.width = (int) ImageUtil.dipToPixel(getContext(), 30);
		frameParams.height = (int) ImageUtil.dipToPixel(getContext(), 30);
		frameParams.gravity = Gravity.RIGHT;
		frameParams.setMargins(10, 10, 10, 10);
		screen.setImageResource(R.drawable.ic_full);
		addView(screen, frameParams);

	}

}
