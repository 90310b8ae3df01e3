/*
 * Shows a 0-to-10 rating question. setQuestion sets the question and hint text and rebuilds eleven
 * option cells numbered 0 through 10. Tapping a cell makes it the only selected one, and getAnswer
 * reports the selected position, which equals the number shown, or -1 when nothing was tapped.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.util.ImageUtil;

import java.util.ArrayList;

public class SurveyViewType3 extends LinearLayout {

	// Item
	private TextView			mTxtQuestion = null;
	private TextView			mTxtHint = null;
	private LinearLayout		mBaseContent = null;
	
	// Values
	private int TAB_HEIGHT = 0;
	private ArrayList<View>		mViewList = null;
	
	
	public SurveyViewType3(Context context) {
		super(context);
		init();
	}

	public SurveyViewType3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SurveyViewType3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		mViewList = new ArrayList<>();
		// Fixed cell height of 50 dp, e.g. 150 px at a density of 3, used for both the cells and
		// the dividers.
		TAB_HEIGHT	= (int) ImageUtil.dipToPixel(getContext(), 50);
		
		inflate(getContext(), R.layout.item_survey_type3, this);
		
		mTxtQuestion = (TextView) findViewById(R.id.txtQuestion);
		mTxtHint = (TextView) findViewById(R.id.txtHint);
		mBaseContent = (LinearLayout) findViewById(R.id.baseContent);
	}
	
	
	
	
	public void setQuestion(String title, String hint){
		mTxtQuestion.setText(title);
		mTxtHint.setText(hint);
		// 질문을 바꾸면 이전 항목은 지운다
		mViewList.clear();
		mBaseContent.removeAllViews();
		// 0부터 10까지 11단계 선택 항목
		for(int i = 0; i < 11; i++){
			View base = addOption(String.valueOf(i), i);
			mViewList.add(base);
			// The two end cells get the left and right shapes and the nine middle cells the center
			// shape.
			if(i == 0){
				base.setBackgroundResource(R.drawable.s_bg_step_left);
			}else if(i == 10){
				base.setBackgroundResource(R.drawable.s_bg_step_right);
			}else{
				base.setBackgroundResource(R.drawable.s_bg_step_center);
			}
		}
		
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
	
	
	/**
	 * 
	 * 항목 추가
	 * @param title
	 * @param idx
	 * @return
	 */
	private View addOption(String title, int idx){
		LinearLayout base = 
				(LinearLayout) inflate(getContext(), R.layout.row_survey_type3, null);
		LinearLayout.LayoutParams layoutParams = 
				new LayoutParams(LayoutParams.MATCH_PARENT, TAB_HEIGHT);
				// Weight 1 on every cell shares the container's space equally among the eleven
				// cells along its orientation.
				layoutParams.weight = 1;
		
		// 라인 간격
		if(idx > 0){
			LinearLayout.LayoutParams lineParams = 
					new LayoutParams(1, TAB_HEIGHT);
			View lineView = new View(getContext());
			lineView.setBackgroundColor(0xFF808080);
			mBaseContent.addView(lineView, lineParams);
		}
		
		mBaseContent.addView(base, layoutParams);
		
		setOption(base, title);
		return base;
	}
	/**
	 * 세팅하기
	 * @param base
	 * @param title 
	 */
	private void setOption(LinearLayout base, String title){
		((TextView) base.findViewById(R.id.txtTitle)).setText(title);
	}
	
	/**
	 * 객관성 글을 선택 했을때 이미지 바꾸기
	 * @param idx
	 */
	private void setOptionOn(int idx){
		// Selects the tapped cell and clears all others, so at most one cell is selected.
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
		// Returns the first selected index or -1; since cell i shows the number i, tapping 7
		// returns 7.
		int selectIdx = -1;
		for(int i = 0; i < mViewList.size(); i++){
			if(mViewList.get(i).isSelected()){
				selectIdx = i;
				break;
			}
		}
		return selectIdx;
	}
	
}
