/*
 * Shows a free-text question: setQuestion sets the question text, and getAnswer returns whatever
 * the user typed, with a localized hint shown while the field is empty.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.util.LangUtil;

public class SurveyViewType2 extends LinearLayout {

	private TextView			mTxtQuestion = null;
	private EditText			mEdtContent = null;
	
	public SurveyViewType2(Context context) {
		super(context);
		init();
	}

	public SurveyViewType2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SurveyViewType2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		// The layout must supply txtQuestion and edtContent, which are looked up right after
		// inflating.
		inflate(getContext(), R.layout.item_survey_type2, this);
		mTxtQuestion = (TextView) findViewById(R.id.txtQuestion);
		mEdtContent = (EditText) findViewById(R.id.edtContent);
		mEdtContent.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_input));
	}
	
	
	/**
	 * 
	 * 주관식 질문 작성
	 * @param title
	 */
	public void setQuestion(String title){
		mTxtQuestion.setText(title);
	}
	
	
	/**
	 * 
	 * 주관식 답변
	 * @return
	 */
	public String getAnswer(){
		// Returns the text as typed, an empty string when nothing was entered.
		return mEdtContent.getText().toString();
	}
	

}
