/*
 * A button whose label can be reloaded from its string resource in the current language. The
 * constructors that receive attributes capture the resource id of android:text, and refresh sets
 * the text again through LangUtil.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.util.LangUtil;

/**
 * 탭 버튼. 모양은 selected 상태를 따르고(배경 selector), refresh() 는 레이아웃의
 * android:text 문자열을 현재 언어로 다시 넣는다.
 */
public class MultiButton extends Button implements InterfaceSet.IRefresh {

	private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

	private int mTextResId = 0;

	public MultiButton(Context context) {
		super(context);
	}

	public MultiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getAttributeResourceValue gives 0 when android:text is literal text or absent, and
		// refresh then leaves the label unchanged.
		mTextResId = attrs.getAttributeResourceValue(NS_ANDROID, "text", 0);
	}

	public MultiButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextResId = attrs.getAttributeResourceValue(NS_ANDROID, "text", 0);
	}

	@Override
	public void refresh() {
		if (mTextResId != 0) {
			setText(LangUtil.getStringFromRes(getContext(), mTextResId));
		}
	}
}
