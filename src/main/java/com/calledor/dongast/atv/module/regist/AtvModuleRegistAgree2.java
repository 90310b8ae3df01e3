/*
 * Shows a second consent screen with a single agree/disagree pair and sends the user to
 * AtvModuleRegistSign once "agree" is chosen. The launching Intent supplies userInfo, mEventID and
 * code, which are forwarded unchanged. The Finish button checks check1 before starting the next
 * screen, and the header back button finishes this screen.
 */
package com.calledor.dongast.atv.module.regist;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.util.LogUtil;

public class AtvModuleRegistAgree2 extends AtvBase{
    /**
     * Holds the most recently created instance, assigned in setView and cleared when that
     * instance is destroyed.
     */
    public static AtvModuleRegistAgree2 moduleRegistAgree2 = null;
    ImageView agree1 = null, agree2 = null;
    /**
     * Starts false, so Finish is refused until agree1 has been tapped.
     */
    boolean check1 = false;
    Button btnFinish = null;

    @Override
    protected void setView() {
        setView(R.layout.atv_module_regist_agree2);

        moduleRegistAgree2 = this;
    }

    @Override
    protected void onDestroy() {
        if (moduleRegistAgree2 == this) {
            moduleRegistAgree2 = null;
        }
        super.onDestroy();
    }
    String userInfo = "";
    @Override
    protected void findView() {
        agree1 = (ImageView) findViewById(R.id.imgAgree1);
        agree2 = (ImageView) findViewById(R.id.imgAgree2);

        btnFinish = (Button) findViewById(R.id.btnFinish);
        // Read here rather than in init. getStringExtra returns null when the extra is missing, so
        // userInfo can be null when it is forwarded.
        userInfo = getIntent().getStringExtra("userInfo");
    }

    int mEventID = 0;
    boolean mCode = false;
    @Override
    protected void init() {
        // Defaults to 0 when no event id was passed.
        mEventID = getIntent().getIntExtra("mEventID",0);
        mCode = getIntent().getBooleanExtra("code",false);
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        // The local is fixed at 0, so the back button's background is always removed.
        int back_button_bg_yn = 0;
        if(back_button_bg_yn == 0){
            mBtnTopLeftImg.setBackground(null);
        }

        mTxtTopTitle.setText("참가자 등록");

    }

    @Override
    protected void configureListener() {
        agree1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping agree1 sets check1; tapping agree2 clears it, so check1 always matches
                // the selected icon.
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
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continuing requires check1: agree1 is the selected option.
                if (check1 == false) {
                    Toast.makeText(getApplicationContext(), "개인정보 수집 및 이용에 동의해주세요.", Toast.LENGTH_SHORT).show();
                }
                else {

                    Intent i = new Intent(AtvModuleRegistAgree2.this, AtvModuleRegistSign.class);
                    // userInfo, mEventID and code are passed on unchanged. Unlike the first
                    // consent screen, no "EXTRAS_JSON_STRING_regist" or "isPart" extras are added.
                    i.putExtra("userInfo",userInfo);
                    i.putExtra("mEventID", mEventID);
                    i.putExtra("code", mCode);
                    startActivity(i);
                }
            }

        });

        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }
}
