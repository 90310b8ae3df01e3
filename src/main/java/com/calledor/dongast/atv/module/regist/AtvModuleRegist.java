/*
 * Android activity that collects a participant's registration details for one event and passes
 * them on to a signing screen. getBundle reads from the launching intent the event id, the finish,
 * partial-attendance and code flags, an optional URL-encoded share JSON, and a notice text. init
 * depends on those values to prefill the form, show or hide sections, and decide whether the
 * notice dialog appears, so it must run after getBundle. The radio and picker listeners wired in
 * configureListener write their choices into instance fields. The next button validates the
 * required inputs, then goes through checkNetwork and checkWifi before send_nextpage builds a JSON
 * object from the views and those fields; callApi_isEventRegistered then starts
 * AtvModuleRegistSign with it, while callApi_getUserInfo fills the form from a stored member
 * record.
 */
package com.calledor.dongast.atv.module.regist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleRegist extends AtvBase {
    /**
     * Lets other screens reach the live instance; it is assigned in setView and never cleared
     * here, so it keeps pointing at the most recently set-up instance.
     */
    public static AtvModuleRegist moduleRegist = null;

    private EditText mEdtName = null;
    private EditText mEdtPhone = null;
    private EditText mEdtEmail = null;
    /**
     * There are two email inputs. llrequiredemail/edtrequiredemail is shown when flgfinish is
     * false, and it is then the email that validation and send_nextpage read. llEmail/mEdtEmail is
     * shown otherwise.
     */
    private  LinearLayout llrequiredemail = null;
    private EditText edtrequiredemail = null;
    private LinearLayout llEmail = null;
    private EditText mEdtHosName = null;
    private LinearLayout llMediSubstar = null;
    /**
     * The grade fields hold display text taken from the selete_grade array; comparegrade turns
     * that text back into an index when the JSON is built.
     */
    private LinearLayout llgradenow = null;
    private EditText edtgradenow = null;
    private LinearLayout llgradetarget = null;
    private EditText edtgradetarget = null;
    private EditText mEdtMediSubstar = null;
    private EditText mEdtHosCall = null;
    private EditText mEdtHosAddr = null;
    private EditText mEdtHosArea = null;
    private EditText mEdtHosAreaSub = null;
    private Button mBtnSearch = null;
    private Button mBtnNext = null;
    private Button mBtnPart = null;
    private LinearLayout llngo = null;
    /**
     * Call-time picker section, shown when flgfinish is false; its day and time labels feed the
     * allow_call_* values.
     */
    private LinearLayout llcheckdate= null;
    private TextView tvselseteday1= null;
    private TextView tvselsetetime1 = null;
    private TextView tvselseteday2 = null;
    private TextView tvselsetetime2 = null;
    private EditText edtselseteinterest = null;

    /**
     * Day selections are kept 1-based (picker index plus one) and sent as numbers. Time selections
     * are kept 0-based and only used to preselect the picker, since the request sends the time
     * label text instead.
     */
    private int seleteday1 = 1;
    private int seleteday2 = 1;
    private int seletetime1  = 0;
    private int seletetime2  = 0;
    /**
     * Loaded from resources in init; the day and time click handlers return early while these are
     * still null.
     */
    private String[] dayitems = null;
    private String[] timeitems = null;
    private LinearLayout llpart = null;


    /**
     * Last entity returned by the member lookup; it is only written and logged here.
     */
    private JSONObject mUserInfo = null;

    /**
     * Values copied from the launching intent. code decides whether callApi_insertUser also closes
     * the second agreement screen. mEventID selects the event-2 layout variant and which JSON keys
     * are sent. flgfinish switches between the two email sections and the call-time section.
     */
    private boolean code = false;
    private int mEventID = 0;
    private boolean flgfinish = true;
    /**
     * Parsed share payload, null when the intent carried no share string; init uses it only to
     * prefill the hospital, grades, GO flag and client_id.
     */
    private JSONObject share = null;

    /**
     * group5 sets the attendance class, group3 the transport, group3_2 the accommodation and
     * radioGroup6 the GO flag; each listener only updates a string field.
     */
    private RadioGroup group1 = null;
    private RadioGroup group3 = null;
    private RadioGroup group5 = null;
    private RadioGroup group3_2 = null;
    private LinearLayout llGroup5 = null;
    private RadioGroup radioGroup6 = null;

    private RadioButton rd1_1 = null;
    private RadioButton rd1_2 = null;

    /**
     * At most one of these two sections is hidden, depending on is_online: 0 hides lloptiondata, 1
     * hides llwebdata, and any other value keeps both visible.
     */
    private LinearLayout lloptiondata = null;
    private LinearLayout llwebdata = null;

    /**
     * The default 2/1 pair matches radio1_2, which init checks. The values therefore agree with
     * the UI even if that check happens before the group1 listener is attached.
     */
    int part1 = 2;
    int part2 = 1;

    //교통편
    String trans = "필요없음";
    /**
     * These defaults, together with trans, are sent unchanged if the user never touches the
     * matching radio group; the listeners only replace them with other fixed strings.
     */
    String isattendants = "참석자";
    String isaccommodation = "비숙박";
    String isgo = "NGO";
    /**
     * Taken from share in init; it stays 0 when there is no share payload and is sent as client_id
     * by send_nextpage.
     */
    int client_id = 0;


    /**
     * When true, the partial-attendance button is enabled and transport and accommodation are
     * added to the request.
     */
    boolean isPart = false;
    File file = null;


    /**
     * JSON strings carried through unchanged to the sign screen.
     */
    private String modulejson = null;
    private String eventjson = null;
    private Dialog dialog = null;
    private String event_notice = "";
    /**
     * Stays -1 when the intent lacks is_online; only the value 0 allows the notice dialog.
     */
    private int is_online = -1;

    /**
     * Read from other screens' static fields once, when this instance is constructed, so they hold
     * whatever those fields held at that moment, possibly null. callApi_insertUser finishes them
     * inside a try that swallows any exception.
     */
    AtvModuleRegistAgree1 moduleRegistAgree1 = AtvModuleRegistAgree1.moduleRegistAgree1;
    AtvModuleRegistAgree2 moduleRegistAgree2 = AtvModuleRegistAgree2.moduleRegistAgree2;
    AtvModuleRegistSign moduleRegistSign = AtvModuleRegistSign.moduleRegistSign;

    /**
     * Returns true after copying the extras into fields. The share extra is URL-decoded as UTF-8
     * before parsing; if decoding throws, the stack trace is printed and the still-encoded text is
     * parsed. A missing notice becomes an empty string.
     */
    @Override
    protected boolean getBundle() {
        code = getIntent().getBooleanExtra("code", false);
        mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
        isPart = getIntent().getBooleanExtra("isPart", false);
        event_notice = getIntent().getStringExtra("EXTRAS_DATA_notice");
        if(event_notice == null){
            event_notice = "";
        }

        flgfinish = getIntent().getBooleanExtra("flgfinish", true);
        String sharestr = getIntent().getStringExtra("share");
        LogUtil.e("sharestr "+sharestr);
        if(sharestr != null && sharestr.length() > 0){
            try {
                sharestr = URLDecoder.decode(sharestr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            share = JSONUtil.createObject(sharestr);
            LogUtil.e("sharestr json "+share.toString());
        }

        modulejson = getIntent().getStringExtra("EXTRAS_JSON_STRING_regist");
        eventjson = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        LogUtil.e("getIntent modulejson "+modulejson);
        LogUtil.e("getIntent eventjson "+eventjson);
        LogUtil.e("getIntent mEventID "+mEventID);
        is_online = getIntent().getIntExtra("is_online", -1);
        LogUtil.e("getIntent is_online "+is_online);

        return true;
    }

    /**
     * Inflates atv_regist and publishes this instance through moduleRegist.
     */
    @Override
    protected void setView() {
        setView(R.layout.atv_regist);
        moduleRegist = this;
    }

    @Override
    protected void findView() {
        mEdtName = (EditText)findViewById(R.id.edtName);
        mEdtPhone = (EditText)findViewById(R.id.edtPhone);
        mEdtEmail = (EditText)findViewById(R.id.edtEmail);
        llrequiredemail = (LinearLayout)findViewById(R.id.llrequiredemail);
        edtrequiredemail = (EditText)findViewById(R.id.edtrequiredemail);
        llEmail = (LinearLayout)findViewById(R.id.llEmail);
        mEdtHosName = (EditText)findViewById(R.id.edtHosName);
        mEdtHosCall = (EditText)findViewById(R.id.edtHosCall);
        mEdtHosAddr = (EditText)findViewById(R.id.edtHosAddr);
        mEdtHosArea = (EditText)findViewById(R.id.edtHosArea);
        mEdtHosAreaSub = (EditText)findViewById(R.id.edtHosAreaSub);
        llgradenow = (LinearLayout)findViewById(R.id.llgradenow);
        edtgradenow = (EditText)findViewById(R.id.edtgradenow);
        llgradetarget = (LinearLayout)findViewById(R.id.llgradetarget);
        edtgradetarget = (EditText)findViewById(R.id.edtgradetarget);
        llMediSubstar = (LinearLayout)findViewById(R.id.llMediSubstar);
        mEdtMediSubstar = (EditText)findViewById(R.id.edtMediSubstar);
        mBtnSearch = (Button)findViewById(R.id.btnSearch);
        mBtnNext = (Button)findViewById(R.id.btnNext);
        mBtnPart = (Button)findViewById(R.id.btnPart);
        llpart = (LinearLayout)findViewById(R.id.llpart);
        llngo = (LinearLayout)findViewById(R.id.llngo);
        llcheckdate = (LinearLayout)findViewById(R.id.llcheckdate);
        tvselseteday1 = (TextView)findViewById(R.id.tvselseteday1);
        tvselsetetime1 = (TextView)findViewById(R.id.tvselsetetime1);
        tvselseteday2 = (TextView)findViewById(R.id.tvselseteday2);
        tvselsetetime2 = (TextView)findViewById(R.id.tvselsetetime2);
        edtselseteinterest = (EditText)findViewById(R.id.edtselseteinterest);
        group1 = (RadioGroup)findViewById(R.id.radioGroup1);
        group3 = (RadioGroup)findViewById(R.id.radioGroup3);
        group5 = (RadioGroup)findViewById(R.id.radioGroup5);
        group3_2 = (RadioGroup)findViewById(R.id.radioGroup3_2);
        llGroup5 = (LinearLayout)findViewById(R.id.llGroup5);
        radioGroup6 = (RadioGroup)findViewById(R.id.radioGroup6);

        lloptiondata = (LinearLayout)findViewById(R.id.lloptiondata);
        llwebdata = (LinearLayout)findViewById(R.id.llwebdata);
        rd1_1 = (RadioButton)findViewById(R.id.radio1_1);
        rd1_2 = (RadioButton)findViewById(R.id.radio1_2);
    }

    /**
     * Configures the header and loads the picker arrays, then adjusts the form from the values
     * getBundle stored. The event id picks the layout variant, share prefills fields, and isPart
     * and flgfinish show or hide sections. is_online together with the stored notice date decides
     * whether the notice dialog appears.
     */
    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE) ;

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        int back_button_bg_yn = 0;
        if (back_button_bg_yn == 0) {
            mBtnTopLeftImg.setBackground(null);
        }

        // Labels for the call-time pickers; the stored day and time selections index into these
        // arrays.
        dayitems = getResources().getStringArray(R.array.selete_day);
        timeitems = getResources().getStringArray(R.array.selete_time);

        mTxtTopTitle.setText("참가자 등록");

        //맨위 타이틀 오른쪽 문헌
        mBtnTopRightTxt2.setVisibility(View.VISIBLE);
        mBtnTopRightTxt2.setText("문헌");
        mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);

        // The header button is 60dp wide on tablets and 40dp otherwise, converted to pixels.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mBtnTopRightTxt2.getLayoutParams().width  = (int)ImageUtil.dipToPixel(getApplicationContext(), 60f);
        } else {
            mBtnTopRightTxt2.getLayoutParams().width  = (int)ImageUtil.dipToPixel(getApplicationContext(), 40f);
        }

        // For event 2, llGroup5 is hidden and the area field becomes typeable with an example hint
        // instead of opening the region grid; the click handler skips event 2. The sub-area field
        // is hidden, which also keeps sub_municipal out of the request. Both branches hide llngo
        // and prefill identically from share.
        if(mEventID == 2){
            llGroup5.setVisibility(View.GONE);
            llngo.setVisibility(View.GONE);

            mEdtHosArea.setHint("ex) 대전시 중구");
            mEdtHosArea.setFocusableInTouchMode(true);
            mEdtHosArea.setBackgroundResource(R.drawable.bg_textbox);
            mEdtHosAreaSub.setVisibility(View.GONE);
            llMediSubstar.setVisibility(View.VISIBLE);

            if(share != null){
                String hospital_name = JSONUtil.getString(share, "hospital_name");
                String[] grade = getResources().getStringArray(R.array.selete_grade);
                // grade_2 and grade_3 in share are indexes into selete_grade, defaulting to 0;
                // they must lie within the array length or the lookup throws.
                edtgradenow.setText(grade[JSONUtil.getInteger(share, "grade_2", 0)]);
                edtgradetarget.setText(grade[JSONUtil.getInteger(share, "grade_3", 0)]);
                int go_type = JSONUtil.getInteger(share, "go_type");
                client_id = JSONUtil.getInteger(share, "client_id", 0);

                mEdtHosName.setText(hospital_name);
                String[] list = getResources().getStringArray(R.array.selete_medisubj);
                // The specialty is prefilled with the last entry of selete_medisubj, not with a
                // value from share.
                mEdtMediSubstar.setText(list[list.length-1]);

                // go_type 1 selects GO and checks radio6_1; any other value sets NGO without
                // touching the radios.
                if(go_type == 1){
                    isgo = "GO";
                    ((RadioButton)findViewById(R.id.radio6_1)).setChecked(true);
                    ((RadioButton)findViewById(R.id.radio6_2)).setChecked(false);
                }else{
                    isgo = "NGO";
                }
            }

        }else{
            llGroup5.setVisibility(View.VISIBLE);
            llngo.setVisibility(View.GONE);
            llMediSubstar.setVisibility(View.VISIBLE);
            if(share != null){
                String hospital_name = JSONUtil.getString(share, "hospital_name");
                String[] grade = getResources().getStringArray(R.array.selete_grade);
                edtgradenow.setText(grade[JSONUtil.getInteger(share, "grade_2", 0)]);
                edtgradetarget.setText(grade[JSONUtil.getInteger(share, "grade_3", 0)]);
                int go_type = JSONUtil.getInteger(share, "go_type");
                client_id = JSONUtil.getInteger(share, "client_id", 0);

                mEdtHosName.setText(hospital_name);
                String[] list = getResources().getStringArray(R.array.selete_medisubj);
                mEdtMediSubstar.setText(list[list.length-1]);

                if(go_type == 1){
                    isgo = "GO";
                    ((RadioButton)findViewById(R.id.radio6_1)).setChecked(true);
                    ((RadioButton)findViewById(R.id.radio6_2)).setChecked(false);
                }else{
                    isgo = "NGO";
                }
            }
        }

        // Without partial attendance, the button is disabled and hidden along with its section.
        // With it, only the button is made visible; llpart keeps its layout visibility until the
        // button is pressed.
        if(!isPart){
            mBtnPart.setEnabled(false);
            mBtnPart.setVisibility(View.GONE);
            llpart.setVisibility(View.GONE);
        }else{
            mBtnPart.setVisibility(View.VISIBLE);
        }
        //필수요청사항
        if(!flgfinish){
            llcheckdate.setVisibility(View.VISIBLE);
            llrequiredemail.setVisibility(View.VISIBLE);
            llEmail.setVisibility(View.GONE);
        }else{
            llrequiredemail.setVisibility(View.GONE);
            llEmail.setVisibility(View.VISIBLE);
        }

        // Checking radio1_2 matches the part1 = 2, part2 = 1 defaults.
        rd1_2.setChecked(true);

        // The stored date is the one written by the notice's check button; isaftertime compares it
        // with today.
        String time = SPUtil.getInstance().getEventNoticeLastTime(getContext(), mEventID);

        LogUtil.e("event_notice "+event_notice+", isaftertime "+isaftertime(time));

        // The notice appears only for is_online 0, a non-empty notice, and a stored date earlier
        // than today. It is non-cancelable, so it closes only through its two buttons.
        if(is_online==0&&event_notice != null && event_notice.length() > 0 && isaftertime(time)){
            dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            View customView = getLayoutInflater().inflate(R.layout.dialog_event_notice, null);
            getDisplaySize();
            // The dialog content width is the device width from mDeviceSize minus 10dp;
            // getDisplaySize is called just before that array is read.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(mDeviceSize[0] - ImageUtil.dipToPixel(getContext(), 10f)), ViewGroup.LayoutParams.WRAP_CONTENT);
            customView.setLayoutParams(param);

            TextView tvmessage = (TextView)customView.findViewById(R.id.tvmessage);

            TextView tvcheck = (TextView)customView.findViewById(R.id.tvcheck);
            TextView tvclose = (TextView)customView.findViewById(R.id.tvclose);

            tvcheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores tomorrow's date as yyyy-MM-dd. isaftertime appends 00:00:01 to it and
                    // compares it with today at 00:00:00. With tomorrow stored as D, the check is
                    // false today and on D itself, because D 00:00:00 is not after D 00:00:01; it
                    // is true from the day after D.
                    SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd");

                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 1);

                    String str = dayTime.format(new Date(cal.getTimeInMillis()));
                    LogUtil.e("lastnotice save time "+str);

                    SPUtil.getInstance().setEventNoticeLastTime(getContext(), mEventID, str);
                    dialog.dismiss();
                }
            });

            tvclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            tvmessage.setText(event_notice);

            dialog.setContentView(customView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setOnDismissListener(null);
            dialog.setCancelable(false);
            dialog.show();


        }
        if(is_online ==  0) {lloptiondata.setVisibility(View.GONE);}
        else  if (is_online ==  1) {llwebdata.setVisibility(View.GONE);}


    }

    /**
     * Attaches the click and check handlers. The radio handlers only update the choice fields;
     * nothing is sent until the next button runs the validation and network chain.
     */
    @Override
    protected void configureListener() {
        mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query adds the stored user number and the stored user ID. The ID is escaped
                // with Uri.encode, so characters such as @ are percent-encoded in the query
                // string.
                String url = "https://service-host.example/web/product/product_list";
                url += "?id="+SPUtil.getInstance().getUserNumber(getApplicationContext());
                url += "&email="+Uri.encode(SPUtil.getInstance().getUserID(getApplicationContext()));


                Intent intent = new Intent(getApplicationContext(), AtvWebViewCust.class);
                intent.putExtra("linkaddr", url);
                intent.putExtra("EXTRAS_TITLE", "문헌");
                intent.putExtra("EXTRAS_TYPE_end", true);
                startActivity(intent);
            }
        });
        //등록 스케쥴 선택
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // radio1_1 sets the pair to part1 = 1, part2 = 2 and radio1_2 sets it back to 2/1, so
            // the two values are always one of those two pairs.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio1_1){
                    part1 = 1;
                    part2 = 2;
                }else if(checkedId == R.id.radio1_2){
                    part1 = 2;
                    part2 = 1;
                }
                LogUtil.d("group1: "+part1+part2);
            }
        });

        //교통편
        group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Unmatched ids leave trans as it was; trans reaches the request only when isPart is
            // true.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio4_1){
                    trans = "KTX";
                }else if(checkedId == R.id.radio4_2){
                    trans = "비행기";
                }else if(checkedId == R.id.radio4_3){
                    trans = "기타";
                }else if(checkedId == R.id.radio4_4){
                    trans = "필요없음";
                }
                LogUtil.d("ischecckkktr: "+trans);
            }
        });
        //GO
        radioGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The resulting string is sent as go only for events other than 2.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio6_1){
                    isgo = "GO";
                }else if(checkedId == R.id.radio6_2){
                    isgo = "NGO";
                }
            }
        });

        //지역선택
        mEdtHosArea.setOnClickListener(new View.OnClickListener() {
            // For events other than 2, this builds a grid dialog of selete_area entries. Cells are
            // square, with a side equal to the shorter screen dimension divided by 6; for example,
            // a 1080 x 1920 display gives 180 px cells plus 5 px margins. One LayoutParams object
            // is shared by all cells.
            @Override
            public void onClick(View view) {
                if(mEventID != 2){
                    final String[] list = getResources().getStringArray(R.array.selete_area);
                    final Dialog dialognew = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                    View customView = getLayoutInflater().inflate(R.layout.dialog_grid, null);
                    GridLayout llgrid = (GridLayout)customView.findViewById(R.id.llgrid);

                    getDisplaySize();
                    int width = mDeviceSize[0];

                    if (mDeviceSize[0] < mDeviceSize[1]) {
                        width = mDeviceSize[0];

                    } else {
                        width = mDeviceSize[1];
                    }

                    int wid = width/6;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, wid);
                    params.topMargin = 5;
                    params.bottomMargin = 5;
                    params.rightMargin = 5;
                    params.leftMargin = 5;

                    for(int i=0; i<list.length; i++){
                        final int cnt = i;
                        TextView textView = new TextView(getContext());
                        textView.setText(list[cnt]);
                        textView.setLayoutParams(params);
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundResource(R.drawable.bg_textbox);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mEdtHosArea.setText(list[cnt]);

                                // Choosing the fifth entry (index 4) reveals the sub-area field.
                                // Any other choice makes it INVISIBLE, which keeps its space but
                                // drops sub_municipal from the request, since that key is sent
                                // only while the field is VISIBLE. The field's previous text is
                                // not cleared.
                                if(cnt == 4){
                                    mEdtHosAreaSub.setVisibility(View.VISIBLE);
                                }else{
                                    mEdtHosAreaSub.setVisibility(View.INVISIBLE);
                                }

                                dialognew.dismiss();
                            }
                        });

                        llgrid.addView(textView);
                    }

                    dialognew.setContentView(customView);
                    dialognew.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialognew.setOnDismissListener(null);
                    dialognew.show();
                }

            }
        });

        // Same grid construction as the area picker, using selete_area_sub; the chosen label is
        // written into the sub-area field.
        mEdtHosAreaSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] list = getResources().getStringArray(R.array.selete_area_sub);
                final Dialog dialognew = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                View customView = getLayoutInflater().inflate(R.layout.dialog_grid, null);
                GridLayout llgrid = (GridLayout)customView.findViewById(R.id.llgrid);

                getDisplaySize();
                int width = mDeviceSize[0];

                if (mDeviceSize[0] < mDeviceSize[1]) {
                    width = mDeviceSize[0];

                } else {
                    width = mDeviceSize[1];
                }

                int wid = width/6;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, wid);
                params.topMargin = 5;
                params.bottomMargin = 5;
                params.rightMargin = 5;
                params.leftMargin = 5;

                for(int i=0; i<list.length; i++){
                    final int cnt = i;
                    TextView textView = new TextView(getContext());
                    textView.setText(list[cnt]);
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.bg_textbox);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mEdtHosAreaSub.setText(list[cnt]);
                            dialognew.dismiss();
                        }
                    });

                    llgrid.addView(textView);
                }

                dialognew.setContentView(customView);
                dialognew.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialognew.setOnDismissListener(null);

                dialognew.show();
            }
        });

        // Opens a list picker over selete_grade with -1 as the preselection. A non-negative which
        // writes that entry's text; any other value leaves the field unchanged.
        edtgradetarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] list = getResources().getStringArray(R.array.selete_grade);

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            edtgradetarget.setText(list[which]);
                        }
                    }
                });

                alert.showSelet(getContext(), null, -1, list);
            }
        });
        //전문과목
        mEdtMediSubstar.setOnClickListener(new View.OnClickListener() {
            // Same picker pattern for the specialty field, whose text is later sent as
            // introduction.
            @Override
            public void onClick(View view) {
                final String[] list = getResources().getStringArray(R.array.selete_medisubj);

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            mEdtMediSubstar.setText(list[which]);
                        }
                    }
                });
                alert.showSelet(getContext(), null, -1, list);
            }
        });

        // Maps the checked id to the attendance class string that is sent as attend_classification
        // for events other than 2.
        group5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio1_1){
                    isattendants = "좌장/연자";
                }else if(checkedId == R.id.radio1_2){
                    isattendants = "참석자";
                }
                LogUtil.d("group5: "+isattendants);
            }
        });
        //숙박
        group3_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Accommodation is sent only when isPart is true.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio3_1){
                    isaccommodation = "숙박";
                }else if(checkedId == R.id.radio3_2){
                    isaccommodation = "비숙박";
                }
                LogUtil.d("group3_2: "+isaccommodation);
            }
        });
        //부분 참여 항목을 보여준다.
        mBtnPart.setOnClickListener(new View.OnClickListener() {
            // Reveals the partial-attendance section; init hides this button when isPart is false.
            @Override
            public void onClick(View view) {
                llpart.setVisibility(View.VISIBLE);
            }
        });
        //회원정보 조회
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            // Looks up the member record by the phone-derived email and fills the form; name and
            // phone must be filled first.
            @Override
            public void onClick(View view) {
                callApi_getUserInfo();
            }
        });
        //닫기
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //등록
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            // Checks run in this order: name, phone and hospital name must be non-empty; when
            // flgfinish is false, the required email must also be non-empty and match FormatUtil's
            // email pattern. Each failure shows a toast and returns before any network check.
            // Valid input goes to checkNetwork, which leads to send_nextpage; that method reads
            // the views again, so the values read here serve only the checks.
            @Override
            public void onClick(View view) {
                String name = mEdtName.getText().toString();
                String phone = mEdtPhone.getText().toString();
                String hosname = mEdtHosName.getText().toString();
                String email = mEdtEmail.getText().toString();
                if(!flgfinish) {
                    email = edtrequiredemail.getText().toString();
                }
                String subj = mEdtMediSubstar.getText().toString();
                String hoscall = mEdtHosCall.getText().toString();
                String hosaddr = mEdtHosAddr.getText().toString();
                String hosarea = mEdtHosArea.getText().toString();
                String hosareasub = mEdtHosAreaSub.getText().toString();

                String login_email = phone + SPUtil.getInstance().getAppGuestEmail(getApplicationContext());
                String trans = AtvModuleRegist.this.trans;
                String selseteinterest = edtselseteinterest.getText().toString();
                int part1 = AtvModuleRegist.this.part1;
                int part2 = AtvModuleRegist.this.part2;

                if(name.length() < 1 || phone.length() < 1|| hosname.length() < 1 ){
                    Toast.makeText(getApplicationContext(), "필수 사항을 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!flgfinish&& email.length()<1) {
                    Toast.makeText(getApplicationContext(), "필수 사항을 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                //이메일 형식 체크
                if(!flgfinish&&!FormatUtil.isEmailPattern(email)) {
                    Toast.makeText(getApplicationContext(), "이메일 형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(part1 < 0 ||part2 < 0){
                    Toast.makeText(getApplicationContext(), "모든 참가 여부를 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkNetwork();
            }
        });

        // Day picker: the stored 1-based seleteday1 is turned back into a 0-based preselection.
        // Picking the third entry gives which 2, so seleteday1 becomes 3 and the label shows
        // dayitems[2].
        tvselseteday1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dayitems == null)
                    return;

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            seleteday1 = which+1;
                            tvselseteday1.setText(dayitems[which]);
                        }
                    }
                });
                alert.showSelet(view.getContext(), null, seleteday1-1, dayitems);
            }
        });

        // The time picker keeps seletetime1 0-based, so it is passed directly as the preselection;
        // the request later uses the label text, not this index.
        tvselsetetime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeitems == null)
                    return;

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            seletetime1 = which;
                            tvselsetetime1.setText(timeitems[which]);
                        }
                    }
                });
                alert.showSelet(view.getContext(), null, seletetime1, timeitems);
            }
        });

        // Same as the first day picker, storing seleteday2 as the 1-based selection.
        tvselseteday2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dayitems == null)
                    return;

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            seleteday2 = which+1;
                            tvselseteday2.setText(dayitems[which]);
                        }
                    }
                });
                alert.showSelet(view.getContext(), null, seleteday2-1, dayitems);
            }
        });

        // Same as the first time picker, storing seletetime2 as the 0-based selection.
        tvselsetetime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeitems == null)
                    return;

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            seletetime2 = which;
                            tvselsetetime2.setText(timeitems[which]);
                        }
                    }
                });
                alert.showSelet(view.getContext(), null, seletetime2, timeitems);
            }
        });

        // Interest picker over selete_interest; the chosen text is sent as interest.
        edtselseteinterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] list = getResources().getStringArray(R.array.selete_interest);

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            edtselseteinterest.setText(list[which]);
                        }
                    }
                });

                alert.showSelet(view.getContext(), null, -1, list);
            }
        });
    }

    /**
     * Reads the form again, builds the registration JSON, and hands its string form to
     * callApi_isEventRegistered. Several server keys carry other meanings: greeting holds the
     * hospital name, greeting_en the email, introduction the specialty, introduction_en the
     * hospital phone, institution the address and institution_en the area. callApi_getUserInfo
     * reads the same keys back into the same fields.
     */
    private void send_nextpage(){
        String name = mEdtName.getText().toString();
        String phone = mEdtPhone.getText().toString();
        String hosname = mEdtHosName.getText().toString();
        String email = mEdtEmail.getText().toString();
        if(!flgfinish) {
            email = edtrequiredemail.getText().toString();
        }

        String subj = mEdtMediSubstar.getText().toString();
        String hoscall = mEdtHosCall.getText().toString();
        String hosaddr = mEdtHosAddr.getText().toString();
        String hosarea = mEdtHosArea.getText().toString();
        String hosareasub = mEdtHosAreaSub.getText().toString();

        // The login email is the phone number with the app's guest email suffix appended.
        // callApi_isEventRegistered and callApi_getUserInfo build the same value, so the phone
        // number acts as the account key.
        String login_email = phone + SPUtil.getInstance().getAppGuestEmail(getApplicationContext());
        String trans = AtvModuleRegist.this.trans;
        String selseteinterest = edtselseteinterest.getText().toString();
        int part1 = AtvModuleRegist.this.part1;
        int part2 = AtvModuleRegist.this.part2;


        JSONObject registobj = new JSONObject();

        JSONUtil.put(registobj, "event_id", mEventID);
        JSONUtil.put(registobj, "email", login_email);
        // The name is sent twice, as name and as name_en.
        JSONUtil.put(registobj, "name", name);
        JSONUtil.put(registobj, "name_en", name);
        JSONUtil.put(registobj, "phone", phone);
        JSONUtil.put(registobj, "greeting", hosname);
        JSONUtil.put(registobj, "greeting_en", email);
        JSONUtil.put(registobj, "introduction", subj);
        JSONUtil.put(registobj, "introduction_en", hoscall);
        JSONUtil.put(registobj, "institution", hosaddr);
        JSONUtil.put(registobj, "institution_en", hosarea);

        // Visibility, not content, decides whether sub_municipal is included.
        if(mEdtHosAreaSub.getVisibility() == View.VISIBLE){
            JSONUtil.put(registobj, "sub_municipal", hosareasub);
        }

        JSONUtil.put(registobj, "interest", selseteinterest);

        // Each block below adds keys only under its condition: the attendance class and GO flag
        // outside event 2, transport and accommodation when isPart is true, and call days as
        // numbers and call times as label text when flgfinish is false.
        if(mEventID != 2){
            JSONUtil.put(registobj, "attend_classification", isattendants);
            JSONUtil.put(registobj, "go", isgo);
        }

        if (isPart) {
            JSONUtil.put(registobj, "transport", trans);
            JSONUtil.put(registobj, "accommodation", isaccommodation);
        }

        if(!flgfinish){
            JSONUtil.put(registobj, "allow_call_day_1", seleteday1);
            JSONUtil.put(registobj, "allow_call_day_2", seleteday2);
            JSONUtil.put(registobj, "allow_call_time_1", tvselsetetime1.getText().toString());
            JSONUtil.put(registobj, "allow_call_time_2", tvselsetetime2.getText().toString());
        }


        // admin_level is sent as the string 40; the grades are converted from label text to array
        // indexes.
        JSONUtil.put(registobj, "admin_level", "40");
        JSONUtil.put(registobj, "grade_2", comparegrade(edtgradenow.getText().toString()));
        JSONUtil.put(registobj, "grade_3", comparegrade(edtgradetarget.getText().toString()));
        JSONUtil.put(registobj, "client_id", client_id);



        callApi_isEventRegistered(registobj.toString());
    }




    /**
     * Returns the index of the first selete_grade entry equal to text, or 0 when none matches, so
     * an unknown or empty label gives the same result as the first entry. For example, with
     * entries A, B, C, text B gives 1 and text X gives 0.
     */
    private int comparegrade(String text){
        String[] grade = getResources().getStringArray(R.array.selete_grade);
        int number = 0;
        for(int i=0; i<grade.length; i++){
            if(text.equals(grade[i])){
                number = i;
                break;
            }
        }
        return number;
    }


    /**
     * Sends a GET to the is_event_registered endpoint with app_id 1, the event id and the
     * phone-derived email, showing progress. The success handler only logs the response body and
     * starts AtvModuleRegistSign with the event and module JSON strings, the flags and the
     * registration JSON; the registration itself is completed on later screens.
     */
    private void callApi_isEventRegistered(final String registobj) {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://service-host.example/api/v1/user/is_event_registered");
        client.addParameter("_method", "GET");
        client.addParameter("app_id", 1);
        client.addParameter("event_id", mEventID);
        // Recomputed from the phone field at call time, matching the email key in the JSON.
        client.addParameter("email", mEdtPhone.getText().toString() + SPUtil.getInstance().getAppGuestEmail(getApplicationContext()));
        client.addProgress();
        client.setDecoder(new GJSONDecoder(3));
        // Status 411 shows an already-registered toast; other failures are only logged, so the
        // user sees nothing for them.
        client.addHandler(new GFailedHandler() {
                    @Override
                    public void failedExecute(GBean bean) {
                        LogUtil.d("failedExecute bean : "+bean.toString());
                        LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
                        if(bean.getHttpStatus() == 411) {
                            Alert.toastLong(getContext(), "이미 등록된 선생님 입니다.");
                        }
                    }
                });
        client.addHandler(new IHttpHandler() {
                    @Override
                    public GBean handle(GBean bean) {
                        String result = (String)bean.get("entity");

                        LogUtil.e("callApi_isEventRegistered "+result);

                        Intent intent = new Intent(getContext(), AtvModuleRegistSign.class);
                        intent.putExtra("EXTRAS_JSON_STRING", eventjson);
                        intent.putExtra("EXTRAS_JSON_STRING_regist", modulejson);
                        intent.putExtra("EXTRAS_ID", mEventID);
                        intent.putExtra("isPart", isPart);
                        intent.putExtra("code", code);
                        intent.putExtra("flgfinish", flgfinish);
                        intent.putExtra("registobj", registobj);

                        startActivity(intent);

                        return null;
                    }
                });
        GExecutor.getInstance().cancelAndExecute(client);

    }


    /**
     * Fetches the member record for the phone-derived email and copies it into the form. The
     * client is built before the checks; if name or phone is empty, a toast is shown and the
     * method returns without executing the request.
     */
    private void callApi_getUserInfo() {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://service-host.example/api/v1/user/user_inspect");
        client.addParameter("_method", "GET");

        if (mEdtName.getText().toString().length() < 1) {
            Toast.makeText(getApplicationContext(), "성명을 입력하세요", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEdtPhone.getText().toString().length() < 1) {
            Toast.makeText(getApplicationContext(), "휴대폰번호를 입력하세요", Toast.LENGTH_SHORT).show();
            return;
        }
        client.addParameter("email", mEdtPhone.getText().toString() + SPUtil.getInstance().getAppGuestEmail(getApplicationContext()));
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
                    @Override
                    public void failedExecute(GBean bean) {
                        LogUtil.d("failedExecute bean : "+bean.toString());
                        LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
                        // 411 and 412 show different toasts. 412 also clears the hospital name and
                        // phone, both email inputs, the address, the area and the sub-area,
                        // leaving name, phone and specialty as typed. 413 and 500 are only logged,
                        // and any other status shows the generic system alert.
                        if(bean.getHttpStatus() == 411) {
                            Alert.toastLong(getContext(), "email 정보가 없습니다.");
                        } else if(bean.getHttpStatus() == 412) {
                            Alert.toastLong(getContext(), "회원정보가 없습니다.");
                            //입력된 회원 정보를 지운다
                            mEdtHosName.setText("");
                            mEdtHosCall.setText("");
                            mEdtEmail.setText("");
                            edtrequiredemail.setText("");
                            mEdtHosAddr.setText("");
                            mEdtHosArea.setText("");
                            mEdtHosAreaSub.setText("");
                        }else if(bean.getHttpStatus() == 413) {
                            LogUtil.e("wrong admin level. if user's admin level != 40");
                        } else if(bean.getHttpStatus() ==  500) {
                            LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                        } else {
                            Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                        }
                    }
                });
        client.addHandler(new IHttpHandler() {
                    @Override
                    public GBean handle(GBean bean) {
                        // The entity is cast to a JSONObject here. Its keys follow the same
                        // mapping send_nextpage uses, and the email is copied into both email
                        // inputs so whichever section is visible shows it. The sub-area text is
                        // set without changing that field's visibility.
                        mUserInfo = (JSONObject)bean.get("entity");

                        //결과값을 입력란에 넣어준다.
                        LogUtil.e("mUserInfo_regi : "+mUserInfo.toString());

                        String hosname = JSONUtil.getString(mUserInfo, "greeting");
                        String subj = JSONUtil.getString(mUserInfo, "introduction");
                        String hoscall = JSONUtil.getString(mUserInfo, "introduction_en");
                        String email = JSONUtil.getString(mUserInfo, "greeting_en");
                        String hosaddr = JSONUtil.getString(mUserInfo, "institution");
                        String hosarea = JSONUtil.getString(mUserInfo, "institution_en");
                        String sub_municipal = JSONUtil.getString(mUserInfo, "sub_municipal");


                        mEdtHosName.setText(hosname);
                        mEdtMediSubstar.setText(subj);
                        mEdtHosCall.setText(hoscall);
                        mEdtEmail.setText(email);
                        edtrequiredemail.setText(email);
                        mEdtHosAddr.setText(hosaddr);
                        mEdtHosArea.setText(hosarea);
                        mEdtHosAreaSub.setText(sub_municipal);

                        return null;
                    }
                });
        GExecutor.getInstance().cancelAndExecute(client);

    }

    /**
     * Posts the form directly as request parameters to create the user for this event. It uses the
     * same field mapping and conditions as send_nextpage but sends no grades or client_id.
     */
    private void callApi_insertUser() {
        GPClient client = new GPClient(this);
        client.setUri("https://service-host.example/api/v1/user");
        client.addParameter("_method", "POST");
        client.addParameter("app_id", 1);

        String name = mEdtName.getText().toString();
        String phone = mEdtPhone.getText().toString();
        String hosname = mEdtHosName.getText().toString();
        String email = mEdtEmail.getText().toString();
        if(!flgfinish) {
            email = edtrequiredemail.getText().toString();
        }
        String subj = mEdtMediSubstar.getText().toString();
        String hoscall = mEdtHosCall.getText().toString();
        String hosaddr = mEdtHosAddr.getText().toString();
        String hosarea = mEdtHosArea.getText().toString();
        String hosareasub = mEdtHosAreaSub.getText().toString();

        String login_email = phone + SPUtil.getInstance().getAppGuestEmail(getApplicationContext());
        String trans = AtvModuleRegist.this.trans;
        String selseteinterest = edtselseteinterest.getText().toString();

        client.addParameter("event_id", mEventID);
        client.addParameter("email", login_email);
        client.addParameter("name", name);
        client.addParameter("name_en", name);
        client.addParameter("phone", phone);
        client.addParameter("greeting", hosname);
        client.addParameter("greeting_en", email);
        client.addParameter("introduction", subj);
        client.addParameter("introduction_en", hoscall);
        client.addParameter("institution", hosaddr);
        client.addParameter("institution_en", hosarea);

        if(mEdtHosAreaSub.getVisibility() == View.VISIBLE){
            client.addParameter("sub_municipal", hosareasub);
        }

        client.addParameter("interest", selseteinterest);


        if(mEventID != 2){
            client.addParameter("attend_classification", isattendants);
            client.addParameter("go", isgo);
        }

        if (isPart) {
            client.addParameter("transport", trans);
            client.addParameter("accommodation", isaccommodation);
        }
        if(!flgfinish){
            client.addParameter("allow_call_day_1", seleteday1);
            client.addParameter("allow_call_day_2", seleteday2);
            client.addParameter("allow_call_time_1", tvselsetetime1.getText().toString());
            client.addParameter("allow_call_time_2", tvselsetetime2.getText().toString());
        }

        client.addParameter("admin_level", "40");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
                    @Override
                    public void failedExecute(GBean bean) {
                        // Each known failure status gets its own toast: 401 for a duplicate email,
                        // 400 for the generic system alert, 408 for event not found, 409 for
                        // already joined and 412 for an expired session. A 200 that reaches this
                        // handler is still treated as success: it shows the completion toast and
                        // finishes.
                        if (bean.getHttpStatus() == 401) {
                            Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.error_duplicate_email));
                        } else if (bean.getHttpStatus() == 400) {
                            LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + bean.getHttpStatus());
                            Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
                        } else if (bean.getHttpStatus() == 408) {
                            LogUtil.d("Event not found : 408");
                            Alert.toastLong(getApplication(), "이벤트를 찾을 수 없습니다.");
                        } else if (bean.getHttpStatus() == 409) {
                            LogUtil.d("Event already added : 409");
                            Alert.toastLong(getApplication(), "해당 이벤트에 이미 가입되어 있습니다.");
                        } else if (bean.getHttpStatus() == 412) {
                            LogUtil.d("Session ended : 412");
                            Alert.toastLong(getApplication(), "로그인이 만료 되었습니다.\n 앱을 다시 실행해주세요.");
                        } else {
                            if (bean.getHttpStatus() == 200) {
                                JSONObject object = (JSONObject)bean.get("entity");
                                Alert.toastLong(getApplication(), "등록이 완료되었습니다.");
                                finish();
                            } else {
                                Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
                            }
                        }
                    }
                });
        client.addHandler(new IHttpHandler() {
                    @Override
                    public GBean handle(GBean bean) {
                        Alert.toastLong(getApplication(), "등록이 완료되었습니다.");

                        // When flgfinish is true, the screens captured at construction are closed
                        // too: the sign screen, the first agreement screen, and the second
                        // agreement screen only when code is true. Any exception, including a null
                        // reference when a captured field was null, is printed and ignored, and
                        // this activity finishes either way.
                        if(flgfinish){
                            //중간에 액티비티 마무리하기
                            try {
                                moduleRegistSign.finish();
                                moduleRegistAgree1.superFinish();
                                if(code){
                                    moduleRegistAgree2.superFinish();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        finish();


                        return null;
                    }
                });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Shows a single-button alert and stops when neither mobile nor wifi is connected; otherwise
     * it continues to checkWifi. The alert's close listener does nothing, so the user has to press
     * next again after reconnecting.
     */
    private void checkNetwork() {

        if (!isNetworkOn()) {
            Alert alert = new Alert();
            alert.setOnCloseListener(new Alert.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {}
            });
            alert.showAlert(this, getString(R.string.pop_wifi), false, new String[] { "확인" });

        } else {
            checkWifi();
        }
    }

    /**
     * Returns true if either the mobile or the wifi network reports connected. A missing
     * NetworkInfo, or an exception from isConnected, counts as not connected for that network.
     */
    private boolean isNetworkOn() {
        boolean result = false;
        boolean mobile_use = false;
        boolean wifi_use = false;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobile == null) {
            mobile_use = false;
        } else {
            try {
                mobile_use = mobile.isConnected();
            } catch (Exception e) {
                mobile_use = false;
            }
        }

        if (wifi == null) {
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

        return result;
    }

    //wifi 연결을 확인한 뒤 다음 페이지로 넘긴다
    private void checkWifi()
    {
        // On a non-wifi connection, this shows an alert on each tap unless CHECK_WIFI has been
        // stored as true. Closing the alert with which equal to 1 stores that flag, and the close
        // listener then proceeds to send_nextpage whatever button was used. On wifi, or with the
        // flag set, it goes straight to send_nextpage.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = wifi.isConnected();

        if (!SPUtil.getInstance().readBoolean(getContext(), "spu.sys", "CHECK_WIFI", false) && !isWifiConn) {
            Alert dialog = new Alert();
            dialog.setOnCloseListener(new Alert.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    if (which == 1)
                        SPUtil.getInstance().writeBoolean(getContext(), "spu.sys", "CHECK_WIFI", true);
                    send_nextpage();
                }
            });

            dialog.showAlert(
                    getContext(),
                    LangUtil.getStringFromRes(this, R.string.pop_wifi),
                    false,
                    new String[] { LangUtil.getStringFromRes(this, R.string.do_not_show_again), LangUtil.getStringFromRes(this, R.string.ok)}
            );
        } else {
            send_nextpage();
        }

    }

    //오늘 날짜가 저장된 날짜 이후인지 확인한다
    private boolean isaftertime(String server_time){
        // Compares today at 00:00:00 with server_time at 00:00:01, both parsed with the
        // default-locale yyyy-MM-dd HH:mm:ss format; server_time is expected as a yyyy-MM-dd
        // string. With the value stored by the notice's check button (tomorrow), the result stays
        // false until the day after that stored date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat compare = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date1 = null;
        Date date2 = null;

        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd");
        String str = dayTime.format(new Date(time));

        try {
            date1 = compare.parse(server_time+" 00:00:01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = compare.parse(str+" 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The comparison is strict: a stored date equal to today gives false, since today at
        // 00:00:00 comes before today at 00:00:01.
        return date2.after(date1);

    }
}
