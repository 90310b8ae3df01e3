/*
 * Collects a participant's name, phone and a third free-text field, then registers that
 * participant for one event with a POST request and closes the screen when the server accepts it.
 * The event ID comes from the launching intent in getBundle, and the inputs are bound in findView,
 * which must run before the Next listener reads them. The login email sent to the server is not
 * typed by the user. It is built from the typed phone number plus a guest suffix kept in SPUtil,
 * so a participant can register without an account. callApi_getUserInfo builds the same email to
 * look a user up and copies one stored field back into the third input.
 */
package com.calledor.dongast.atv.module.regist;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.calledor.dongast.util.SPUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleRegistB extends AtvBase {

    /**
     * Set in setView to the instance whose layout was last inflated, giving other code a static
     * handle on this screen.
     */
    public static AtvModuleRegistB moduleRegist = null;

    private EditText mEdtName = null;
    private EditText mEdtPhone = null;
    private EditText mEdtEmail = null;
    private Button mBtnNext = null;

    /**
     * Holds the entity returned by the user lookup; only that lookup's success handler writes it.
     */
    private JSONObject mUserInfo = null;
    /**
     * Event the participant is registered into; it is 0 when the intent has no "mEventID" extra,
     * and it is sent unchanged as event_id.
     */
    private int mEventID = 0;
    /**
     * Attendance choices for the two days; the Next check treats a negative value as not chosen,
     * and this class keeps them at 2 and 1.
     */
    int part1 = 2;
    int part2 = 1;
    /**
     * These copy the other registration screens' static instance fields once, when this activity
     * object is constructed, so they keep whatever those fields held at that moment.
     */
    AtvModuleRegistAgree1 moduleRegistAgree1 = AtvModuleRegistAgree1.moduleRegistAgree1;
    AtvModuleRegistAgree2 moduleRegistAgree2 = AtvModuleRegistAgree2.moduleRegistAgree2;
    AtvModuleRegistSign moduleRegistSign = AtvModuleRegistSign.moduleRegistSign;

    @Override
    protected boolean getBundle() {
        mEventID = getIntent().getIntExtra("mEventID", 0);
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_regist_b);

        moduleRegist = this;
    }

    @Override
    protected void findView() {
        mEdtName = (EditText)findViewById(R.id.edtName);
        mEdtPhone = (EditText)findViewById(R.id.edtPhone);
        mEdtEmail = (EditText)findViewById(R.id.edtEmail);
        mBtnNext = (Button)findViewById(R.id.btnNext);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        // The flag is a local constant false, so the back button's background is always removed.
        boolean back_button_bg_yn = false;
        if (back_button_bg_yn == false) {
            mBtnTopLeftImg.setBackground(null);
        }
        mTxtTopTitle.setText("참가자 등록");
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEdtName.getText().toString();
                String phone = mEdtPhone.getText().toString();
                String email = mEdtEmail.getText().toString();
                int first_day_part = part1;
                int second_day_part = part2;

                // Validation order: an empty name, phone or third field shows the required-fields
                // toast first, and only then are the day choices checked. Example: part1=2 and
                // part2=1 are both non-negative, so filled fields lead straight to
                // callApi_insertUser.
                if(name.length() < 1 || phone.length() < 1 || email.length() < 1) {
                    Toast.makeText(getApplicationContext(), "필수 사항을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    if (first_day_part < 0 || second_day_part < 0) {
                        Toast.makeText(getApplicationContext(), "모든 참가 여부를 선택해주세요.", Toast.LENGTH_SHORT).show();
                    } else {
                        callApi_insertUser();
                    }
                }

            }
        });

    }

    //유저정보 통신
    private void callApi_getUserInfo() {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://api.example/api/v1/user/user_inspect");
        // The HTTP verb is passed as a "_method" parameter, as in the insert request below.
        client.addParameter("_method", "GET");

        // These checks run after the client is built but before anything is queued, so a blank
        // name or phone returns without sending a request.
        if(mEdtName.getText().toString().length() < 1){
            Toast.makeText(getApplicationContext(),"성명을 입력하세요",Toast.LENGTH_SHORT).show();
            return;
        }

        if(mEdtPhone.getText().toString().length() < 1){
            Toast.makeText(getApplicationContext(),"휴대폰번호를 입력하세요",Toast.LENGTH_SHORT).show();
            return;
        }

        //아이디 없는 상태에서도 회원가입을 가능하게 임의아이디 부여
        client.addParameter("email", mEdtPhone.getText().toString() + SPUtil.getInstance().getAppGuestEmail(getApplicationContext()));

        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // Status 411 toasts that the email is missing, 412 toasts that no member info
                // exists and clears the third field, 413 and 500 are only logged, and any other
                // status shows the generic system alert.
                if(bean.getHttpStatus() == HttpURLConnection.HTTP_LENGTH_REQUIRED) {
                    Alert.toastLong(AtvModuleRegistB.this.getContext(), "email 정보가 없습니다.");
                } else if (bean.getHttpStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
                    Alert.toastLong(AtvModuleRegistB.this.getContext(), "회원정보가 없습니다.");
                    mEdtEmail.setText("");
                } else if (bean.getHttpStatus() == 413) {
                    LogUtil.e("wrong admin level. if user's admin level != 40");
                } else if (bean.getHttpStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + HttpURLConnection.HTTP_INTERNAL_ERROR);
                } else {
                    Alert.toastLong(AtvModuleRegistB.this.getContext(), LangUtil.getStringFromRes(AtvModuleRegistB.this.getContext(), R.string.alert_system));
                }
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean gBean) {
                // On success the entity's greeting_en value is copied into the third input;
                // callApi_insertUser stores that input under the same key, so a found user's
                // earlier value comes back.
                mUserInfo = (JSONObject)gBean.get("entity");
                LogUtil.e("mUserInfo_regi : " + mUserInfo.toString());
                String email = JSONUtil.getString(mUserInfo, "greeting_en");
                mEdtEmail.setText(email);
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    //참가자 등록
    private void callApi_insertUser() {
        GPClient client = new GPClient(this);
        client.setUri("https://api.example/api/v1/user");
        client.addParameter("_method", "POST");

        // app_id is fixed at 1 for every registration.
        client.addParameter("app_id", 1);
        String name = mEdtName.getText().toString();
        String phone = mEdtPhone.getText().toString();
        String email = mEdtEmail.getText().toString();

        // Built the same way as in the lookup, from the typed phone plus the guest suffix; the
        // third field is therefore not used as the login email.
        String login_email = phone + SPUtil.getInstance().getAppGuestEmail(getApplicationContext());

        client.addParameter("event_id", mEventID);
        client.addParameter("email", login_email);
        client.addParameter("name", name);
        // The typed name is sent as both name and name_en, the third field goes out as
        // greeting_en, and admin_level is always the string "40".
        client.addParameter("name_en", name);
        client.addParameter("phone", phone);
        client.addParameter("greeting_en", email);
        client.addParameter("admin_level", "40");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {

                // Status mapping: 401 shows the duplicate-email message, 400 logs and shows the
                // system alert, 408 reports the event as not found, 409 reports that the user
                // already joined this event, 412 reports an expired login, and 500 shows the
                // system alert.
                if(bean.getHttpStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.error_duplicate_email));
                } else if(bean.getHttpStatus() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + HttpURLConnection.HTTP_BAD_REQUEST);
                    Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
                } else if(bean.getHttpStatus() == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                    LogUtil.d("Event not found : " + HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                    Alert.toastLong(getApplication(), "이벤트를 찾을 수 없습니다.");
                } else if(bean.getHttpStatus() == HttpURLConnection.HTTP_CONFLICT) {
                    LogUtil.d("Event already added : " + HttpURLConnection.HTTP_CONFLICT);
                    Alert.toastLong(getApplication(), "해당 이벤트에 이미 가입되어 있습니다.");
                }else if(bean.getHttpStatus() == HttpURLConnection.HTTP_PRECON_FAILED){
                    LogUtil.d("Session ended : " + HttpURLConnection.HTTP_PRECON_FAILED);
                    Alert.toastLong(getApplication(), "로그인이 만료 되었습니다.\n 앱을 다시 실행해주세요.");
                }else if(bean.getHttpStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
                } else if (bean.getHttpStatus() == HttpURLConnection.HTTP_OK) {
                    JSONObject j_result = (JSONObject)bean.get("entity");

                    Alert.toastLong(getApplication(), "등록이 완료되었습니다.");
                    finish();
                } else {
                    Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
                }
            }
        });
        // Success path: shows the completion toast and finishes, which returns to the previous
        // screen.
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean gBean) {
                Alert.toastLong(getApplication(), "등록이 완료되었습니다.");
                finish();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

}
