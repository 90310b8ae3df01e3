/*
 * Runs the launch screen: it refreshes the stored push token, rebuilds schedule alarms from the
 * local database, and after a 100 ms delay checks connectivity and registers a 50-minute repeating
 * broadcast. Startup then moves through a chain of callbacks: network check, Wi-Fi check, app-info
 * request (which may stop at an update prompt), login decision, login request, event-list request,
 * and finally a jump to a main screen chosen by user level. Each step either calls the next one or
 * ends in an alert, the login gate or finish(). Login state, cookies, credentials and app settings
 * reach later screens through SPUtil and MainApplication.
 */
package com.calledor.dongast.atv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.AtvModuleMain;
import com.calledor.dongast.atv.module.AtvModuleMainGrid;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.atv.user.AtvUserLoginGate;
import com.calledor.dongast.common.Constants;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.start.AlarmReceiver;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.AtvDialogupdate;
import com.calledor.dongast.util.CommonUtil;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 인트로 모듈
 * @ClassName   : AtvIntro
 */
public class AtvIntro extends Activity  {
    /**
     * Created lazily by getDBHelper. alarmDeleteAddProcess reads this field directly, so it relies
     * on onCreate having called getDBHelper first.
     */
    private DBHelper mDbHelper					= null;
    private ImageView mImgLoading				= null;
    /**
     * Holds the Android store link from the app-info response so onRequestPermissionsResult can
     * pass it to the update screen after the permission dialog returns. It stays empty until
     * callApi_getAppInfo succeeds.
     */
    private String downurl="";
    /**
     * Request code checked in onRequestPermissionsResult; only results that carry 100 are handled.
     */
    public static final int REQUEST_PERMISSION = 100;

    /**
     * Returns the shared DBHelper and creates it on the first call; later calls reuse the same
     * instance.
     */
    private DBHelper getDBHelper() {
        if(mDbHelper == null)
            mDbHelper = new DBHelper(this);

        return mDbHelper;
    }

    /**
     * Sets the layout and the DB helper before anything else, because the alarm rebuild and the
     * later callbacks both use them; network work waits 100 ms on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atv_intro);
        // Must run before alarmDeleteAddProcess at the end of onCreate, which dereferences
        // mDbHelper without going through this getter.
        getDBHelper();

        mImgLoading		= (ImageView) findViewById(R.id.imgLoading);

        // Loaded before any dialog text is fetched, so later LangUtil lookups use the saved
        // language.
        Constants.LANG_TYPE = SPUtil.getInstance().getLanguageType(this);

        LogUtil.e("mRecoIntelligence start");

        // Registered with this activity as its owner, so the listener is dropped if the activity
        // stops before the token arrives. Startup does not wait for this result.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                LogUtil.e("FirebaseInstanceId getToken onSuccess "+newToken);

                if(!FormatUtil.isNullorEmpty(newToken)){
                    if(!FormatUtil.isNullorEmpty(SPUtil.getInstance().getRegistPushFCMKey(getApplicationContext()))){
                        SPUtil.getInstance().setRegistPushFCMKey(getApplicationContext(), newToken);
                    }

                    LogUtil.e("FirebaseInstanceId oldToken "+SPUtil.getInstance().getRegistPushFCMKey(getApplicationContext()));

                    // A token that differs from the saved key replaces it. An empty token is
                    // rejected earlier and leaves the stored key as it was.
                    if(!newToken.equals(SPUtil.getInstance().getRegistPushFCMKey(getApplicationContext()))){
                        // 토큰 재 생성시
                        LogUtil.e("FirebaseInstanceId Token replace");
                        SPUtil.getInstance().setRegistPushFCMKey(getApplicationContext(), newToken);
                    }
                }
            }
        });

        // Runs synchronously before the delayed network check, so alarms are rebuilt even when
        // startup later stops at the offline alert.
        alarmDeleteAddProcess();
        // The no-argument Handler posts to the current (main) looper, so checkNetwork and any
        // dialogs it shows run on the UI thread after the layout is set.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 0.1초 후 네트워크 확인 및 주기 알람 등록
                checkNetwork();

                setAlarm();
            }
        }, 100);
    }

    /*
    // 60초 후부터 50분 간격으로 AlarmReceiver 를 호출하는 알람 등록
    */
    private void setAlarm() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);

        // Every launch uses the same component and request code 1010, so this PendingIntent
        // matches an alarm set on an earlier launch. cancel() removes that alarm, and only one
        // repeating alarm exists after setRepeating.
        PendingIntent pending = PendingIntent.getBroadcast(this, 1010, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pending);

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 60 * 1000;

        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift it, and it
        // wakes the device when due. The interval 1000 * 3000 is 3,000,000 ms, which is 50
        // minutes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 3000, pending);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 화면이 보여지지 않을 때 호출 되는 함수
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Rebuilds schedule alarms in two passes. The first pass cancels each schedule whose alarm
     * setting is above 0; the second sets each one again from the stored data. A PendingIntent
     * matches by component, action, data and request code, not by extras, so the cancel intent
     * without "message" still matches the one set later with the same schedule_id. Any exception
     * inside the loops jumps to the outer catch and skips all remaining schedules.
     */
    public void alarmDeleteAddProcess(){//앱 다시실행시 알람재등록 프로세스
        JSONArray alarm_schedule = mDbHelper.getMyScheduleAlarmList();//나의 일정에 들어가 내가 설정한 알람관련 일정을 불러옴
        if(alarm_schedule.length()>0){
            JSONObject alarm_jsonObject;
            int schedule_id;
            int my_alarm_setting;
            try {
                for(int i=0;i<alarm_schedule.length();i++){//등록해놓은 알람 삭제
                    alarm_jsonObject = 	(JSONObject)alarm_schedule.get(i);
                    schedule_id = JSONUtil.getInteger(alarm_jsonObject, "id", 0);
                    // The alarm setting is looked up per schedule id. A value of 0 or below means
                    // no alarm, and that schedule is skipped in both passes.
                    my_alarm_setting = mDbHelper.getScheduleAlarm(JSONUtil.getInteger(alarm_jsonObject, "id", 0));

                    if(my_alarm_setting>0){
                        try  {
                            AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                            Intent intent = new Intent(this, AlarmReceiver.class);
                            intent.putExtra("type", "alarm");
                            intent.putExtra("schedule_id", schedule_id);

                            PendingIntent sender = PendingIntent.getBroadcast(this, schedule_id, intent, PendingIntent.FLAG_IMMUTABLE);
                            mManager.cancel(sender);
                        }catch (Exception e) {
                            Log.e("알람 등록 취소 에러 ", e.toString());
                        }
                    }
                }
                //알람등록 처리
                for(int i=0;i<alarm_schedule.length();i++){//다시알람 등록함
                    alarm_jsonObject = 	(JSONObject)alarm_schedule.get(i);
                    schedule_id = JSONUtil.getInteger(alarm_jsonObject, "id", 0);
                    my_alarm_setting = mDbHelper.getScheduleAlarm(JSONUtil.getInteger(alarm_jsonObject, "id", 0));
                    if(my_alarm_setting>0){
                        String sch_name= JSONUtil.getString(alarm_jsonObject, "name", "");
                        String sch_loc= JSONUtil.getString(alarm_jsonObject, "location", "");
                        String date = JSONUtil.getString(alarm_jsonObject, "date", "");
                        String begin_at = JSONUtil.getString(alarm_jsonObject, "begin_at", "");
                        String end_at = JSONUtil.getString(alarm_jsonObject, "end_at", "");
                        String message="";
                        message="알림:"+sch_name+"이 " +sch_loc+"에서 "+begin_at+"에 시작합니다.";

                        AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                        Intent intent=null;
                        intent = new Intent(this, AlarmReceiver.class);
                        intent.putExtra("type", "alarm");
                        intent.putExtra("schedule_id", schedule_id);
                        intent.putExtra("message", message);
                        intent.putExtra("push_type_id", "11");
                        // The request code is the schedule id, so each schedule owns one alarm
                        // slot. Two entries with the same id, including ones whose missing "id"
                        // defaults to 0, overwrite each other.
                        PendingIntent sender = PendingIntent.getBroadcast(this, schedule_id, intent, PendingIntent.FLAG_IMMUTABLE);
                        Calendar calendar = Calendar.getInstance();
                        Calendar now_calendar = Calendar.getInstance();

                        int iiYear=0;
                        int iiMonth=0;
                        int iiDay=0;
                        int iiHour=0;
                        int iiMinute=0;
                        String ssYear="";
                        String ssMonth="";
                        String ssDay="";
                        String ssHour="";
                        String ssMinute="";

                        Log.i("일정 ", date+" "+begin_at+" "+end_at);

                        String alarm_start_time="";
                        String start_date="";

                        start_date = date+" "+begin_at+":00";

                        // Left-pads a single-digit hour, so "9:30" (4 characters) becomes "09:30".
                        if(begin_at.length()==4){
                            begin_at = "0"+begin_at;
                        }
                        if(end_at.length()==4){
                            end_at = "0"+end_at;
                        }

                        // Turns the start time and the alarm setting into the trigger time. The
                        // substrings below need the result to hold at least 12 digits in
                        // yyyyMMddHHmm order. A shorter or non-numeric string throws, and the
                        // outer catch ends the whole pass.
                        alarm_start_time = mDbHelper.getAlarmTimeTrans(start_date, my_alarm_setting);

                        ssYear = alarm_start_time.substring(0,4);
                        ssMonth = alarm_start_time.substring(4,6);
                        ssDay = alarm_start_time.substring(6,8);
                        ssHour = alarm_start_time.substring(8,10);
                        ssMinute = alarm_start_time.substring(10,12);

                        iiYear = Integer.parseInt(ssYear);
                        iiMonth = Integer.parseInt(ssMonth);
                        iiDay = Integer.parseInt(ssDay);
                        iiHour = Integer.parseInt(ssHour);
                        iiMinute = Integer.parseInt(ssMinute);

                        // Calendar months are zero-based, so a month field of "05" is passed as 4.
                        // Seconds are forced to 0, while milliseconds keep the value taken when
                        // getInstance() ran.
                        calendar.set(iiYear, iiMonth-1, iiDay, iiHour, iiMinute, 0);
                        calendar.add(Calendar.SECOND, 0);
                        // Only a trigger time later than now is set. A time already passed is
                        // skipped rather than firing at once.
                        if(now_calendar.getTimeInMillis()<calendar.getTimeInMillis()){
                            mManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                        }

                    }
                }
            } catch (Exception e) {
                Log.e("알람제거 에러 ", e.toString());
            }
        }
    }
    private void deleteCacheFile() {
        String dirPath = getBaseContext().getCacheDir().getAbsolutePath();
        FileUtil.deleteDir(dirPath);
    }

    /**
     * When offline, shows the alert with one button and finishes the activity on close, so startup
     * goes no further. When online, startup moves on to checkWifi.
     */
    private void checkNetwork() {
        if (!isNetworkOn()) {
            Alert alert = new Alert();
            alert.setOnCloseListener(new Alert.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.showAlert(this, getString(R.string.pop_wifi), false, new String[] { "확인" });
        } else {
            checkWifi();
        }
    }

    /**
     * 네트워크 온, 오프를 체크한다.
     * @return 온라인일경우 TRUE를 돌려줌.
     */
    private boolean isNetworkOn() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, and that counts as not
        // connected. Either mobile or Wi-Fi being connected counts as online.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobile_use = false;
        if (null == mobile) {
            mobile_use = false;
        } else {
            try {
                mobile_use = mobile.isConnected();
            } catch (Exception e) {
                mobile_use = false;
            }
        }

        boolean wifi_use = false;
        if (null == wifi) {
            wifi_use = false;
        } else {
            try {
                wifi_use = wifi.isConnected();
            } catch (Exception e) {
                wifi_use = false;
            }
        }
        if (mobile_use || wifi_use) {
            return true;
        }
        return false;
    }

    /**
     * 네트워크 상태가 와이파이가 아닐 때 경고성 메세지 표출
     */
    private void checkWifi() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        // Once the CHECK_WIFI flag is stored, the warning is skipped on every later launch. With
        // the flag set, or on Wi-Fi, startup goes straight to the app-info request.
        if (SPUtil.getInstance().readBoolean(this, SPUtil.NAME_SYS, "CHECK_WIFI", false) || isWifi) {
            callApi_getAppInfo();
        } else {
            Alert dialog = new Alert();
            dialog.setOnCloseListener(new Alert.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    // A close value of 1 saves CHECK_WIFI. The app-info request runs on every
                    // close, so this dialog only warns and never blocks startup.
                    if (which == 1) {
                        SPUtil.getInstance().writeBoolean(AtvIntro.this, SPUtil.NAME_SYS, "CHECK_WIFI", true);
                    }
                    callApi_getAppInfo();
                }
            });

            dialog.showAlert(this, LangUtil.getStringFromRes(this, R.string.pop_wifi), false, new String[] {LangUtil.getStringFromRes(this, R.string.do_not_show_again), LangUtil.getStringFromRes(this, R.string.ok) });
        }

    }
    /**
     * Opens the url in whatever app handles ACTION_VIEW. An empty url or a failed start is
     * ignored, and the activity finishes in every case.
     */
    private void goUpdate(String url) {
        if (!FormatUtil.isNullorEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {

            }
        }
        finish();
    }

    /**
     * With auto-login off, clears the saved login and opens the login gate. With auto-login on but
     * no earlier login, also opens the gate. Only auto-login with a saved login sends the login
     * request.
     */
    private void startApp() {
        boolean isAutoLogin = SPUtil.getInstance().getIsAutoLogin(getBaseContext());
        LogUtil.d("isAutoLogin : " + isAutoLogin);
        LogUtil.d("startAppLogin : " + SPUtil.getInstance().getIsLogin(getBaseContext()));

        if (!isAutoLogin) {
            // 자동로그인 여부
            SPUtil.getInstance().logOut(this);

            startAppLogin();
        } else {
            if (!SPUtil.getInstance().getIsLogin(getBaseContext())) {
                // 이전에 로그인 하지 않았을때만 로그인 화면으로 이동
                startAppLogin();
            } else {
                callApi_login();
            }
        }
    }

    /**
     * 로그인 화면으로 이동한다.
     */
    private void startAppLogin() {

        // 저장: 이미 설치된 사용자인지 구분하기 위해
        if(SPUtil.getInstance().readInt(this, SPUtil.NAME_SYS, "INIT_FIRST", 0) < 1) {
            // Runs on first launch only. An INIT_FIRST value below 1 marks a fresh install, so
            // language type 1 is set in memory and in storage and INIT_FIRST becomes 1. Both
            // branches then open the login gate and finish.
            Constants.LANG_TYPE = 1;
            SPUtil.getInstance().writeInt(this, SPUtil.NAME_SYS, "INIT_FIRST", 1);
            SPUtil.getInstance().setLanguageType(this, 1);

            Intent intent = new Intent(this, AtvUserLoginGate.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, AtvUserLoginGate.class);
            startActivity(intent);
            finish();
        }
    }

    private void startAppHome() {
        callApi_getMyEventList();
    }

    /**
     * API Call : (INTRO) 유저 로그인
     */
    private void callApi_login() {
        String id = SPUtil.getInstance().getUserID(this);
        String pw = SPUtil.getInstance().getUserPW(this);
        String fb_id = SPUtil.getInstance().getUserFBID(this);
        String code_number = SPUtil.getInstance().getUserCode(this);

        // Picks the credential kind. A stored ID and password win, and fb_id is blanked. Otherwise
        // a stored fb_id is sent with a blank ID and password. With neither, the user goes to the
        // login gate and no request is made.
        if (!FormatUtil.isNullorEmpty(id) && !FormatUtil.isNullorEmpty(pw)) {
            // 로그인
            fb_id = "";
        } else if (!FormatUtil.isNullorEmpty(fb_id)) {
            // 페이스북 로그인
            id = "";
            pw = "";
        } else {
            startAppLogin();
            return;
        }

        // Copied into finals so the anonymous result handler stores exactly the values that were
        // sent.
        final String final_id = id;
        final String final_pw = pw;
        final String final_fb_id = fb_id;
        final String final_code_number = code_number;

        // Clears the saved cookie before logging in, so the request does not carry the previous
        // session; the new cookie is saved from the response.
        SPUtil.getInstance().removeCookie(getBaseContext());

        GPClient client = new GPClient(this, 100);
        client.setUri("https://api.example/api/v1/auth/login");
        client.addParameter("_method", "POST");
        client.addParameter("email", final_id);
        client.addParameter("password", final_pw);
        client.addParameter("fb_id", final_fb_id);
        client.addParameter("code_number", "9999");

        String push_key = SPUtil.getInstance().getRegistPushFCMKey(getBaseContext());
        // A missing push key is sent as "not_push_key", so device_key is never empty.
        if (push_key == null || push_key.equals(""))
            push_key = "not_push_key";

        // Sends ANDROID_ID, the same value callApi_getAppInfo sends as phone_key.
        client.addParameter("phone_key", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        client.addParameter( "device_key" , push_key);
        //device_type 	NO 	1:AOS, 2:IOS, default: 1 (정수)
        client.addParameter( "device_type" , "1");
        client.addParameter( "app_id" , 1);
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // Status 414 is the only failure that keeps the user on this screen: it shows the
                // no-event alert and finishes only when the close value is 1. Every other status,
                // including 401, 400 and 500, sends the user to the login gate.
                if (bean.getHttpStatus() == 401) {
                    startAppLogin();
                } else if(bean.getHttpStatus() == 400)	{
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                    startAppLogin();
                } else if(bean.getHttpStatus() == 414)	{
                    LogUtil.d("user is have not attached events : 414");
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // POSITIVE
                            if (which == 1) {
                                finish();
                            }
                        }
                    });

                    alert.showAlert(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this, R.string.login_no_event), true, new String[] { "확인" });
                } else if(bean.getHttpStatus() == 500)	{
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                    startAppLogin();
                } else {
                    startAppLogin();
                }
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
                JSONObject json = (JSONObject) result;

                int userNumber = JSONUtil.getInteger(json, "id");//비식별번호
                int userLevel = JSONUtil.getInteger(json, "admin_level");//어드민레벨
                int group_number = JSONUtil.getInteger(json, "group_number");//멤버그룹정보

                LogUtil.d("GResultHandler json : " + json.toString());
                LogUtil.d("GResultHandler userNumber : " + userNumber);
                LogUtil.d("GResultHandler group : " + group_number);

                // Session cookies come from the response bean under "cookies" and are stored for
                // later requests. Credentials are also stored, so the next launch can log in again
                // through startApp.
                SPUtil.getInstance().setCookie(getBaseContext(), (Cookie[]) bean.get("cookies"));
                SPUtil.getInstance().setIsLogin(getBaseContext(), true);
                SPUtil.getInstance().setUserInfo(getBaseContext(), json);
                SPUtil.getInstance().setUserID(getBaseContext(), final_id);
                SPUtil.getInstance().setUserFBID(getBaseContext(), final_fb_id);
                SPUtil.getInstance().setUserPW(getBaseContext(), final_pw);
                SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
                SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);
                SPUtil.getInstance().setUserCode(getBaseContext(), final_code_number);
                SPUtil.getInstance().setGroupNumber(getBaseContext(), group_number);
                // Login state must be saved before this call, because addSortList reads the stored
                // user level to choose the main screen.
                startAppHome();

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    private void callApi_getMyEventList() {

        GPClient client = new GPClient(this);
        client.setUri("https://api.example/api/v1/event");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        // Every failure status ends the same way, with a system-error toast and finish(), so the
        // user never reaches a main screen without the event list.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if (bean.getHttpStatus() == 401) {
                    Log.i("마이이벤트 가져오기 실패","401에러");
                } else if(bean.getHttpStatus() == 400)	{
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if(bean.getHttpStatus() == 500)	{
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Log.i("마이이벤트 가져오기 기타에러","");
                }
                Alert.toastLong(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this, R.string.alert_system));
                finish();
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                JSONArray jsonArray = (JSONArray) bean.get("entity");
                // Clears the stored events before addSortList inserts the fresh list, so events
                // removed on the server do not stay in local storage.
                getDBHelper().deleteEventMy();
                LogUtil.d("AtvIntro 이벤트 리스트 jsonArray : " + jsonArray.toString());
                addSortList(jsonArray);
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Sorts the events, stores them, makes the first one the main event in MainApplication and
     * opens the main screen.
     */
    private void addSortList(JSONArray events){
        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < events.length(); i++) {
            try {
                jsonValues.add(events.getJSONObject(i));
            } catch (JSONException e) {
                Log.e("Json exception", e.toString());
            }
        }

        // Sorts in descending string order of begin_at; a missing begin_at counts as "" and sorts
        // last. For "10:00" and "09:30", "10:00" comes first.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                return JSONUtil.getString(rhs, "begin_at", "").compareTo(JSONUtil.getString(lhs, "begin_at", ""));
            }
        });

        for (int i = 0; i < events.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }

        getDBHelper().insertEventList_My(sortedJsonArray);

        Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", sortedJsonArray.toString());
        // After the sort, index 0 holds the greatest begin_at, and its id becomes the main event
        // id read by the next screens.
        JSONObject jsonObject = JSONUtil.getJSONObject(sortedJsonArray, 0);
        final int id = JSONUtil.getInteger(jsonObject, "id");
        final int app_admin_id = JSONUtil.getInteger(jsonObject, "app_admin_id");
        MainApplication myApp = (MainApplication) getApplication();
        myApp.setMainEventId(id);

        final int menu_type = 1;//거창모듈 = 1, 전통적인방식 = 2, 일반모드 = 3
        if (menu_type == 1) {//모듈화된 메인메뉴사용(기본값)

            // Users with level 25 or lower go to AtvOneAppMain without the event list. Higher
            // levels go to AtvModuleMainNew with the sorted list as a JSON string and the main
            // event id.
            if (SPUtil.getInstance().getUserLevel(getApplicationContext()) <= 25) {
                // 일반회원은 거창모듈화 사용.
                Intent intent = new Intent(getApplicationContext(), AtvOneAppMain.class);
                // When the app is launched from a notification with action ACTION_NOTIFY, the
                // action and all extras are forwarded so the main screen can handle that
                // notification.
                if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
                    intent.setAction("ACTION_NOTIFY");
                    intent.putExtras(getIntent().getExtras());//intent에 있는 extra 값을 복사
                }

                startActivity(intent);
                finish();
            } else {
                try {//임시
                    Intent intent = new Intent(this, AtvModuleMainNew.class);//모듈화버전 거창호메뉴
                    if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
                        intent.setAction("ACTION_NOTIFY");
                        intent.putExtras(getIntent().getExtras());//intent에 있는 extra 값을 복사
                    }
                    intent.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
                    intent.putExtra("EXTRAS_ID", id);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    finish();
                }
            }
        } else if (menu_type == 2) {//전통적인방식
            if (sortedJsonArray.length() > 0) {
                jsonObject = JSONUtil.getJSONObject(sortedJsonArray, 0);
                int final_menu_id = JSONUtil.getInteger(jsonObject, "id");

                MainApplication myApp2 = (MainApplication) getApplication();
                myApp2.setMainEventId(final_menu_id);

                Intent intent = new Intent(this, AtvModuleMain.class);
                intent.putExtra("EXTRAS_JSON_STRING", jsonObject.toString());
                intent.putExtra("EXTRAS_ID", final_menu_id);
                startActivity(intent);
                finish();
            } else {
                Log.i("마이이벤트 사이즈가 0일때", "");
            }
        } else if (menu_type == 3) {//일반모드메인메뉴
            if (sortedJsonArray.length() > 0) {
                jsonObject = JSONUtil.getJSONObject(sortedJsonArray, 0);
                int final_menu_id = JSONUtil.getInteger(jsonObject, "id");

                MainApplication myApp2 = (MainApplication) getApplication();
                myApp2.setMainEventId(final_menu_id);

                Intent intent = new Intent(this, AtvModuleMainGrid.class);
                intent.putExtra("EXTRAS_JSON_STRING", jsonObject.toString());
                intent.putExtra("EXTRAS_ID", final_menu_id);
                startActivity(intent);
                finish();
            } else {
                Log.i("마이이벤트 사이즈가 0일때", "");
            }
        }
    }

    /**
     * Fetches the app settings, saves them for later screens, then either shows the update prompt
     * or continues to startApp. On failure it shows a toast and finishes.
     */
    private void callApi_getAppInfo() {

        GPClient client = new GPClient(this);
        client.setUri("https://api.example/api/v1/app/1");
        client.addParameter("_method", "GET");
        client.addParameter("phone_key", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                Alert.toastLong(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this, R.string.alert_system));
                finish();
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                JSONObject json = (JSONObject) bean.get("entity");

                // Both privacy texts are removed from the object before it is logged; nothing
                // below reads them.
                if(json.has("privacy_2_content"))
                    json.remove("privacy_2_content");//개인정보처리방침 삭제

                if(json.has("privacy_1_content"))
                    json.remove("privacy_1_content");

                LogUtil.i("AtvIntro 앱정보 json"+json.toString());

                JSONArray etc_info = JSONUtil.getJSONArray(json, "events");
                JSONObject json_etc_info = JSONUtil.getJSONObject(etc_info,0);
                String etc_phone = JSONUtil.getString(json_etc_info, "phone");//운영사무국

                String pdf_link = JSONUtil.getString(json, "pdf_link_1");
                SPUtil.getInstance().setPDFLink(getBaseContext(), pdf_link);

                String pdf_name = JSONUtil.getString(json, "pdf_name_1");
                SPUtil.getInstance().setPDFName(getBaseContext(), pdf_name);

                int app_admin_id = JSONUtil.getInteger(json, "app_admin_id", 0);
                SPUtil.getInstance().setAppAdminNumber(getBaseContext(), app_admin_id);

                etc_phone = JSONUtil.getString(json, "contact_phone");
                SPUtil.getInstance().setContactPhone(getBaseContext(), etc_phone);

                String etc_email = JSONUtil.getString(json, "contact_email");
                String etc_website = JSONUtil.getString(json, "contact_website");

                String guest_email = JSONUtil.getString(json, "guest_email"); // 게스트 이메일주소

                SPUtil.getInstance().setAppGuestEmail(getBaseContext(), guest_email);

                MainApplication myApp = (MainApplication) getApplication();
                myApp.setMainColor(JSONUtil.getString(json, "design_maincolor"));//디자인 정보(색상 컬러, 로고, 슬로건 등)
                myApp.setSubColor(JSONUtil.getString(json, "design_subcolor"));//디자인 정보(색상 컬러, 로고, 슬로건 등)
                myApp.setAppTitle(JSONUtil.getString(json, "name"));//앱 타이틀

                LogUtil.d("appname_android : " + myApp.getAppTitle());

                String href_android = JSONUtil.getString(json, "href_android");
                String href_iphone = JSONUtil.getString(json, "href_iphone");
                // Kept in the field for the permission callback. The same link is also stored as
                // the market URL when it is non-empty.
                downurl=href_android;

                // Empty store links are not saved, so a URL stored earlier stays in place.
                if (!FormatUtil.isNullorEmpty(href_android)) {
                    SPUtil.getInstance().setMarketUrl(AtvIntro.this, href_android);
                }
                if (!FormatUtil.isNullorEmpty(href_iphone)) {
                    SPUtil.getInstance().setMarketUrlIOS(AtvIntro.this, href_iphone);
                }

                String version_android = JSONUtil.getString(json, "version_android");
                int android_download = JSONUtil.getInteger(json, "android_download_check");
                LogUtil.d("version_android_intro : " + version_android);

                // Stays "" if the package lookup fails. compareversion then cannot parse it and
                // falls back to string comparison, where any non-empty server version compares
                // greater, so the update prompt appears.
                String version = "";
                try {
                    PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                    version = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


                LogUtil.d("version_android_intro_current : " + version);

                // The update prompt appears only when android_download_check is 1 and the server
                // version is newer. Close values 1 and 2 both end in finish(); value 1 first opens
                // the stored market URL. Otherwise startup continues through startApp.
                if (android_download == 1 && compareversion(version_android, version) > 0) {
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // POSITIVE
                            if (which == 1) {
                                String market_url = SPUtil.getInstance().getMarketUrl(AtvIntro.this);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
                                startActivity(intent);
                                finish();
                            } else if(which == 2)	{
                                //거절 종료
                                finish();
                            }
                        }
                    });

                    alert.showAlert(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this, R.string.alert_app_update), true, new String[] { LangUtil.getStringFromRes(AtvIntro.this, R.string.confirm), LangUtil.getStringFromRes(AtvIntro.this, R.string.close) });


                } else {
                    startApp();
                }

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Creates a guest account. One 6-digit random number serves as the password and as part of the
     * e-mail address, the name fields are fixed guest values, and admin_level is "51". On success
     * the new credentials are stored, and callApi_login logs in with them.
     */
    private void callApi_insertUser() {
        Log.i("랜덤번호", getRandomNumber());
        String random_num = getRandomNumber();
        final String password	= random_num;
        final String email		= "guest" + random_num + "@mail.example";
        final String phone_number = CommonUtil.getPhoneNumber(this);

        GPClient client = new GPClient(this, 100);
        client.setUri("https://api.example/api/v1/user");
        client.addParameter("_method", "POST");
        client.addParameter("app_id", 1);
        client.addParameter("email", email);
        client.addParameter("password", password);
        client.addParameter("name", "손님");
        client.addParameter("name_en", "visitor");
        client.addParameter("country", "korea");
        client.addParameter("institution", "");
        client.addParameter("institution_en", "");
        client.addParameter("position", "");
        client.addParameter("position_en", "");
        client.addParameter("greeting", "");
        client.addParameter("greeting_en", "");
        client.addParameter("introduction", "");
        client.addParameter("introduction_en", "");
        client.addParameter("phone", phone_number);
        client.addParameter("admin_level", "51");

        client.addProgress();

        // A photo is attached only if setMemberCreate has already copied the default image and set
        // ImgFileName.
        if (!FormatUtil.isNullorEmpty(ImgFileName)) {
            client.addParameter("photo_1", ImageUtil.toFile(ImgFileName));
        }
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                // Failures only log or show a toast; the intro stays open and no further step
                // follows.
                if(bean.getHttpStatus() == 401)	{
                }else if(bean.getHttpStatus() == 400)	{
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

                }else if(bean.getHttpStatus() == 500)	{
                } else {
                    Alert.toastLong(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this.getBaseContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
                JSONObject json = (JSONObject) result;//유저정보
                LogUtil.json(json);
                // A null or empty result is ignored, so no login follows.
                if (json != null && json.length() > 0) {
                    // 회원가입 성공
                    int userNumber = JSONUtil.getInteger(json, "id");
                    int userLevel = JSONUtil.getInteger(json, "admin_level");

                    LogUtil.d("GResultHandler userNumber : " + userNumber);
                    Log.i("회원가입후 리턴 데이터 ", json.toString());

                    SPUtil.getInstance().setCookie(getBaseContext(), (Cookie[]) bean.get("cookies"));
                    SPUtil.getInstance().setIsLogin(getBaseContext(), true);
                    SPUtil.getInstance().setUserInfo(getBaseContext(), json);//mypage정보저장
                    SPUtil.getInstance().setUserID(getBaseContext(), email);//이메일주소
                    SPUtil.getInstance().setUserFBID(getBaseContext(), "");
                    SPUtil.getInstance().setUserPW(getBaseContext(), password);//비번
                    SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);//비식별번호
                    SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);

                    // Must come after setUserID and setUserPW, because callApi_login reads those
                    // stored values to build its request.
                    callApi_login();
                }
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Returns a zero-padded 6-digit string from SecureRandom.nextInt(1000000), which gives 0 to
     * 999999. For example, 4213 has 4 digits, so two "0"s are prepended, giving "004213".
     */
    public String getRandomNumber(){
        int number = new SecureRandom().nextInt(1000000);
        String r_number = Integer.toString(number);
        int num_length = r_number.length();

        if(num_length<6){
            int num_compare = 6-num_length;
            String s_zero="";
            for(int i=0;i<num_compare;i++){
                s_zero = "0"+s_zero;
            }
            r_number = s_zero+r_number;

        }
        return r_number;
    }

    /**
     * Path of the default profile image copied by setMemberCreate. An empty value means
     * callApi_insertUser attaches no photo.
     */
    String ImgFileName="";

    /**
     * Copies the launcher icon resource to default_profile.png under the package's folder on
     * external storage and records the path in ImgFileName. The directory is created when missing;
     * otherwise the existing file is overwritten. If storage is not mounted or the copy fails,
     * ImgFileName stays "".
     */
    public void setMemberCreate(){
        ImgFileName="";

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String path = Environment.getExternalStorageDirectory() + "/android/data/" +getPackageName()+"/.image";

            File file = new File(path);
            if(!file.exists())
            {
                file.mkdirs();

                byte[] buffer = new byte[8192];
                InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
                BufferedInputStream bis = new BufferedInputStream(is);

                FileOutputStream fos;
                int length;
                try
                {
                    fos = new FileOutputStream(path + "/default_profile"+".png");
                    // read returns -1 at end of stream, which ends the loop. Each chunk of up to
                    // 8192 bytes is written as it is read.
                    while((length = bis.read(buffer)) >= 0)
                    {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    fos.close();

                    // The path is recorded only after the file is written and closed, so a failed
                    // copy leaves ImgFileName empty.
                    ImgFileName = path + "/default_profile"+".png";
                }
                catch(Exception e)
                {
                    Log.e("파일복사 에러", e.toString());
                }

            }
            else
            {
                byte[] buffer = new byte[8192];
                InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
                BufferedInputStream bis = new BufferedInputStream(is);

                FileOutputStream fos;
                int length;
                try
                {
                    fos = new FileOutputStream(path + "/default_profile"+".png");
                    while((length = bis.read(buffer)) >= 0)
                    {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    fos.close();

                    ImgFileName = path + "/default_profile"+".png";
                }
                catch(Exception e)
                {
                    Log.e("파일복사 에러", e.toString());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only requests with code REQUEST_PERMISSION and checks only the first grant
        // result. A grant opens AtvDialogupdate with the stored Android link. A denial shows an
        // alert, and normal startup resumes through startApp when it closes.
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 권한 허용을 사용자가 선택
                    Intent intent = new Intent(getApplicationContext(), AtvDialogupdate.class);
                    intent.putExtra("EXTRAS_DATA", downurl);
                    startActivity(intent);

                } else {
                    // 권한 거부를 사용자가 선택
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            startApp();

                        }
                    });
                    alert.showAlert(this, "권한을 허용해주셔야 자동으로 설치가 가능합니다.", true, new String[]{getString(R.string.confirm)});
                }
        }
    }

    /**
     * Compares dotted versions part by part as integers and returns 1 if version1 is newer, -1 if
     * older, 0 otherwise. For example, "1.10.0" against "1.9.3" returns 1 at the second part,
     * since 10 > 9. Parts beyond version1's length are ignored, so "1.2" against "1.2.1" gives 0.
     * A non-numeric part, or version2 having fewer parts, throws and falls back to the sign of
     * String.compareTo.
     */
    private int compareversion(String version1, String version2) {
        LogUtil.d("compareversion "+version1+" "+version2);
        String[] ver1 = version1.split("\\.");
        String[] ver2 = version2.split("\\.");
        int intver1;
        int intver2;
        try {
            for(int i=0;i<ver1.length;i++){
                intver1 = Integer.parseInt(ver1[i]);
                intver2 = Integer.parseInt(ver2[i]);
                if(intver1 > intver2) {
                    return 1;
                }else if (intver1 < intver2) {
                    return -1;
                }
            }
        } catch (Exception e) {
            LogUtil.d("compareversion error");
            return version1.compareTo(version2);
        }

        return 0;
    }

}
