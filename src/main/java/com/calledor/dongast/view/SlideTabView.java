/*
 * Shows a horizontally scrolling row of buttons, each carrying a JSONObject given when it is
 * added. init sizes the tabs from the screen width and builds a shared text color list. addTab
 * appends buttons to one inner LinearLayout and binds each to its position index. A click only
 * passes the button, index and JSON to the registered listener and does not change selection; the
 * caller calls setTabOn to mark one tab selected and scroll toward it.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calledor.dongast.R;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.LogUtil;

import org.json.JSONObject;

/**
 *
 * 가로로 스크롤되는 탭 목록
 */
public class SlideTabView extends HorizontalScrollView {
	
	/**
	 * Only child of the scroll view and holds the tab buttons in order, so a tab's child index is
	 * its tab index.
	 */
	private LinearLayout 		mBase = null;
	private int[] 				mDeviceSize = null;
	private int 				TAB_MARGIN = 5;
	private int 				TAB_WIDTH = 0;
	
	// Resource
	private ColorStateList		mTabColorList = null;
	
	// Listener
	private InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;
	
	// Values
	private int 				mSelectTabIdx = 0;
	
	
	public SlideTabView(Context context) {
        super(context);
        init();
    }
	
	public SlideTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	private void init(){
		
		LogUtil.e("SlideTabView");
		
		setHorizontalScrollBarEnabled(false);
		
		mDeviceSize		= ImageUtil.getDisplaySize(getContext());
		TAB_MARGIN		= (int) ImageUtil.dipToPixel(getContext(), 3);
		// Three tabs plus their side margins fill the screen: with a 1080 px screen and a 9 px
		// margin, (1080 - 54) / 3 = 342, and 3 × (342 + 18) = 1080.
		TAB_WIDTH		= (mDeviceSize[0] - (TAB_MARGIN*6))/3; // 탭 기본 폭
		
		// 컬러 세팅
		int[][] states = new int[][] {
	            new int[] { android.R.attr.state_pressed }, // pressed
	            new int[] { android.R.attr.state_selected }, // selected
	            new int[] { 0 }  // default
	    };
		int[] colors = new int[] {
	            Color.WHITE,
	            Color.WHITE,
	            0xFFC8C8C8
	    };
		// Pressed and selected tabs get white text and all others light grey; the first matching
		// state row wins, so the default row must stay last.
		mTabColorList = new ColorStateList(states, colors);
	
		// 베이스
		mBase = new LinearLayout(getContext());
		addView(mBase, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	/**
	 * 
	 * 모든 탭 삭제
	 */
	public void clearTab(){
		mSelectTabIdx = 0;
		mBase.removeAllViews();
	}
	
	
	/**
	 * 
	 * 탭 추가
	 * @param json
	 * @param title
	 */
	public void addTab(final JSONObject json, String title){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(TAB_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(TAB_MARGIN, TAB_MARGIN, TAB_MARGIN, TAB_MARGIN);
		
		Button view = new Button(getContext());
		// The index is the child count before adding, so tabs are numbered 0, 1, 2… in append
		// order, and numbering restarts at 0 after clearTab.
		setTab(view, mBase.getChildCount(), json, title);
		mBase.addView(view, param);
	}
	
	
	private void setTab(final Button view, final int idx, final JSONObject json, String title){
		
		// 버튼이 눌렀을때 처리 되는 셋팅
		view.setText(title);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(12.0f);
		view.setBackgroundResource(R.drawable.s_btn_tap);
		view.setTextColor(mTabColorList);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set a click does nothing; otherwise the listener gets the index
				// and JSON captured when the tab was built.
				if(mOnClickJsonListener != null){
					mOnClickJsonListener.onClick(v, idx, json);
				}
			}
		});
	}
	
	
	
	/**
	 * 
	 * Tab OnClick 동작
	 * @param idx
	 */
	public void setTabOn(int idx){
		int tabCount = mBase.getChildCount();
		// An empty row or an index at or past the tab count leaves selection and scroll as they
		// were.
		if(tabCount > 0 && idx < tabCount){
			mSelectTabIdx = idx;
			for(int i = 0; i < tabCount; i++){
				mBase.getChildAt(i).setSelected(i == mSelectTabIdx);
			}
			// Scrolls so the tab before the selected one starts at the left edge; each tab spans
			// TAB_WIDTH plus two margins, so at 360 px per tab, index 2 scrolls to 360.
			smoothScrollTo((TAB_WIDTH + TAB_MARGIN + TAB_MARGIN) * (mSelectTabIdx - 1), 0);
		}
	}
	
	
	/**
	 * 
	 * Listner set
	 * @param listener
	 */
	public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener listener){
		mOnClickJsonListener = listener;
	}
}
