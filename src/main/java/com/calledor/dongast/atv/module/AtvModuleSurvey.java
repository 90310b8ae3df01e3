/*
 * Screen for one survey or vote module: it takes event and module ids plus a module JSON string
 * from the launching intent, then fetches the module from the server, then fetches its questions.
 * It builds one view per question inside mBaseSurvey and later posts the answers.
 * mJsonArrayQuestion and the children of mBaseSurvey are shared across these steps: answers are
 * collected by pairing question i with child view i. When moduleType is "vote", a finished
 * submission rebuilds the form instead of closing the screen.
 */
package com.calledor.dongast.atv.module;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.SurveyViewType1;
import com.calledor.dongast.view.SurveyViewType2;
import com.calledor.dongast.view.SurveyViewType3;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleSurvey extends AtvBase {

	private View mBaseData = null;
	private View mBaseNodata = null;
	private ScrollView mScroll = null;
	private LinearLayout mBaseSurvey = null;
	private Button mBtnSend = null;
	private TextView tvOverview = null;

	/**
	 * Both ids come from intent extras that default to 0, so any id below 1 makes getBundle return
	 * false.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;

	private JSONObject mJsonEvent = null; //이벤트 정보
	private JSONObject mJsonModule = null; //모듈 정보
	private String moduleType = null; //모듈 타입

	private JSONArray mJsonArrayQuestion = null; //설문 질문 정보


	/**
	 * One shared parameter object is used for every question view added in setData: full width,
	 * height wrapping the content.
	 */
	private LinearLayout.LayoutParams mLayoutParams = null;
	
	/**
	 * Set from the poll_overview property once the poll info arrives; it stays empty until then.
	 */
	String strOverview = "";

	@Override
	protected boolean getBundle() {

		String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());

		boolean result = true;

		// For example, event id 5 with module id 0 returns false and leaves mJsonModule null; the
		// JSON string is parsed only when both ids are at least 1.
		if(mEventID < 1 || mModuleID < 1) {
			result = false;
		}else{
			mJsonModule = JSONUtil.createObject(jsonStr);
		}

		return result;

	}


	@Override
	protected void setView() {
		setView(R.layout.atv_module_survey);
	}


	@Override
	protected void findView() {
		mBaseData = findViewById(R.id.baseData);
		mBaseNodata = findViewById(R.id.baseNodata);
		mScroll = (ScrollView) findViewById(R.id.scroll);
		mBaseSurvey = (LinearLayout) findViewById(R.id.baseSurvey);
		mBtnSend = (Button) findViewById(R.id.btnSend);
		tvOverview = (TextView) findViewById(R.id.tvOverview);

		mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.submit));

	}

	@Override
	protected void init() {

		mTxtTopTitle.setVisibility(View.VISIBLE);

		String eventName = JSONUtil.getString(mJsonModule, "name");
		moduleType = JSONUtil.getString(mJsonModule, "type");

		// 2: 영어
		if(mLanguageType == 2){
			eventName = JSONUtil.getString(mJsonModule, "name_en");
		}

		// The title comes from the intent JSON first; callApi_getModuleInfo sets it again from the
		// server response.
		mTxtTopTitle.setText(eventName);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);


		int back_button_bg_yn = 0;
		if(back_button_bg_yn == 0) {
			mBtnTopLeftImg.setBackground(null);
		}

		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Kept hidden until setData finds at least one question.
		mBtnSend.setVisibility(View.GONE);

		callApi_getModuleInfo();

	}

	/**
	 * Appends one view per question to mBaseSurvey and never clears it, so callers must call
	 * removeAllViews before running it again. Type 1 gets SurveyViewType1 with the "case" array,
	 * type 2 gets SurveyViewType2, and type 0 gets SurveyViewType3; any other type adds no view.
	 */
	private void setData() {

		tvOverview.setText(strOverview);

		for(int i = 0; mJsonArrayQuestion != null && i < mJsonArrayQuestion.length(); i++) {

			JSONObject json = JSONUtil.getJSONObject(mJsonArrayQuestion, i);
			int type = JSONUtil.getInteger(json, "type", -1);
			String title = JSONUtil.getString(json, "title", "");

			switch (type) {

				case 1:
					SurveyViewType1 surveyViewType1 = new SurveyViewType1(this);

					LogUtil.d("moduleType: " + moduleType);
					// Vote modules pass 30 and "center" to SurveyViewType1; other modules pass 20
					// and "left".
					if(moduleType.equals("vote")) {
						surveyViewType1.setQuestion(title, JSONUtil.getJSONArray(json, "case"), 30, "center");
					}else{
						surveyViewType1.setQuestion(title, JSONUtil.getJSONArray(json, "case"), 20, "left");
					}

					mBaseSurvey.addView(surveyViewType1, mLayoutParams);
					break;

				case 2:
					SurveyViewType2 surveyViewType2 = new SurveyViewType2(this);
					surveyViewType2.setQuestion(title);
					mBaseSurvey.addView(surveyViewType2, mLayoutParams);
					break;

				case 0:
					SurveyViewType3 surveyViewType3 = new SurveyViewType3(this);
					surveyViewType3.setQuestion(title, "");
					mBaseSurvey.addView(surveyViewType3, mLayoutParams);
					break;

			}

		}

		// The send button appears only when the question array is present and non-empty.
		if(mJsonArrayQuestion != null && mJsonArrayQuestion.length() > 0) {
			mBtnSend.setVisibility(View.VISIBLE);
		}

	}


	@Override
	protected void configureListener() {


		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Submits only when questions exist.
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//질문이 있을 때만 전송
				if(mJsonArrayQuestion != null && mJsonArrayQuestion.length() > 0) {

					for(int i=0; i < mJsonArrayQuestion.length(); i++) {
						JSONUtil.getJSONObject(mJsonArrayQuestion, i);
						mBaseSurvey.getChildAt(i);
					}

					callApi_insertPoll();


				}

			}

		});

	}


	/**
	 * Requests the module again and reads entity.module.properties for the "question" array and
	 * "poll_overview". It then builds the form and switches between the data and no-data layouts.
	 */
	private void callApi_getPollInfo() {

		GPClient client = new GPClient(AtvModuleSurvey.this, 200);
		client.setUri("https://survey-host.example/api/v1/module/" + mModuleID);
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addProgress();

		client.addHandler(new GFailedHandler() {

			public void failedExecute(GBean bean) {

				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// 401 shows the missing-module toast, 400 and 500 are only logged, and any other
				// status shows the generic system toast.
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				}else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}

			}

		});

		client.addHandler(new IHttpHandler() {

			public GBean handle(GBean bean) {

				JSONObject entity = (JSONObject) bean.get("entity");
				JSONObject module = JSONUtil.getJSONObject(entity, "module");
				JSONObject properties = JSONUtil.getJSONObject(module, "properties");
				mJsonArrayQuestion = JSONUtil.getJSONArray(properties, "question");

				strOverview = JSONUtil.getString(properties, "poll_overview");

				setData();

				// The no-data layout is shown when the array is absent or empty. Otherwise the
				// data layout is shown.
				setNodata(mJsonArrayQuestion == null || mJsonArrayQuestion.length() == 0);

				return null;

			}

		});
		GExecutor.getInstance().cancelAndExecute(client);

	}

	/**
	 * Builds a POST with module_id and one "answers[]" entry per handled question, in question
	 * order. Child view i is cast to the view class that matches the type of question i, so each
	 * question must have added exactly one child at the same index. For example, types [1, 0, 2]
	 * with the type-0 question unanswered and "hi" typed in the text box send getAnswer2(), then
	 * "", then "hi".
	 */
	private void callApi_insertPoll() {

		GPClient client = new GPClient(AtvModuleSurvey.this);
		client.setUri("https://survey-host.example/api/v1/poll");
		client.addProgress();

		client.addParameter("_method", "POST");
		client.addParameter("module_id", mModuleID);

		for(int i=0; i < mJsonArrayQuestion.length(); i++) {

			JSONObject json = JSONUtil.getJSONObject(mJsonArrayQuestion, i);
			View base = mBaseSurvey.getChildAt(i);
			int type = JSONUtil.getInteger(json, "type", -1);

			switch(type){

				case 0:
					SurveyViewType3 surveyViewType3 = (SurveyViewType3) base;
					// -1 means no choice was made. It is sent as an empty string so that the
					// answer positions stay aligned with the questions.
					if(surveyViewType3.getAnswer() == -1) {
						client.addParameter("answers[]", "");
					}else {
						client.addParameter("answers[]", surveyViewType3.getAnswer());
					}
					break;

				case 1:
					SurveyViewType1 surveyViewType1 = (SurveyViewType1) base;
					client.addParameter("answers[]", surveyViewType1.getAnswer2());
					break;

				case 2:
					SurveyViewType2 surveyViewType2 = (SurveyViewType2) base;
					// Empty text is sent as an empty string, which keeps one entry per question.
					if(surveyViewType2.getAnswer().length() < 1) {
						client.addParameter("answers[]", "");
					}else {
						client.addParameter("answers[]", surveyViewType2.getAnswer());
					}
					break;

			}

		}

		client.setDecoder(new GJSONDecoder(3));
		client.addProgress();

		client.addHandler(new GFailedHandler() {

			public void failedExecute(GBean bean) {

				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// A 400 on submit shows the duplicate-participation alert. After it closes, a vote
				// module rebuilds its form and any other module closes the screen.
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				}else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

					Alert alert = new Alert();
					alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.survey_duplication_join));
					alert.setOnCloseListener(new Alert.OnCloseListener() {

						@Override
						public void onClose(DialogInterface dialog, int which) {
							if(moduleType.equals("vote")) {
								// The views are cleared first because setData appends. Without
								// this step the questions would appear twice.
								mBaseSurvey.removeAllViews();
								setData();
							}else{
								finish();
							}
						}

					});

				}else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}

			}

		});

		client.addHandler(new IHttpHandler() {

			public GBean handle(GBean bean) {

				// On success, the same close behaviour applies: vote modules reset the form, and
				// other modules finish.
				Alert alert = new Alert();
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.survey_ok));
				alert.setOnCloseListener(new Alert.OnCloseListener() {

					@Override
					public void onClose(DialogInterface dialog, int which) {
						if(moduleType.equals("vote")) {
							mBaseSurvey.removeAllViews();
							setData();
						}else{
							finish();
						}
					}

				});

				return null;

			}

		});
		GExecutor.getInstance().cancelAndExecute(client);

	}

	/**
	 * 목록 갯수가 0개일 경우에 nodata 보여주는 함수. 실제 레이아웃 바꿔준다.
	 * @param isNo	Nodata
	 */
	private void setNodata(boolean isNo){

		// Also resets the no-data message from resources each time it runs.
		if(isNo){
			((TextView)findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_survey));
			mBaseData.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}else{
			mBaseData.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}

	}


	/**
	 * First request of the chain. It replaces mJsonModule with entity.module from the server,
	 * refreshes the title bar with that data, then calls callApi_getPollInfo. Any failure shows
	 * the system toast and switches to the no-data layout.
	 */
	private void callApi_getModuleInfo() {

		GPClient client = new GPClient(AtvModuleSurvey.this);
		client.setUri("https://survey-host.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {

			public void failedExecute(GBean bean) {
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				setNodata(true);
			}

		});

		client.addHandler(new IHttpHandler() {

			public GBean handle(GBean bean) {

				JSONObject jsonObj = (JSONObject) bean.get("entity");

				// If the entity is missing, toString throws before the assignment, so mJsonModule
				// keeps the value parsed from the intent and the error is only logged.
				try {

					Log.i("설문 모듈 데이터 ", jsonObj.toString());
					mJsonModule = JSONUtil.getJSONObject(jsonObj, "module");

				}catch(Exception e) {
					Log.e("설문 모듈 데이터 에러", e.toString());
				}

				/*
				* 공통화면 처리
				*/
				String eventName = JSONUtil.getString(mJsonModule , "name");
				if(mLanguageType == 2){
					eventName = JSONUtil.getString(mJsonModule , "name_en");
				}
				mTxtTopTitle.setText(eventName);
				mBtnTopLeftImg.setVisibility(View.VISIBLE);
				mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

				int back_button_bg_yn = 0;
				if(back_button_bg_yn == 0){
					mBtnTopLeftImg.setBackground(null);
				}


				mLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				mBtnSend.setVisibility(View.GONE);

				// The questions are loaded only after module info succeeds, so the title is set
				// before the form is built.
				callApi_getPollInfo();

				return null;

			}

		});
		GExecutor.getInstance().execute(client);


	}

}
