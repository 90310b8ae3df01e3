/*
 * Shows the pre-login screen with the app title, a guide text and a login button. The button
 * starts the login screen for a result. A RESULT_OK answer opens AtvIntro and closes this screen,
 * while any other result leaves it open.
 */
package com.calledor.dongast.atv.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.LangUtil;

/**
 * 로그인 전 첫 화면 (앱 타이틀 + 로그인 버튼)
 * 로그인이 끝나면 AtvIntro 를 다시 열어 저장된 로그인 정보로 홈까지 이동한다.
 */
public class AtvUserLoginGate extends AtvBase {

	/**
	 * Static reference to the most recently created gate screen, assigned in setView.
	 */
	public static AtvUserLoginGate userLoginGateActivity = null;

	/**
	 * Request code for the login screen; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_LOGIN = 1001;

	private TextView mTxtGateTitle = null;
	private TextView mTxtGateGuide = null;
	private Button mBtnGateLogin = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_user_login_gate);

		// Assigned in setView, so the reference exists as soon as the layout is set, before
		// findView and init run.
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

		// The application's title is used when it is non-empty; otherwise the app_name resource is
		// used.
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

		// 로그인 성공: 로그인 정보는 AtvUserLogin 에서 저장됨. AtvIntro 가 자동 로그인으로 홈까지 연다
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			// The gate is finished after starting AtvIntro, so it is not left below the intro
			// screen.
			startActivity(new Intent(this, AtvIntro.class));
			finish();
		}
	}
}
