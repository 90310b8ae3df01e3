/*
 * Takes the offered width and derives its height from the drawable's aspect ratio. When there is
 * no drawable, or it reports no intrinsic size, it measures like a plain ImageView.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 주어진 폭에 맞추고 높이는 이미지 비율을 따르는 ImageView.
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context) {
		super(context);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// 예: 폭 1080, 이미지 800x600 이면 높이 810
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// The float division keeps the fraction and ceil rounds it up: width 100 with a 3x1 image
		// gives 33.33, so height 34.
		int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		setMeasuredDimension(width, height);
	}
}
