/*
 * Shows a registration consent screen with two agree/disagree choices and lets the user continue
 * to AtvModuleRegistSign only when both are set to agree. getBundle reads the event id, flags and
 * two JSON payloads from the launching Intent. init fills the event labels, header and photos from
 * that data. configureListener wires the choices, the photo previews and the header buttons.
 * callApi_getMyEventList clears stored events, fetches the event list over HTTP and refreshes the
 * event labels from the entry whose id matches mEventID.
 */
package com.calledor.dongast.atv.module.regist;

import android.content.Intent;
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
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleRegistAgree1 extends AtvBase{
    /**
     * Holds the most recently created instance. It is assigned in setView and cleared when that
     * instance is destroyed.
     */
    public static AtvModuleRegistAgree1 moduleRegistAgree1 = null;
    /**
     * Read from the "code" extra and passed on unchanged to the sign screen.
     */
    private boolean mCode = false;
    /**
     * Read from the "mEventID" extra; it is 0 when the extra is absent. It is forwarded to the
     * sign screen and used to pick the matching entry from the event-list response.
     */
    private int mEventID = 0;

    @Override
    protected boolean getBundle() {
        // Each extra has a fallback, so a missing value never fails here, and the method returns
        // true in every case.
        mCode = getIntent().getBooleanExtra("code", false);
        mEventID = getIntent().getIntExtra("mEventID", 0);
        isPart = getIntent().getBooleanExtra("isPart", false);

        // Defaults to true when absent. When false, init hides the first sub-agreement block and
        // the event name and swaps the sub-agreement text. The value is forwarded under the key
        // "EXTRAS_TYPE", not "flgfinish".
        flgfinish = getIntent().getBooleanExtra("flgfinish", true);

        String regist = getIntent().getStringExtra("EXTRAS_JSON_STRING_regist");

        // The JSON is parsed only when the string is non-null and non-empty; otherwise modulejson
        // keeps its null default.
        if (regist != null && regist.length() > 0) {
            modulejson = JSONUtil.createObject(regist);
        }

        String event = getIntent().getStringExtra("EXTRAS_JSON_STRING");

        if (event != null && event.length() > 0) {
            eventjson = JSONUtil.createObject(event);
        }

        return true;
    }
    private TextView txtEventName = null, txtAgency = null, txtCall = null;
    private LinearLayout llsubagree1 = null, llsubagree2 = null;
    private ImageView agree1 = null, agree2 = null, agree3 = null, agree4 = null;
    private TextView textView1 = null, textView2 = null, textView3 = null, textView4 = null, tvsubagree = null;
    private ImageView imageView1 = null, imageView2 = null;
    private Button btnNext = null;
    /**
     * Each flag tracks which option of its pair is selected: check1 for agree1/agree2 and check2
     * for agree3/agree4. Both start false, so the user has to tap "agree" in each pair before Next
     * is accepted.
     */
    private boolean check1 = false, check2 = false;

    /**
     * Filled either from eventjson in init or from the matching entry in the event-list response.
     * They start empty so the label text never contains "null".
     */
    private String name = "", agency = "", call = "";

    @Override
    protected void setView() {
        setView(R.layout.atv_module_regist_agree1);

        moduleRegistAgree1 = this;
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still points to this instance, so destroying an
        // older screen does not drop the reference to a newer one.
        if (moduleRegistAgree1 == this) {
            moduleRegistAgree1 = null;
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        txtEventName = (TextView) findViewById(R.id.txtEventName);
        txtAgency = (TextView) findViewById(R.id.txtAgency);
        txtCall = (TextView) findViewById(R.id.txtCall);

        llsubagree1 = (LinearLayout) findViewById(R.id.llsubagree1);
        llsubagree2 = (LinearLayout) findViewById(R.id.llsubagree2);

        agree1 = (ImageView) findViewById(R.id.imgAgree1);
        agree2 = (ImageView) findViewById(R.id.imgAgree2);
        agree3 = (ImageView) findViewById(R.id.imgAgree3);
        agree4 = (ImageView) findViewById(R.id.imgAgree4);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);

        tvsubagree = (TextView) findViewById(R.id.tvsubagree);

        btnNext = (Button) findViewById(R.id.btnNext);

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);

    }
    private boolean isPart = false;

    private JSONObject modulejson = null;
    private JSONObject eventjson = null;

    @Override
    protected void init() {
        LogUtil.d("mEventID1: " + mEventID);

        if (flgfinish == false) {
            llsubagree1.setVisibility(View.GONE);
            txtEventName.setVisibility(View.GONE);
            tvsubagree.setText("본인은 회사의 개인정보의 취급위탁에 관한 설명을 이해하였고, 이에");
        }


        // When eventjson is null, the three labels keep the text defined in the layout.
        if (eventjson != null) {
            name = JSONUtil.getString(eventjson, "name");
            agency = JSONUtil.getString(eventjson, "agency_name");
            call = JSONUtil.getString(eventjson, "phone");

            txtEventName.setText("[행사명 : " + name + "]");
            txtAgency.setText("[대행사명 : " + agency + "]");
            txtCall.setText("[전화번호 : " + call + "]");

        }


        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        // The local is fixed at 0, so this branch always runs and the back button always loses its
        // background.
        int back_button_bg_yn = 0;
        if (back_button_bg_yn == 0) {
            mBtnTopLeftImg.setBackground(null);
        }

        mTxtTopTitle.setText("참가자 등록");

        // The "photo_1" path from modulejson is appended to the fixed host to form the image
        // address. The tap handler below passes only the bare path to the photo viewer.
        Glide.with(this)
                .load("https://app.example" + JSONUtil.getString(modulejson, "photo_1"))
                .into(imageView1);

        Glide.with(this)
                .load("https://app.example" + JSONUtil.getString(modulejson, "photo_2"))
                .into(imageView2);

        mBtnTopRightTxt2.setVisibility(View.VISIBLE);
        mBtnTopRightTxt2.setText("문헌");
        mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
        int width;
        // The header button is given a fixed width of 60dp on tablets and 40dp on other devices,
        // converted to pixels before it is set.
        if (getResources().getBoolean(R.bool.isTablet)) {
            width = (int) ImageUtil.dipToPixel(getContext(), 60f);
            mBtnTopRightTxt2.getLayoutParams().width = width;
        } else {
            width = (int) ImageUtil.dipToPixel(getContext(), 40f);
            mBtnTopRightTxt2.getLayoutParams().width = width;
        }

    }

    @Override
    protected void configureListener() {
        // Each pair works like a radio group. Tapping the first image sets its flag to true and
        // shows it as selected. Tapping the second clears the flag and moves the selection mark.
        agree1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check1 = true;
                LogUtil.d("1123333");
                agree1.setImageResource(R.drawable.ic_select);
                agree2.setImageResource(R.drawable.ic_pre_select);
            }
        });
        agree2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check1 = false;
                agree1.setImageResource(R.drawable.ic_pre_select);
                agree2.setImageResource(R.drawable.ic_select);

            }
        });

        agree3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check2 = true;
                agree3.setImageResource(R.drawable.ic_select);
                agree4.setImageResource(R.drawable.ic_pre_select);
            }
        });
        agree4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check2 = false;
                agree3.setImageResource(R.drawable.ic_pre_select);
                agree4.setImageResource(R.drawable.ic_select);
            }
        });

        // The text labels call the matching image's listener, so tapping a label updates the flag
        // and icons exactly as tapping the image does.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree1.callOnClick();
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree2.callOnClick();
            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree3.callOnClick();
            }
        });
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree4.callOnClick();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both pairs must be on agree. If either flag is false, only a toast is shown and
                // no screen is started.
                if (check1 == false || check2 == false) {
                    Toast.makeText(getApplicationContext(), "개인정보 수집 및 이용에 동의해주세요.", Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(AtvModuleRegistAgree1.this, AtvModuleRegistSign.class);

                    intent.putExtra("mEventID", mEventID);
                    intent.putExtra("code", mCode);
                    intent.putExtra("isPart", isPart);

                    // modulejson is forwarded as a string, so the sign screen gets the same JSON
                    // this screen was given.
                    intent.putExtra("EXTRAS_JSON_STRING_regist", modulejson.toString());

                    intent.putExtra("EXTRAS_TYPE", flgfinish);

                    startActivity(intent);
                }

            }
        });
        mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url = "https://app.example/web/product/product_list";

                // The user number and the URL-encoded user ID are added as query parameters.
                // Uri.encode escapes characters such as '@' and '+' so the email survives as a
                // single value.
                url += "?id=" + SPUtil.getInstance().getUserNumber(getContext()) + "&email=" + Uri.encode(SPUtil.getInstance().getUserID(getContext()));

                Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                intent.putExtra("linkaddr", url);
                intent.putExtra("EXTRAS_TITLE", "문헌");
                intent.putExtra("EXTRAS_TYPE_end", true);
                startActivity(intent);
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer receives a one-element list holding only the "photo_1" path.
                ArrayList<String> datas = new ArrayList<String>();

                datas.add(JSONUtil.getString(modulejson, "photo_1"));
                Intent i = new Intent(getContext(), AtvShowPhoto.class);
                i.putExtra("EXTRAS_DATA", datas);
                startActivity(i);
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> datas = new ArrayList<String>();

                datas.add(JSONUtil.getString(modulejson, "photo_2"));
                Intent i = new Intent(getContext(), AtvShowPhoto.class);
                i.putExtra("EXTRAS_DATA", datas);
                startActivity(i);


            }
        });

        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Creates the DBHelper on first use and caches it in mDbHelper, so later calls reuse the same
     * helper.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }

        return mDbHelper;
    }

    private boolean flgfinish = true;

    /**
     * Stored events are deleted through deleteEventMy before the request is sent. The failure
     * handler only logs, by HTTP status. The success handler keeps the "entity" array in jsonArray
     * and refreshes the event fields and labels from the entry whose "id" equals mEventID.
     */
    private void callApi_getMyEventList() {
        getDBHelper().deleteEventMy();
        GPClient gpc = new GPClient(AtvModuleRegistAgree1.this);
        gpc.setUri("https://app.example/api/v1/event");
        gpc.addParameter("_method", "GET");
        gpc.setDecoder(new GJSONDecoder(2));

        gpc.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // 401, 400 and 500 each get their own log message; any other status falls into the
                // generic branch.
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

        gpc.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean gBean) {
                // The response array is kept in the jsonArray field and not only used locally.
                jsonArray = (JSONArray) gBean.get("entity");

                // show the details of the event matching mEventID
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = JSONUtil.getJSONObject(jsonArray, i);
                    int id = JSONUtil.getInteger(json, "id");

                    LogUtil.e("mEventID " + mEventID + ", search event id " + id);

                    // If no entry matches, the labels stay as they were. If several match, the
                    // last one wins because the loop does not stop.
                    if (mEventID == id) {
                        LogUtil.d("jsonsfdf: " + json.toString());

                        name = JSONUtil.getString(json, "name");
                        agency = JSONUtil.getString(json, "agency_name");
                        call = JSONUtil.getString(json, "phone");

                        txtEventName.setText("[행사명 : " + name + "]");
                        txtAgency.setText("[대행사명 : " + agency + "]");
                        txtCall.setText("[전화번호 : " + call + "]");
                    }

                }

                LogUtil.d("AtvIntro 이벤트 리스트 agree : " + jsonArray.toString());
                LogUtil.d("myEventLengthagree : " + jsonArray.length());

                // Returns null once the labels are updated; nothing else is done with the bean.
                return null;
            }
        });

        GExecutor.getInstance().execute(gpc);
    }


    private JSONArray jsonArray = null;
    private DBHelper mDbHelper = null;
}
