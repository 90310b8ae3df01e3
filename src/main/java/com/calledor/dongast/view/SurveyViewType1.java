/*
 * Displays a multiple-choice question: a question text above a list of option rows built from a
 * JSONArray of strings. setQuestion rebuilds the rows, mViewList keeps them in order, and a tap on
 * a row makes it the only selected one. getAnswer and getAnswer2 then read back the selected row's
 * position or text, giving -1 or an empty string when nothing is selected.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class SurveyViewType1 extends LinearLayout {

	private TextView			mTxtQuestion = null;
	private LinearLayout		mBaseContent = null;
	private int[] 				mDeviceSize = null;
	private int 				TAB_MARGIN = 5;
	private int 				TAB_WIDTH = 0;
	
	// Resource
	private ColorStateList		mTabColorList = null;
	
	// Listener
	private InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;
	
	// Values
	private int 				mSelectTabIdx = 0;
	/**
	 * Option rows only, in display order; divider views live in mBaseContent but not here, so a
	 * list index equals the option's array index.
	 */
	private ArrayList<View>		mViewList = null;
	
	public SurveyViewType1(Context context) {
		super(context);
		init();
	}

	public SurveyViewType1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SurveyViewType1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		
		mViewList		= new ArrayList<>();
		mDeviceSize		= ImageUtil.getDisplaySize(getContext());
		TAB_MARGIN		= (int) ImageUtil.dipToPixel(getContext(), 3);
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
		mTabColorList = new ColorStateList(states, colors);
		
		
		// Inflates the question layout into this view; txtQuestion and baseContent are looked up
		// from it, so the layout must contain both ids.
		inflate(getContext(), R.layout.item_survey_type1, this);
		
		mTxtQuestion = (TextView) findViewById(R.id.txtQuestion);
		mBaseContent = (LinearLayout) findViewById(R.id.baseContent);
	}
	
	
	/**
	 * 
	 * 질문 변경하기 및 질문 세팅
	 * @param title
	 * @param array
	 * @param size
	 * @param gravity
	 */
	public void setQuestion(String title, JSONArray array, int size, String gravity){
		mTxtQuestion.setText(title);
		// 질문을 바꾸면 이전 항목은 지운다
		mViewList.clear();
		// Clearing the list and the container together keeps them in step; otherwise old rows
		// would stay on screen and indexes would no longer match the new array.
		mBaseContent.removeAllViews();
		if(array != null){
			Log.i("객관식 질문이 내용있을경우", "");
		// A lone option gets the center shape; otherwise the first gets top, the last foot and the
		// rest center, so three options give top, center, foot.
		if(array.length() == 1){
				View base = addOption(JSONUtil.getString(array, 0), 0, size, gravity);
				mViewList.add(base);
				base.setBackgroundResource(R.drawable.s_bg_survey_center);
			}else{
				for(int i = 0; i < array.length(); i++){
					View base = addOption(JSONUtil.getString(array, i), i, size, gravity);
					mViewList.add(base);
					if(i == 0){
						base.setBackgroundResource(R.drawable.s_bg_survey_top);
					}else if(i == array.length() - 1){
						base.setBackgroundResource(R.drawable.s_bg_survey_foot);
					}else{
						base.setBackgroundResource(R.drawable.s_bg_survey_center);
					}
				}
			}
			
			// Listeners are bound once all rows exist; each captures its own index so a tap
			// selects that row.
			for(int i = 0; i < mViewList.size(); i++){
				final int idx = i;
				mViewList.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setOptionOn(idx);
					}
				});
			}
		}
		else {
			Log.i("객관식질문 항목이 null인 경우", "");
		}
	
	}
	
	/**
	 * 
	 * 항목 추가
	 * @param title
	 * @param idx
	 * @param size
	 * @param gravity
	 * @return
	 */
	private View addOption(String title, int idx, int size, String gravity){
		LinearLayout base = 
				(LinearLayout) inflate(getContext(), R.layout.row_survey_type1, null);
		LinearLayout.LayoutParams layoutParams = 
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		// 라인 간격
		if(idx > 0){
			LinearLayout.LayoutParams lineParams = 
					new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			View lineView = new View(getContext());
			lineView.setBackgroundColor(0xFF808080);
			mBaseContent.addView(lineView, lineParams);
		}
		
		mBaseContent.addView(base, layoutParams);
		
		setOption(base, title, size, gravity);
		return base;
	}
	/**
	 * 세팅하기
	 * @param base
	 * @param title
	 * @param size
	 * @param gravity
	 */
	private void setOption(LinearLayout base, String title, int size, String gravity){
		
		((TextView) base.findViewById(R.id.txtTitle)).setText(title);
		((TextView) base.findViewById(R.id.txtTitle)).setTextSize(size);
		// Only "center" changes the alignment and any other value keeps the layout default;
		// gravity must be non-null since equals is called on it.
		if(gravity.equals("center")){
			((TextView) base.findViewById(R.id.txtTitle)).setGravity(Gravity.CENTER);
		}
		((ImageView) base.findViewById(R.id.imgCheck)).setVisibility(View.GONE);
	}
	
	/**
	 * 객관성 글을 선택 했을때 이미지 바꾸기
	 * @param idx
	 */
	private void setOptionOn(int idx){
		// Selects the tapped row and clears every other, so at most one row is selected at a time.
		for(int i = 0; i < mViewList.size(); i++){
			mViewList.get(i).setSelected(i == idx);
		}
	}
	
	
	
	/**
	 * 
	 * 객관식 답변
	 * @return
	 */
	public int getAnswer(){
		// Returns the first selected row's index, or -1 if none; with options A, B, C and B tapped
		// it returns 1.
		int selectIdx = -1;
		for(int i = 0; i < mViewList.size(); i++){
			if(mViewList.get(i).isSelected()){
				selectIdx = i;
				break;
			}
		}
		return selectIdx;
	}
	
	/**
	 * 
	 * 객관식 답변
	 * @return
	 */
	public String getAnswer2(){
		String result = "";
		for(int i = 0; i < mViewList.size(); i++){
			if(mViewList.get(i).isSelected()){
				// Reads the text shown in the row, which is the array string set for that option
				// by setOption.
				result = ((TextView) mViewList.get(i).findViewById(R.id.txtTitle)).getText().toString();
				break;
			}
		}
		return result;
	}

}
