/*
 * Changes the signed-in user's password. checkInput validates the three fields against the locally
 * saved password and only then calls callApi_updatePassword. That call sends a PUT to the user
 * resource and, on success, stores the new password locally. The screen then closes with a toast.
 */
package com.calledor.dongast.atv.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 비밀번호 변경
 */
public class AtvUserPWEdit extends AtvBase {

	private TextView mTxtPWCurrent = null;
	private TextView mTxtPWNew = null;
	private TextView mTxtPWConfirm = null;
	/**
	 * Holds the current password, which must equal the one saved in SPUtil.
	 */
	private EditText mEdtPWCurrent = null;
	/**
	 * Holds the new password; it must have at least 4 characters.
	 */
	private EditText mEdtPWNew = null;
	/**
	 * Must equal the new password exactly; no trimming is applied to any of the three fields.
	 */
	private EditText mEdtPWConfirm = null;
	private Button mBtnPWSave = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_user_pw_edit);
	}

	@Override
	protected void findView() {
		mTxtPWCurrent = (TextView) findViewById(R.id.txtPWCurrent);
		mTxtPWNew = (TextView) findViewById(R.id.txtPWNew);
		mTxtPWConfirm = (TextView) findViewById(R.id.txtPWConfirm);
		mEdtPWCurrent = (EditText) findViewById(R.id.edtPWCurrent);
		mEdtPWNew = (EditText) findViewById(R.id.edtPWNew);
		mEdtPWConfirm = (EditText) findViewById(R.id.edtPWConfirm);
		mBtnPWSave = (Button) findViewById(R.id.btnPWSave);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.password_edit));

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mTxtPWCurrent.setText(LangUtil.getStringFromRes(getContext(), R.string.pwedit_current));
		mTxtPWNew.setText(LangUtil.getStringFromRes(getContext(), R.string.pwedit_new));
		mTxtPWConfirm.setText(LangUtil.getStringFromRes(getContext(), R.string.pwedit_confirm));
		mBtnPWSave.setText(LangUtil.getStringFromRes(getContext(), R.string.pwedit_save));
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnPWSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInput();
			}
		});
	}

	/**
	 * 입력 확인: 현재 비밀번호 일치, 4자리 이상, 새 비밀번호 = 확인
	 */
	private void checkInput() {
		String current = mEdtPWCurrent.getText().toString();
		String newPw = mEdtPWNew.getText().toString();
		String confirm = mEdtPWConfirm.getText().toString();

		// The checks run in a fixed order and only the first failure is shown. For example, a
		// wrong current password reports only that error, even if the new password is too short. A
		// new password of "abc" (3 characters) fails the length check.
		if (!current.equals(SPUtil.getInstance().getUserPW(getContext()))) {
			Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pwedit_err_current));
		} else if (newPw.length() < 4) {
			Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pwedit_err_length));
		} else if (!newPw.equals(confirm)) {
			Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pwedit_err_confirm));
		} else {
			callApi_updatePassword(newPw);
		}
	}

	/**
	 * API Call : 사용자 정보 수정 (비밀번호)
	 */
	private void callApi_updatePassword(final String newPw) {
		// The user number from SPUtil picks the user resource in the request path.
		int userNumber = SPUtil.getInstance().getUserNumber(getContext());

		GPClient client = new GPClient(this);
		client.setUri("https://app-server.example/api/v1/user/" + userNumber);
		// GPClient reads "_method" to choose the HTTP verb, so this request goes out as a PUT with
		// a form body.
		client.addParameter("_method", "PUT");
		client.addParameter("password", newPw);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// 401 shows a login-required toast. 400 is logged, and both 400 and any other
				// failure show the same system toast.
				if (bean.getHttpStatus() == 401) {
					// 로그인 필요
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// 자동로그인에서 다시 보내는 비밀번호 갱신
				SPUtil.getInstance().setUserPW(getContext(), newPw);

				Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pwedit_done));
				finish();
				return null;
			}
		});

		// Any request from this client still running is cancelled before this one starts.
		GExecutor.getInstance().cancelAndExecute(client);
	}
}
