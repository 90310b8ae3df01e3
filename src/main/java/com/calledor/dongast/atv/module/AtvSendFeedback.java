/*
 * Shows a feedback message handed over by the launching intent and, once the user confirms in a
 * dialog, asks the server to send the feedback message for one event. getBundle stores the event
 * id, module id and message text from the intent extras, and init puts that text on screen. The
 * send button opens an OK/Cancel alert whose close callback starts callApi_SendFeedback. Each
 * request is built on a GPClient with one handler for failed statuses and one for success, then
 * handed to GExecutor.
 */
package com.calledor.dongast.atv.module;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvSendFeedback extends AtvBase {
	private TextView tvsend = null;
	private TextView mTxtContent = null;
	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonModule = null;
    private String lms_content = "";


	@Override
    protected boolean getBundle(){
		getIntent().getStringExtra("EXTRAS_JSON_STRING");
		// A missing extra leaves the id at 0, and that 0 then goes into the request path.
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        lms_content = getIntent().getStringExtra("EXTRAS_DATA");

		LogUtil.d("AtvSendFeedback mEventID : " + mEventID);
		LogUtil.d("AtvSendFeedback mModuleID : " + mModuleID);
		return true;
	}

	@Override
    protected void setView(){
        setView(R.layout.atv_send_feedback);
    }

 	@Override
    protected void findView(){
    	tvsend = (TextView)findViewById(R.id.tvsend);
    	mTxtContent = (TextView)findViewById(R.id.txtContent);
    }

	@Override
    protected void init(){
		//Detail 제목 변경...
		mTxtTopTitle.setText("Feedback 발송");
		mTxtTopTitle.setVisibility(View.VISIBLE);


		//좌측 버튼 설정..
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		int back_button_bg_yn = 0;
		if(back_button_bg_yn==0)
			mBtnTopLeftImg.setBackground(null);

		// Needs findView to have set mTxtContent first, or this call throws a
		// NullPointerException.
		mTxtContent.setText(lms_content);
	}

	@Override
    protected void configureListener(){
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tvsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        // Only a close result of 1 sends the request; any other value of which
                        // closes the dialog without calling the server.
                        if (which == 1) {
                            callApi_SendFeedback();
                        }
                    }
                });
                alert.showAlert(getContext(), "Feedback 참여 안내문구를 지금 전송할까요?", false, new String[]{getString(R.string.ok), getString(R.string.cancel)});
			}
		});
	}

	/**
	 * Fetches the module by mModuleID and replaces the on-screen text with the module's
	 * description, so it overwrites whatever init put there from the intent.
	 */
	private void callApi_getContact() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://media-host.example/api/v1/module/"+mModuleID);
		// The HTTP verb is passed as a "_method" parameter instead of being chosen by the client
		// call.
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// A 401 tells the user no module is registered, 400 and 500 are only logged, and
				// any other failure shows the generic system alert.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(),"등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// The text is read at entity.module.properties, so it depends on the decoder
				// having put a JSONObject under "entity".
				JSONObject json_data = (JSONObject) bean.get("entity");
				JSONObject json_module = JSONUtil.getJSONObject(json_data, "module");
				JSONObject json_properties = JSONUtil.getJSONObject(json_module, "properties");
				// A language type of 1 shows "desc"; any other value falls back to "desc_en".
				if (mLanguageType == 1){
					mTxtContent.setText(JSONUtil.getString(json_properties, "desc")); // 국문
				}
				else {
					mTxtContent.setText(JSONUtil.getString(json_properties, "desc_en")); //영문
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Posts to the send_feedback_message endpoint for mEventID with no body parameters besides the
	 * method.
	 */
	private void callApi_SendFeedback() {
		GPClient client = new GPClient(this, 100);
		client.setUri("https://media-host.example/api/v1/event/" + mEventID + "/send_feedback_message");
		client.addParameter("_method", "POST");
		client.setDecoder(new GJSONDecoder(3));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// A 411 shows a short "send failed" toast, 400 and 500 are only logged, and any
				// other status shows the generic system alert.
				if (bean.getHttpStatus() == 411) {
					Toast.makeText(getContext(), "전송에 실패했습니다.", Toast.LENGTH_SHORT).show();
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// Success is reported whatever the response body holds, since the bean is not
				// read.
				Toast.makeText(getContext(), "전송이 완료되었습니다.", Toast.LENGTH_SHORT).show();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

}
