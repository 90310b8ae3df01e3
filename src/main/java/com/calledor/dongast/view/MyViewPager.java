package com.calledor.dongast.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 이벤트 페이지 안의 메인 이미지 페이저 (레이아웃에서 쓰는 이름).
 * 바깥 페이저 안에서의 가로 끌기는 ViewPager 가 이미 안쪽 페이저에 먼저 넘긴다.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
