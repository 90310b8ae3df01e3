/*
 * Shows a horizontally scrolling row of buttons like SlideTabView, but sized four to a screen with
 * no margins. It adds a second addTab that draws a tab only from a given background resource, with
 * no text. Each button is bound to its position index and a JSONObject, and a click forwards the
 * button, index and JSON to the registered listener. setTabOn marks one tab selected and scrolls
 * toward it; clicks alone do not change selection.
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
public class SlideTabViewCustom extends HorizontalScrollView {
	
	private LinearLayout 		mBase = null;
	private int[] 				mDeviceSize = null;
	private int 				TAB_MARGIN = 0;
	private int 				TAB_WIDTH = 0;
	
	// Resource
	private ColorStateList		mTabColorList = null;
	
	// Listener
	private InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;
	
	// Values
	private int 				mSelectTabIdx = 0;
	
	
	public SlideTabViewCustom(Context context) {
        super(context);
        init();
    }
	
	public SlideTabViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideTabViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	private void init(){
		
		LogUtil.e("SlideTabViewCustom");
		
		setHorizontalScrollBarEnabled(false);
		
		mDeviceSize		= ImageUtil.getDisplaySize(getContext());
		TAB_MARGIN		= (int) ImageUtil.dipToPixel(getContext(), 0);
		// dipToPixel of 0 gives a zero margin, so each tab is a quarter of the screen: a 1080 px
		// screen gives four 270 px tabs that fill it exactly.
		TAB_WIDTH		= (mDeviceSize[0] - (TAB_MARGIN* 0))/4; // 탭 기본 폭
		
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
		// Pressed and selected tabs get white text and others light grey; the first matching state
		// row wins, so the default row must stay last.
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
		// The index is the child count before adding, so tabs number 0, 1, 2… in append order
		// across both addTab forms, restarting at 0 after clearTab.
		setTab(view, mBase.getChildCount(), json, title);
		mBase.addView(view, param);
	}
	
	/**
	 * Same size, margins and index rules as the text tab, but the button shows only the drawable
	 * named by bg_resource_id; title is not displayed.
	 */
	public void addTab(final JSONObject json, String title, int bg_resource_id){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(TAB_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(TAB_MARGIN, TAB_MARGIN, TAB_MARGIN, TAB_MARGIN);
		
		Button view = new Button(getContext());
		setTab(view, mBase.getChildCount(), json, title, bg_resource_id);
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
	
	private void setTab(final Button view, final int idx, final JSONObject json, String title, int bg_resource_id){
		
		// 버튼이 눌렀을때 처리 되는 셋팅
		view.setText("");
		view.setGravity(Gravity.CENTER);
		view.setTextSize(12.0f);
		// The caller's resource replaces the shared tab background; the color list is still
		// applied even though the text is empty.
		view.setBackgroundResource(bg_resource_id);
		view.setTextColor(mTabColorList);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
			// With zero margins each step is just TAB_WIDTH, so index 3 with 270 px tabs scrolls
			// to 540, leaving the previous tab at the left edge.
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
