package com.calledor.dongast.atv.user;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 로그인 전 첫 화면 (앱 타이틀 + 로그인 버튼)
 * 로그인이 끝나면 AtvIntro.startAppHome 과 같이 내 이벤트를 받아 홈으로 이동한다.
 */
public class AtvUserLoginGate extends AtvBase {

	public static AtvUserLoginGate userLoginGateActivity = null;

	private static final int REQUEST_LOGIN = 1001;

	private TextView mTxtGateTitle = null;
	private TextView mTxtGateGuide = null;
	private Button mBtnGateLogin = null;

	private DBHelper mDbHelper = null;

	private DBHelper getDBHelper() {
		if (mDbHelper == null)
			mDbHelper = new DBHelper(this);

		return mDbHelper;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_user_login_gate);

		userLoginGateActivity = this;
	}

	@Override
	protected void findView() {
		mTxtGateTitle = (TextView) findViewById(R.id.txtGateTitle);
		mTxtGateGuide = (TextView) findViewById(R.id.txtGateGuide);
		mBtnGateLogin = (Button) findViewById(R.id.btnGateLogin);
	}

	@Override
	protected void init() {
		// 첫 화면이라 상단 타이틀바는 숨긴다
		mBaseTopTitle.setVisibility(View.GONE);

		MainApplication myApp = (MainApplication) getApplication();
		String title = myApp.getAppTitle();
		if (FormatUtil.isNullorEmpty(title)) {
			title = getString(R.string.app_name);
		}
		mTxtGateTitle.setText(title);
		mTxtGateGuide.setText(LangUtil.getStringFromRes(getContext(), R.string.gate_guide));
		mBtnGateLogin.setText(LangUtil.getStringFromRes(getContext(), R.string.gate_login));
	}

	@Override
	protected void configureListener() {
		mBtnGateLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvUserLogin.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 로그인 성공: 로그인 정보는 AtvUserLogin 에서 저장됨
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			callApi_getMyEventList();
		}
	}

	/**
	 * 내 이벤트 목록 (AtvIntro.callApi_getMyEventList 와 동일)
	 */
	private void callApi_getMyEventList() {

		getDBHelper().deleteEventMy();
		GPClient client = new GPClient(this);
		client.setUri("http://api.example/api/v1/event");
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Log.i("마이이벤트 가져오기 실패", "401에러");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Log.i("마이이벤트 가져오기 기타에러", "");
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = (JSONArray) bean.get("entity");
				LogUtil.d("AtvUserLoginGate 이벤트 리스트 jsonArray : " + jsonArray.toString());
				addSortList(jsonArray);
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	private void addSortList(JSONArray events) {
		JSONArray sortedJsonArray = new JSONArray();

		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		for (int i = 0; i < events.length(); i++) {
			try {
				jsonValues.add(events.getJSONObject(i));
			} catch (JSONException e) {
				Log.e("Json exception", e.toString());
			}
		}

		// begin_at 기준 내림차순 정렬
		Collections.sort(jsonValues, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				return JSONUtil.getString(rhs, "begin_at", "").compareTo(JSONUtil.getString(lhs, "begin_at", ""));
			}
		});

		for (int i = 0; i < jsonValues.size(); i++) {
			sortedJsonArray.put(jsonValues.get(i));
		}

		getDBHelper().insertEventList_My(sortedJsonArray);

		// 첫번째 이벤트를 '현재이벤트번호'로 저장
		JSONObject jsonObject = JSONUtil.getJSONObject(sortedJsonArray, 0);
		int id = JSONUtil.getInteger(jsonObject, "id");
		MainApplication myApp = (MainApplication) getApplication();
		myApp.setMainEventId(id);

		if (SPUtil.getInstance().getUserLevel(getApplicationContext()) <= 25) {
			// 일반회원
			Intent intent = new Intent(this, AtvOneAppMain.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, AtvModuleMainNew.class);
			intent.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
			intent.putExtra("EXTRAS_ID", id);
			startActivity(intent);
			finish();
		}
	}
}
