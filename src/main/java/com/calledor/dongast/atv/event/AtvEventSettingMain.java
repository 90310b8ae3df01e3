/*
 * Drives a settings screen for a signed-in user: it labels its rows in the stored language,
 * reflects the saved push setting, and on setup fires two requests, one for app details and one
 * for the event's main modules. The app-details response fills the version, the update button and
 * three contact fields whose text the click listeners later read to open a browser, a mail chooser
 * or the dialer. The module response is cut down to notice entries and laid out two per row;
 * tapping a slot clears its new-marker and dispatches on the module type to another screen. Logout
 * and withdrawal each ask for confirmation, then clear stored identity values, finish the main
 * screens held in static references and restart at a sign-in or intro screen.
 */
package com.calledor.dongast.atv.event;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.module.AtvModuleEventInfo;
import com.calledor.dongast.atv.module.AtvModuleMain;
import com.calledor.dongast.atv.module.AtvModuleMainGrid;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.atv.module.AtvModuleOffice;
import com.calledor.dongast.atv.module.AtvModuleSearchUser;
import com.calledor.dongast.atv.module.AtvModuleSurvey;
import com.calledor.dongast.atv.module.booth.AtvBooth;
import com.calledor.dongast.atv.module.map.AtvSketchMap;
import com.calledor.dongast.atv.module.media.AtvMediaMain;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.atv.module.photo.AtvPhotoMain;
import com.calledor.dongast.atv.module.schedule.AtvMySchedule;
import com.calledor.dongast.atv.module.schedule.AtvSchedule;
import com.calledor.dongast.atv.module.speaker.AtvSpeaker;
import com.calledor.dongast.atv.module.sponsor.AtvModuleSponsor;
import com.calledor.dongast.atv.module.talk.AtvTalkList;
import com.calledor.dongast.atv.user.AtvUserLoginGate;
import com.calledor.dongast.atv.user.AtvUserPWEdit;
import com.calledor.dongast.atv.user.AtvUserProfile;
import com.calledor.dongast.common.Constants;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.CommonUtil;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Overrides the base hooks for layout, view lookup, setup and listeners; the view fields below are
 * assigned in findView and read by the setup, labelling and listener code.
 */
public class AtvEventSettingMain extends AtvBase {
    private TextView mTxtTitle0_0 = null;
    private TextView mTxtTitle1_0 = null;
    private TextView mTxtTitle1_1 = null;
    private TextView mTxtTitle1_2 = null;
    private TextView mTxtTitle1_3 = null;
    private TextView mTxtTitle1_4 = null;
    private TextView txtName = null;
    private TextView mTxtTitle2 = null;
    private TextView mTxtTitle2_0 = null;
    private TextView mTxtTitle2_1 = null;
    private TextView mTxtVersion = null;
    private TextView mTxtKorean = null;
    private TextView mTxtEnglish = null;
    private TextView mTxtTitle0_1 = null;
    private TextView mTxtInfo1 = null;
    private TextView mTxtInfo2 = null;
    private TextView mTxtInfo3 = null;
    private ImageView mImgONOFF = null;
    private LinearLayout mBaseProfileEdit = null;
    private LinearLayout mBasePWEdit = null;
    private Button mBtnUpdate = null;
    private View  view = null;
    private View  view2 = null;
    private LinearLayout llmain = null;
    private LinearLayout baseWithdraw = null;
    private LinearLayout mBaseLogOut = null;
    private LinearLayout lllink = null;
    private LinearLayout lllink1 = null;
    private LinearLayout lllink2 = null;
    private LinearLayout lllink3 = null;
    private LinearLayout llSettingInfo = null;
    /**
     * Filled from the app-details response and empty until then; the third link row does nothing
     * while it is empty.
     */
    private String Resource_manager_link = "";
    private String Resource_manager_name = "";
    /**
     * Read by goModule when a module type needs a sibling module's id, such as the map id for
     * outline and exhibitor entries or the user_schedule id for schedule.
     */
    private JSONArray mModuleArray = null;
    /**
     * Holds the latest main-module response, replaced by its notice-only subset once the response
     * has at least one entry.
     */
    private JSONArray mMainModuleArray = null;
    /**
     * These four references are copied from static fields when this activity object is
     * constructed, so a screen that sets its static field afterward is not seen here; a null copy
     * makes superFinish throw NullPointerException, which the try blocks in the logout and
     * withdrawal handlers catch and log.
     */
    AtvEventMyEvent myeventActivity = AtvEventMyEvent.myeventActivity;
    AtvModuleMain moduleMainActivity = AtvModuleMain.moduleMainActivity;
    AtvModuleMainNew moduleMainNewActivity = AtvModuleMainNew.moduleMainNewActivity;
    AtvModuleMainGrid moduleMainGridActivity = AtvModuleMainGrid.moduleMainGridActivity;

    /**
     * Event id passed in under EXTRAS_ID, 0 when absent; forwarded to the profile screen under
     * eventId.
     */
    private int mEventID = 0;

    private JSONObject mUserInfo = null;

    ImageView ivNew = null;

    private  DBHelper mDbHelper = null;

    private LinearLayout mBaseModuleBody = null;
    /**
     * Creates the helper on first call and hands back that same instance on every later call.
     */
    private DBHelper getDBHelper(){
        if(mDbHelper == null){
            mDbHelper = new DBHelper(this);
        }

        return mDbHelper;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_event_setting_main);
    }

    @Override
    protected void findView() {
        mTxtTitle0_0      = (TextView)findViewById(R.id.txtTitle0_0);
        mTxtTitle1_0      = (TextView)findViewById(R.id.txtTitle1_0);
        mTxtTitle1_1      = (TextView)findViewById(R.id.txtTitle1_1);
        mTxtTitle1_2      = (TextView)findViewById(R.id.txtTitle1_2);
        mTxtTitle1_4      = (TextView)findViewById(R.id.txtTitle1_4);
        mTxtTitle2        = (TextView)findViewById(R.id.txtTitle2);
        mTxtTitle2_0      = (TextView)findViewById(R.id.txtTitle2_0);
        mTxtTitle2_1      = (TextView)findViewById(R.id.txtTitle2_1);
        mTxtKorean        = (TextView)findViewById(R.id.txtKorean);
        mTxtEnglish       = (TextView)findViewById(R.id.txtEnglish);
        mImgONOFF         = (ImageView)findViewById(R.id.imgONOFF);
        mTxtTitle0_1      = (TextView)findViewById(R.id.txtTitle0_1);
        mTxtInfo1         = (TextView)findViewById(R.id.txtInfo1);
        mTxtInfo2         = (TextView)findViewById(R.id.txtInfo2);
        mTxtInfo3         = (TextView)findViewById(R.id.txtInfo3);
        mBaseProfileEdit  = (LinearLayout)findViewById(R.id.baseProfileEdit);
        mBasePWEdit       = (LinearLayout)findViewById(R.id.basePWEdit);
        mBtnUpdate        = (Button)findViewById(R.id.btnUpdate);
        mTxtVersion       = (TextView)findViewById(R.id.txtVersion);
        mBaseLogOut       = (LinearLayout)findViewById(R.id.baseLogOut);
        llSettingInfo     = (LinearLayout)findViewById(R.id.llSettingInfo);
        // Rows built from the module response are appended into this container.
        mBaseModuleBody = (LinearLayout)findViewById(R.id.baseModuleBodySetting);
        ivNew             = (ImageView)findViewById(R.id.ivNew);
        view             = findViewById(R.id.view);
        view2             = findViewById(R.id.view2);
        llmain           = (LinearLayout)findViewById(R.id.llmain);
        baseWithdraw = (LinearLayout)findViewById(R.id.baseWithdraw);
        txtName = (TextView) findViewById(R.id.txtName);
        lllink           = (LinearLayout)findViewById(R.id.lllink);
        lllink1           = (LinearLayout)findViewById(R.id.lllink1);
        lllink2           = (LinearLayout)findViewById(R.id.lllink2);
        lllink3           = (LinearLayout)findViewById(R.id.lllink3);
    }

    @Override
    protected void init() {

        // The top-left image serves as the back button and shows the previous-arrow drawable.
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        // With the flag fixed at 0 the button background is always removed, leaving only the
        // image.
        int back_button_bg_yn = 0;

        if(back_button_bg_yn == 0)
        {
            mBtnTopLeftImg.setBackground(null);
        }
        // A missing extra yields 0.
        mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);

        LogUtil.d("mEventIDsett: "+mEventID);

        mBaseLogOut.setVisibility(View.VISIBLE);

        boolean isAutoLogin = SPUtil.getInstance().getIsAutoLogin(getContext());
        boolean isOnPush = SPUtil.getInstance().getIsOnPush(getContext());

        // Hidden until the app-details response reports a server version newer than the installed
        // one.
        mBtnUpdate.setVisibility(View.GONE);

        // The switch starts in the saved push state; its selected flag is what the toggle listener
        // flips.
        mImgONOFF.setSelected(isOnPush);
        baseWithdraw.setVisibility(View.GONE);

        // setText also colours the two language choices, and it runs again on each language tap.
        setText();

        // The handlers of these two requests, not this method, fill the version, contact and
        // module views.
        callApi_getAppInfo();

        callApi_getMainEventModules();

        mUserInfo = SPUtil.getInstance().getUserInfo(getContext());

        if(SPUtil.getInstance().getUserID(getApplicationContext()).equals("account01@client.example"))
        {
            mBaseProfileEdit.setVisibility(View.VISIBLE);
            mBasePWEdit.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);

        }

        mBaseProfileEdit.setVisibility(View.GONE);
        view.setVisibility(View.GONE);

        // The level picks the info block: 51 or above hides it, anything lower shows it; e.g.
        // level 25 shows it, level 60 hides it.
        int user_level = SPUtil.getInstance().getUserLevel(getContext());

        /**사용자 이름*/
        try{

            String email = JSONUtil.getString(mUserInfo, "email", "");
            String name = JSONUtil.getString(mUserInfo, "name", "");
            String name1 = JSONUtil.getString(mUserInfo, "name","");


            // Appends the honorific suffix to the stored name; an absent name gives the suffix
            // alone, since the default is the empty string.
            txtName.setText(name+" 님");
            mBaseModuleBody.setVisibility(View.VISIBLE);
            if(user_level >= 51)
            {
                llSettingInfo.setVisibility(View.GONE);
            }
            else {
                llSettingInfo.setVisibility(View.VISIBLE);
            }

        }catch(Exception e){
            // Any exception while reading or applying the user info hides the settings-info block.
            llSettingInfo.setVisibility(View.GONE);
        }

        // The link rows are made visible only for level 25 in group 0; every other combination
        // leaves them as the layout sets them.
        int group_number = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(getContext()), "group_number");

        if(user_level == 25 && group_number == 0)
        {
            lllink.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads each label through LangUtil so it follows the current language, then marks the active
     * language: LANG_TYPE 1 gives the Korean label the darker grey 0xFF808081 and English the
     * light 0xFFE6E6E6, while any other value gives the reverse.
     */
    private void setText() {

        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_config));
        mTxtTitle0_0.setText(LangUtil.getStringFromRes(getContext(), R.string.languege));
        mTxtTitle0_1.setText(LangUtil.getStringFromRes(getContext(), R.string.message_arlam));
        mTxtTitle1_0.setText(LangUtil.getStringFromRes(getContext(), R.string.user_edit));
        mTxtTitle1_1.setText(LangUtil.getStringFromRes(getContext(), R.string.password_edit));
        mTxtTitle1_2.setText(LangUtil.getStringFromRes(getContext(), R.string.auto_login));
        mTxtTitle1_4.setText(LangUtil.getStringFromRes(getContext(), R.string.withdraw));
        mTxtTitle2.setText(LangUtil.getStringFromRes(getContext(), R.string.support));
        mTxtTitle2_0.setText(LangUtil.getStringFromRes(getContext(), R.string.version));
        mTxtTitle2_1.setText(LangUtil.getStringFromRes(getContext(), R.string.etc));

        mTxtKorean.setText(LangUtil.getStringFromRes(this, R.string.korean));
        mTxtEnglish.setText(LangUtil.getStringFromRes(this, R.string.english_en));

        if(Constants.LANG_TYPE == 1) {
            mTxtKorean.setTextColor(0xFF808081);
            mTxtEnglish.setTextColor(0xFFE6E6E6);
        } else {
            mTxtKorean.setTextColor(0xFFE6E6E6);
            mTxtEnglish.setTextColor(0xFF808081);
        }
    }

    @Override
    protected void configureListener() {
        // Logout asks first; only returnType 1 from the dialog sends the logout request, and any
        // other close leaves the session untouched.
        mBaseLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("sdfsdfsdf");
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int returnType) {
                        if(returnType == 1)
                        {
                            callApi_logout();
                        }

                    }
                });

                alert.showAlert(getContext(),"로그아웃 후 메인화면으로 이동하시겠습니까?", true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});


            }
        });

        // Withdrawal follows the same confirm pattern, but this row is hidden during setup, so the
        // listener is reached only if the row is shown again.
        baseWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int returnType) {
                        if(returnType == 1)
                        {
                            callApi_withdraw();

                        }

                    }
                });

                alert.showAlert(getContext(),"회원 탈퇴를 하시려면 확인 버튼을 눌러주세요. 회원탈퇴시 기존의 모든 정보는 삭제됩니다.", true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});
            }
        });

        // Flips the switch, saves the new value locally and then tells the server; the local value
        // is written before the request and stays as written whatever the response, because the
        // request's handlers do nothing.
        mImgONOFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = mImgONOFF.isSelected();
                mImgONOFF.setSelected(!selected);

                SPUtil.getInstance().setIsOnPush(v.getContext(), !selected);

                callApi_setOnOff(!selected);
            }
        });

        // Updates both the global constant and the stored preference, sets result 99999 for the
        // launching screen and relabels this screen at once; other screens may keep the old
        // language until the app restarts, as the toast tells the user.
        mTxtKorean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.LANG_TYPE = 1;
                SPUtil.getInstance().setLanguageType(getContext(), 1);
                Toast.makeText(getApplicationContext(), "언어변경이 안될 경우, 앱을 다시 실행해주세요.", Toast.LENGTH_LONG).show();

                setResult(99999);
                setText();
            }
        });
        mTxtEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.LANG_TYPE = 2;
                SPUtil.getInstance().setLanguageType(getContext(), 2);
                Toast.makeText(getApplicationContext(), "If language doesn't change, please start the app again.", Toast.LENGTH_LONG).show();

                setResult(99999);
                setText();
            }
        });
        // Closes this screen without changing anything else.
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtvEventSettingMain.this.finish();
            }
        });
        // Opens profile editing with the stored user number as EXTRAS_ID and this screen's event
        // id as eventId.
        mBaseProfileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AtvUserProfile.class);
                intent.putExtra("EXTRAS_ID", SPUtil.getInstance().getUserNumber(getContext()));
                intent.putExtra("eventId", mEventID);

                startActivity(intent);
            }
        });
        mBasePWEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AtvUserPWEdit.class);
                startActivity(intent);
            }
        });
        // Opens the stored market URL in any app that can view it; the URL is the one the
        // app-details response saved, or the one stored before it.
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SPUtil.getInstance().getMarketUrl(getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        mTxtInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mTxtInfo1.getText().toString();
                // Before the app info arrives the field is empty, and a value without a scheme
                // opens nothing: no app takes such a link.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        // Builds a mail intent addressed to the shown contact email; the rfc822 type narrows the
        // chooser to mail-capable apps, and createChooser lets the user pick one each time.
        mTxtInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String body = mTxtInfo2.getText().toString();
                String[] mailto = {body};

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");

                email.putExtra(Intent.EXTRA_EMAIL, mailto);
                startActivity(Intent.createChooser(email,"Send Email"));
            }
        });
        // Prefixing tel: to the shown number makes ACTION_VIEW open the dialer with it filled in,
        // without placing the call.
        mTxtInfo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String number = mTxtInfo3.getText().toString();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+number)));
            }
        });


        // Both fixed web pages get the user number and stored email as id and email query values,
        // e.g. for user number 42 the query starts ?id=42&email= followed by the stored email, and
        // open in the in-app web view under a fixed title.
        lllink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_url = "https://host.example/web/firsthalf_schedule/firsthalf_schedule_list";
                s_url += "?id="+ SPUtil.getInstance().getUserNumber(getContext()) + "&email="+ JSONUtil.getString(SPUtil.getInstance().getUserInfo(getContext()), "email");
                Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                intent.putExtra("linkaddr", s_url);
                intent.putExtra("EXTRAS_TITLE", "2018 하반기 프로그램");
                startActivity(intent);
            }
        });

        lllink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_url = "https://host.example/web/checklist/checklist_list";
                s_url += "?id="+ SPUtil.getInstance().getUserNumber(getContext()) + "&email="+ JSONUtil.getString(SPUtil.getInstance().getUserInfo(getContext()), "email");
                Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                intent.putExtra("linkaddr", s_url);
                intent.putExtra("EXTRAS_TITLE", "WHITE BOARD");
                startActivity(intent);
            }
        });

        // Once the app-details response has supplied a link, it gets the same id and email query
        // and the response's name as the web view title.
        lllink3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Resource_manager_link == null || Resource_manager_link.length() == 0)
                {
                    return;
                }

                String s_url = Resource_manager_link;
                s_url += "?id="+ SPUtil.getInstance().getUserNumber(getContext()) + "&email="+ JSONUtil.getString(SPUtil.getInstance().getUserInfo(getContext()), "email");
                Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                intent.putExtra("linkaddr", s_url);
                intent.putExtra("EXTRAS_TITLE", Resource_manager_name);
                startActivity(intent);
            }
        });
    }

    /**
     * Back only finishes, the same as the top-left button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }




    /**
     * Requests logout with the progress indicator shown. The success handler clears local session
     * state and finishes the main screens; the failure handler only logs by status, so a failed
     * logout leaves local state as it was.
     */
    private void callApi_logout() {
        GPClient client = new GPClient(this);
        client.setUri("https://host.example/api/v1/auth/logout");
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(3));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // 401 is taken as already signed out but only logged; local values are not cleared
                // on this path.
                if (bean.getHttpStatus() == 401) {
                    Log.i("이미 로그아웃처리", "");
                } else if(bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if(bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {

                    // Clears every stored identity value this screen handles before leaving:
                    // screens opened afterward read an empty id and password, -1 user and group
                    // numbers and INIT_ACCESS_CODE 0.
                    SPUtil.getInstance().logOut(getContext());
                    SPUtil.getInstance().setUserID(getContext(), "");
                    SPUtil.getInstance().setUserPW(getContext(), "");
                    SPUtil.getInstance().setUserNumber(getContext(), -1);
                    SPUtil.getInstance().setGroupNumber(getContext(), -1);
                    SPUtil.getInstance().writeInt(getContext(), "spu.sys", "INIT_ACCESS_CODE", 0);
                    // Each main screen is finished in its own try, so a missing or failing one
                    // only logs and the rest still close.
                    try {
                        moduleMainActivity.superFinish();
                    }catch(Exception e){
                        Log.e("moduleMainActivity finish 에러",e.toString());
                    }
                    try {
                        moduleMainNewActivity.superFinish();
                    }catch(Exception e){
                        Log.e("moduleMainNewActivity finish 에러",e.toString());
                    }
                    try {
                        moduleMainGridActivity.superFinish();
                    }catch(Exception e){
                        Log.e("moduleMainGridActivity finish 에러",e.toString());
                    }
                    try {
                        AtvOneAppMain.oneAppMainActivity.superFinish();
                    }catch(Exception e){
                        Log.e("oneAppMainActivity finish 에러",e.toString());
                    }
                    //혹시모를 myeventActivity 액티비티 superFinish 체크하기.

                    if(SPUtil.getInstance().getUserLevel(getApplicationContext())<= 20)
                    {
                        // The event-list screen is finished only when the stored level is 20 or
                        // lower; the level is read after the clears above, so it reflects whatever
                        // logOut left stored.
                        try {
                            myeventActivity.superFinish();
                        }catch(Exception e){
                            Log.e("myeventActivity_logout finish 에러",e.toString());
                        }
                    }


                    // This screen is finished right after starting the login gate, so pressing
                    // back at the gate does not return to settings.
                    Intent intent = new Intent(AtvEventSettingMain.this, AtvUserLoginGate.class);
                    startActivity(intent);
                    finish();

                LogUtil.d("IHttpHandler bean : " + bean.toString());

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }





    /**
     * Fetches the event's main modules, keeps only notice entries and appends one inflated row per
     * pair of them to the module body; a response with no entries adds no rows.
     */
    private void callApi_getMainEventModules() {
        GPClient client = new GPClient(this);

        String uri = "https://host.example" + String.format("/api/v1/event/get_main_modules");
        client.setUri(uri);
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());


                // 401 is shown to the user as no registered event; 407 and 500 are only logged;
                // any other status shows the generic system alert.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 이벤트가  없습니다.");
                } else if(bean.getHttpStatus() == 407) {
                    LogUtil.d("Modules not found : 407");

                } else if(bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }else{
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
                // a null or non-array result lists no modules
                mMainModuleArray = result instanceof JSONArray ? (JSONArray) result : new JSONArray();
                LogUtil.i("모듈 리스트_setting_main: "+ mMainModuleArray.toString());

                // With at least one entry, the array is replaced by its notice-only subset in
                // original order; e.g. types notice, map, notice become the two notices.
                if(mMainModuleArray != null && mMainModuleArray.length() >= 1)
                {
                    SPUtil.getInstance().getUserLevel(getBaseContext());

                    // only notice modules are listed on this screen
                    JSONArray temp_array= new JSONArray();
                    JSONObject json_temp = null;
                    ArrayList originList = new ArrayList<JSONObject>();

                    for(int i = 0; i < mMainModuleArray.length(); i++) {
                        JSONObject json = JSONUtil.getJSONObject(mMainModuleArray, i);
                        String    type = JSONUtil.getString(json, "type");
                        if ("notice".equals(type))
                        {
                            json_temp = JSONUtil.getJSONObject(mMainModuleArray, i);
                            originList.add(json_temp);
                        }
                        else
                        {
                            Log.i("나머지 모듈",type);
                        }
                    }

                    /**변화된 리스트 다시 뿌려주기.*/
                    for(int i = 0 ; i < originList.size() ; i++){
                        JSONObject module_item = (JSONObject)originList.get(i);
                        temp_array.put(module_item);
                    }
                    mMainModuleArray = null;
                    mMainModuleArray = temp_array;
                }

                // Each row holds two slots: for three notices, rows are built at i=0 with entries
                // 0 and 1, and at i=2 with entry 2 and index 3, which is past the end;
                // bindingModule hides a slot it receives as null.
                for (int i = 0; i < mMainModuleArray.length(); i+=2)
                {
                    final View view = InflateUtil.inflate(getContext(), R.layout.row_module_setting_notice, null);

                    LinearLayout baseModule1 = (LinearLayout)view.findViewById(R.id.baseModule1);
                    LinearLayout baseModule2 = (LinearLayout)view.findViewById(R.id.baseModule2);

                    bindingModule(JSONUtil.getJSONObject(mMainModuleArray, i), baseModule1);
                    bindingModule(JSONUtil.getJSONObject(mMainModuleArray, i+1), baseModule2);

                    mBaseModuleBody.addView(view);
                }
                LogUtil.e("jsonArray_setting : " + mMainModuleArray.length());

                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * Fills one slot from a module object with a label in the current language, a click handler
     * that opens the module, and a new-marker driven by two stored ids; a null object makes the
     * slot invisible, so it still takes up its space in the row.
     */
    private void bindingModule(JSONObject json, LinearLayout baseModule) {
        if (json == null)
        {
            baseModule.setVisibility(View.INVISIBLE);
        }
        else {
            String icon = JSONUtil.getString(json, "icon");
            final String name = JSONUtil.getString(json, "name");
            final int id = JSONUtil.getInteger(json, "id");
            final int event_id = JSONUtil.getInteger(json, "event_id");
            final String type = JSONUtil.getString(json, "type");
            final String name_en = JSONUtil.getString(json, "name_en");

            ImageView ivNew = (ImageView) baseModule.findViewById(R.id.ivNew);

            TextView txtModule = (TextView) baseModule.findViewById(R.id.txtModule);

            String color = "#ff5a5a5a";

            // Korean shows name in the fixed grey #ff5a5a5a; any other language shows name_en and
            // keeps the layout's colour.
            if(mLanguageType == 1) {
                txtModule.setText(name);
                txtModule.setTextColor(Color.parseColor(color));
            } else {
                txtModule.setText(name_en);
            }

            if (FormatUtil.isNullorEmpty(icon) || icon.contains("http://host.example")) {
                Log.i("icon url", "icon url 없음");
            } else {
                if (!icon.contains("http://")) {
                    icon = "https://host.example" + icon;
                }

                Log.i("icon url", icon);

            }
            baseModule.setVisibility(View.VISIBLE);

            baseModule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goModule(event_id, id, type, name, json );
                }
            });

            // The marker compares the newest id stored for this module with the id last seen, both
            // defaulting to "0": e.g. last 12 and previous 10 show the marker, equal values hide
            // it. A non-numeric stored value makes parseInt throw NumberFormatException.
            String last_id = SPUtil.getInstance().readString(getContext(), "spu.sys",
                    "module_id:" + id + "-last_id", "0");
            String prev_last_id = SPUtil.getInstance().readString(getContext(), "spu.sys",
                    "module_id:" + id + "-prev_last_id", "0");

            int i_last_id = Integer.parseInt(last_id);
            int i_prev_last_id = Integer.parseInt(prev_last_id);

            if (i_last_id > i_prev_last_id) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the module as seen, then maps its type to a target screen and starts it with the event
     * id, module id and module JSON as extras; a type with no match or no screen starts nothing.
     */
    private void goModule(int eventID, int moduleID, String type, String name, JSONObject json) {
        String last_id = SPUtil.getInstance().readString(getContext(), "spu.sys",
                "module_id:" + moduleID + "-last_id", "0");
        String prev_last_id = SPUtil.getInstance().readString(getContext(), "spu.sys",
                "module_id:" + moduleID + "-prev_last_id", "0");

        int i_last_id = Integer.parseInt(last_id);
        int i_prev_last_id = Integer.parseInt(prev_last_id);

        // Copying last_id into prev_last_id makes the two equal, so the marker is hidden the next
        // time the slot is bound; e.g. 12 over 10 stores 12.
        if (i_last_id > i_prev_last_id) {
            SPUtil.getInstance().writeString(getContext(), "spu.sys",
                    "module_id:" + moduleID + "-prev_last_id", last_id);
        }

        Intent intent = null;
        // Types from outline through board compare ignoring case; finding and every type after it
        // must match exactly.
        if ("outline".equalsIgnoreCase(type)) {
            intent = new Intent(getContext(), AtvModuleEventInfo.class);
            // Only the first map module's id is passed, or -1 when that entry has no id.
            for (int i = 0; i < mModuleArray.length(); i++) {
                JSONObject tempJson = JSONUtil.getJSONObject(mModuleArray, i);
                String tempType = JSONUtil.getString(tempJson, "type");
                if ("map".equalsIgnoreCase(tempType)) {
                    intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(tempJson, "id", -1));
                    break;
                }
            }
        } else if ("schedule".equalsIgnoreCase(type)) {
            // Scans every module: a user_schedule entry puts its id on a fresh intent, and other
            // entries create a plain intent only while no id has been found, so an id found
            // earlier survives later entries. E.g. map, user_schedule 7, speaker ends with an
            // intent carrying user_sch_id 7.
            int user_sch_id = 0;

            for (int i = 0; i < mModuleArray.length(); i++) {
                JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                String type_temp = JSONUtil.getString(json_temp, "type");
                if("user_schedule".equals(type_temp))
                {
                    user_sch_id = JSONUtil.getInteger(json_temp, "id", 0);
                    intent = new Intent(getContext(), AtvSchedule.class);
                    intent.putExtra("user_sch_id", user_sch_id);
                }
                else if (user_sch_id == 0){

                    intent = new Intent(getContext(), AtvSchedule.class);
                }

            }
        } else if ("speaker".equalsIgnoreCase(type)) {
            intent = new Intent(getContext(), AtvSpeaker.class);
            intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
        } else if ("exhibitor".equalsIgnoreCase(type)) {
            intent = new Intent(getContext(), AtvBooth.class);

            // AtvBooth 에서 전시부스일 경우 부스 맵을 활용하기 위한 부분.
            for (int i = 0; i < mModuleArray.length(); i++) {
                JSONObject tempJson = JSONUtil.getJSONObject(mModuleArray, i);
                String tempType = JSONUtil.getString(tempJson, "type");
                if ("map".equalsIgnoreCase(tempType)) {
                    // Lets the booth screen use the first map module's id, -1 when that entry has
                    // no id.
                    intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(tempJson, "id", -1));
                    break;
                }
            }
        } else if ("map".equalsIgnoreCase(type)) {
            intent = new Intent(getContext(), AtvSketchMap.class);
        } else if ("user_schedule".equalsIgnoreCase(type)) {
            intent = new Intent(getContext(), AtvMySchedule.class);
        } else if ("board".equalsIgnoreCase(type)) {
            // properties holds a JSON string; its type picks the talk list for 0 and the photo
            // screen for 1, while a missing type (-1) or any other value only logs the module and
            // opens nothing.
            int boardType = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "type", -1);
            if (boardType == 0) {
                intent = new Intent(getContext(), AtvTalkList.class);
                intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));
            } else if (boardType == 1) {
                intent = new Intent(getContext(), AtvPhotoMain.class);
            } else {
                LogUtil.json(json);
            }
        } else if("finding".equals(type)) {
            intent = new Intent(getContext(), AtvModuleSearchUser.class);
        }

        else if("notice".equals(type)){
            intent = new Intent(getContext(), AtvNotice.class);
        } else if("attendance".equals(type)){
            // attendance has no screen here
        } else if("contact".equals(type)){
            intent = new Intent(getContext(), AtvModuleOffice.class);
        }
        else if("poll".equals(type)){
            intent = new Intent(getContext(), AtvModuleSurvey.class);
        }
        else if("video".equals(type)){
            intent = new Intent(getContext(), AtvMediaMain.class);
        }
        else if("sponsor".equals(type)){
            intent = new Intent(getContext(), AtvModuleSponsor.class);
        }
        else if("link".equals(type)){
            // link opens its href in an external app and returns early, skipping the extras below;
            // a failure to start is swallowed, and an empty href shows the no-URL alert instead.
            String properties = JSONUtil.getString(json, "properties", "", false);
            JSONObject jsonProperties = JSONUtil.createObject(properties);
            String href = JSONUtil.getString(jsonProperties, "href", "", false);
            if (!FormatUtil.isNullorEmpty(href)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                } catch (Exception e) {
                }
            } else {
                new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_url));
            }

            return;

        }
        // A null intent, from attendance, an unmatched type or a board type other than 0 and 1,
        // opens nothing.
        if (intent != null) {
            intent.putExtra("EXTRAS_EVENT_ID", eventID);
            intent.putExtra("EXTRAS_MODULE_ID", moduleID);
            intent.putExtra("EXTRAS_JSON_STRING", json.toString());

            startActivity(intent);
        }
    }



    /**
     * Sends a DELETE for the stored user number with the progress indicator shown. On success it
     * clears stored identity as logout does, but leaves the group number, finishes the event list
     * whatever the level and restarts at the intro screen; failures are only logged and leave
     * local state as it was.
     */
    private void callApi_withdraw() {
        GPClient client = new GPClient(this);
        client.setUri("https://host.example/api/v1/user/" + SPUtil.getInstance().getUserNumber(getContext()));
        client.addParameter("_method", "DELETE");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(3));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if (bean.getHttpStatus() == 401) {
                    Log.i("이미 탈퇴", "");
                } else if(bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if(bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {

                    SPUtil.getInstance().logOut(getContext());
                    SPUtil.getInstance().setUserID(getContext(), "");
                    SPUtil.getInstance().setUserPW(getContext(), "");
                    SPUtil.getInstance().setUserNumber(getContext(), -1);
                    SPUtil.getInstance().writeInt(getContext(), "spu.sys", "INIT_ACCESS_CODE", 0);
                    // Each screen is closed in its own try so a null or failing reference only
                    // logs and the remaining screens still close.
                    try {
                        moduleMainActivity.superFinish();
                    }catch(Exception e){
                        Log.e("moduleMainActivity finish 에러",e.toString());
                    }
                    try {
                        moduleMainNewActivity.superFinish();
                    }catch(Exception e){
                        Log.e("moduleMainNewActivity finish 에러",e.toString());
                    }
                    try {
                        moduleMainGridActivity.superFinish();
                    }catch(Exception e){
                        Log.e("moduleMainGridActivity finish 에러",e.toString());
                    }
                    try {
                        myeventActivity.superFinish();
                    }catch(Exception e){
                        Log.e("myeventActivity finish 에러",e.toString());
                    }


                    // This screen is finished right after starting the intro, so back from there
                    // does not return to settings.
                    Intent intent = new Intent(AtvEventSettingMain.this, AtvIntro.class);
                    startActivity(intent);
                    finish();

                LogUtil.d("IHttpHandler bean : " + bean.toString());

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }



    /**
     * Loads the app record and spreads it over the screen: version label, update button, stored
     * market URL and admin number, the third document link, and the three contact fields. A failed
     * request changes nothing, leaving the contact fields empty and the third link row doing
     * nothing.
     */
    private void callApi_getAppInfo() {
        GPClient client = new GPClient(this);
        client.setUri("https://host.example/api/v1/app/1");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Every value below is read from the entity object of the decoded response.
                JSONObject json = bean.get("entity");

                String version_android = JSONUtil.getString(json, "version_android");
                String href_android = JSONUtil.getString(json, "href_android");

                LogUtil.d("version_android : " + version_android);

                String version = CommonUtil.getCurrentVersion(getContext());

                // Shows the server's version string, not the installed one.
                mTxtVersion.setText("v " + version_android);

                version_android = version_android.replace(".", "");

                LogUtil.d("version_android : " + version_android);
                LogUtil.d("version : " + version);

                // Both versions go through CommonUtil.versionNumber; the update button is shown
                // only when the server's number is larger, and nothing here hides it again.
                int versionIntS = CommonUtil.versionNumber(JSONUtil.getString(json, "version_android"));
                int versionInt = CommonUtil.versionNumber(version);

                if (versionIntS > versionInt) {
                    mBtnUpdate.setVisibility(View.VISIBLE);
                }

                // An empty href keeps whatever market URL was stored before.
                if (!FormatUtil.isNullorEmpty(href_android)) {
                    SPUtil.getInstance().setMarketUrl(getContext(), href_android);
                }
                // Stores the admin number, 0 when the record has none.
                int app_admin_id = JSONUtil.getInteger(json, "app_admin_id", 0);
                SPUtil.getInstance().setAppAdminNumber(getBaseContext(), app_admin_id);


                Resource_manager_link = JSONUtil.getString(json, "pdf_link_3");
                Resource_manager_name = JSONUtil.getString(json, "pdf_name_3");


                // The contact fields hold raw values that the click listeners read back to build
                // the phone, mail and web intents.
                String etc_phone = JSONUtil.getString(json, "contact_phone");
                mTxtInfo3.setText(etc_phone);
                LogUtil.d("etc_phone: "+etc_phone);
                String etc_email = JSONUtil.getString(json, "contact_email");
                mTxtInfo2.setText(etc_email);
                String etc_website = JSONUtil.getString(json, "contact_website");
                mTxtInfo1.setText(etc_website);



                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Chooses the on or off endpoint from the new switch state; both handlers ignore the outcome,
     * so the switch and stored preference keep their new value even when the request fails.
     */
    private void callApi_setOnOff(boolean selected) {
        GPClient client = new GPClient(this);
        if (selected)
            client.setUri("https://host.example/api/v1/message/on");
        else
            client.setUri("https://host.example/api/v1/message/off");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }
}
