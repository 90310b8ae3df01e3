/*
 * Shows one event's module menu. getBundle reads the event JSON and id from the launching intent,
 * and init reads both fields, so it has to run after getBundle. init puts the app title in the
 * header with a settings button, reads the event's module list from the local database, and passes
 * it to an AtvModuleMainFragment in flModuleMain. The settings button opens AtvEventSettingMain
 * for the same event id.
 */
package com.calledor.dongast.atv.module;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvFragmentBase;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.atv.event.AtvEventSettingMain;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 이벤트 하나의 모듈 메뉴 (전통적인방식 메인)
 * 모듈 목록, 배너, 클릭 처리는 AtvModuleMainFragment 가 한다.
 */
public class AtvModuleMain extends AtvFragmentBase {

	/**
	 * Static handle to the most recently created instance, assigned in setView; nothing in this
	 * class clears it.
	 */
	public static AtvModuleMain moduleMainActivity = null;

	protected int mEventID = 0;
	protected JSONObject mJsonEvent = null;

	private DBHelper mDbHelper = null;
	/**
	 * Creates the DBHelper on first use and reuses that one instance afterwards.
	 */
	private DBHelper getDBHelper() {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}

		return mDbHelper;
	}

	@Override
	protected boolean getBundle() {
		mJsonEvent = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);

		// A missing EXTRAS_ID defaults to 0, so this returns true only for ids of 1 or more.
		return (mEventID >= 1);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_main_one);

		moduleMainActivity = this;
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void init() {
		Log.i("AtvModuleMain", "init()");

		// 타이틀 설정
		mImgTopTitle.setVisibility(View.GONE);
		mTxtTopTitle.setVisibility(View.VISIBLE);

		MainApplication myApp = (MainApplication) getApplication();
		mTxtTopTitle.setText(myApp.getAppTitle());

		mBtnTopLeftImg.setVisibility(View.GONE);
		mBtnTopRightImg2.setVisibility(View.VISIBLE);
		mBtnTopRightImg2.setBackgroundResource(R.drawable.btn_top_setting);

		// 해당 이벤트의 모듈 메뉴
		JSONArray module_json = getDBHelper().getEventModuleList(mEventID);
		// replace rather than add, so running init again swaps the fragment in flModuleMain
		// instead of stacking a second one over it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flModuleMain, new AtvModuleMainFragment(mJsonEvent, module_json, mEventID))
				.commit();
	}

	@Override
	protected void configureListener() {
		// 이벤트 관리
		mBtnTopRightImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvEventSettingMain.class);
				// CLEAR_TOP with SINGLE_TOP reuses an AtvEventSettingMain already in the task and
				// delivers this intent to it, instead of starting a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("EXTRAS_ID", mEventID);
				startActivity(intent);
			}
		});
	}
}
