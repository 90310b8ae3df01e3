/*
 * Frames each subclass screen in a shared layout with top, content and bottom containers and a
 * title bar of buttons, and runs a fixed setup order. onCreate caches the bar views, then calls
 * setView so the subclass can add content through the setView, setViewTop and setViewBottom
 * helpers. It then loads the language type into both the shared static Constants.LANG_TYPE and
 * mLanguageType, and lets getBundle decide between findView, init and configureListener on one
 * side and getBundleFail on the other. The settings button starts a request with code 99999, and
 * onActivityResult turns a matching result into an onRefresh call.
 */
package com.calledor.dongast.atv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.event.AtvEventMyEvent;
import com.calledor.dongast.atv.event.AtvEventSettingMain;
import com.calledor.dongast.common.Constants;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

/**
 * Subclasses supply the four abstract hooks and may override getBundle, getBundleFail and
 * onRefresh; onCreate calls all of them.
 */
public abstract class AtvBase extends Activity {


	/**
	 * Set from MainApplication.application just before setView, so subclasses can use it from
	 * setView onward.
	 */
	public MainApplication main_app;

	protected LinearLayout	mBaseAll		= null;
	protected LinearLayout	mBaseTop		= null;
	protected LinearLayout	mBaseContent	= null;
	protected LinearLayout	mBaseBottom		= null;
	protected LinearLayout llTopLeftMessage = null;
	protected ImageView imgTopLeftMessage = null;
	protected TextView txtTopLeftMessageCount = null;
	

	protected RelativeLayout	mBaseTopTitle	= null;
	protected ImageButton		mBtnTopLeftImg	= null;
	protected ImageButton		mBtnTopLeftImg2	= null;
	

	protected Button			mBtnTopLeftTxt	= null;
	protected Button			mBtnTopLeftTxt2	= null;
	protected ImageButton		mBtnTopRightImg	= null;

	protected Button			mBtnTopRightTxt	= null;
	protected Button			mBtnTopRightTxt2= null;
	protected Button			mBtnTopRightTxt3= null;
	protected ImageButton		mBtnTopLeftImg3	= null;
	protected Button			mBtnTopRightTxt4= null;
	protected TextView			mTxtTopTitle	= null;
	protected ImageView			mImgTopTitle	= null;
	protected ImageButton		mBtnTopRightImg2= null;
	protected ImageButton		mBtnTopRightImg3= null;
	protected ImageButton		mBtnTopRightImg4= null;
	
	protected View mViewShadow = null;

	/**
	 * Stays null until getDisplaySize runs, then holds {widthPixels, heightPixels}.
	 */
	protected int[]				mDeviceSize		= null;
	/**
	 * Still 0 while setView runs, because onCreate reads the preference only after that call.
	 */
	protected int mLanguageType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on atv_base holding these ids; an id it lacks leaves
		// its field null.
		setContentView(R.layout.atv_base);

		mBaseAll = (LinearLayout) findViewById(R.id.baseAll);
		mBaseTop = (LinearLayout) findViewById(R.id.baseTop);
		mBaseContent = (LinearLayout) findViewById(R.id.baseContent);
		mBaseBottom = (LinearLayout) findViewById(R.id.baseBottom);

		mBaseTopTitle = (RelativeLayout) findViewById(R.id.baseTopTitle);
		mBtnTopLeftImg = (ImageButton) findViewById(R.id.btnTopLeftImg);
		mBtnTopLeftImg2 = (ImageButton) findViewById(R.id.btnTopLeftImg2);
		
		mBtnTopRightImg = (ImageButton) findViewById(R.id.btnTopRightImg);

		mBtnTopLeftTxt = (Button) findViewById(R.id.btnTopLeftTxt);
		mBtnTopLeftTxt2 = (Button) findViewById(R.id.btnTopLeftTxt2);

		mBtnTopRightTxt = (Button) findViewById(R.id.btnTopRightTxt);
		mBtnTopRightTxt2 = (Button) findViewById(R.id.btnTopRightTxt2);
		mBtnTopRightTxt3 = (Button) findViewById(R.id.btnTopRightTxt3);
		mBtnTopLeftImg3 = (ImageButton) findViewById(R.id.btnTopLeftImg3);
		
		mBtnTopRightTxt4 = (Button) findViewById(R.id.btnTopRightTxt4);
		
		mTxtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		mImgTopTitle = (ImageView) findViewById(R.id.imgTopTitle);
		
		llTopLeftMessage = (LinearLayout) findViewById(R.id.llTopLeftMessage);
		txtTopLeftMessageCount = (TextView) findViewById(R.id.txtTopLeftMessageCount);
		imgTopLeftMessage = (ImageView) findViewById(R.id.imgTopLeftMessage);
		
		mBtnTopRightImg2 = (ImageButton) findViewById(R.id.btnTopRightImg2);
		mBtnTopRightImg3 = (ImageButton) findViewById(R.id.btnTopRightImg3);
		mBtnTopRightImg4 = (ImageButton) findViewById(R.id.btnTopRightImg4);

		mViewShadow = findViewById(R.id.viewShadow);

		main_app = MainApplication.application;
		// Runs before getBundle, so content added here is attached even when getBundleFail then
		// finishes the activity.
		setView();

		// Written to a shared static, so each activity that is created overwrites the value for
		// all code that reads Constants.LANG_TYPE.
		Constants.LANG_TYPE = SPUtil.getInstance().getLanguageType(getContext());
		mLanguageType = Constants.LANG_TYPE;
		
		// Views are found before init can use them, and listeners are attached last, after the
		// state they touch exists.
		if (getBundle() == true) {
			findView();
			init();
			configureListener();
			// setMotionEventSplittingEnabled exists only from API 11 (Honeycomb), so older devices
			// skip the multi-touch pass.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				clearMultiTouchAll();
			}
		} else {
			// 번들 처리 실패
			getBundleFail();
		}


		MainApplication myApp = (MainApplication) getApplication();
		LogUtil.e("myApp.getMainColor():" + myApp.getMainColor() + ",myApp.getSubColor():" + myApp.getSubColor());
		
        try{
        	if(myApp.getMainColor().length() >= 7) {
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }

		// Color.parseColor throws on malformed strings, and length() throws on a null color, so
		// the catch covers both; the length check only skips short values, e.g. "#3366CC" (7
		// chars) is applied while "#36C" is left alone.
		try{

			if(myApp.getSubColor().length() >= 7) {
				mTxtTopTitle.setTextColor(Color.parseColor(myApp.getSubColor()));
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Not called by onCreate; a subclass calls it to get back navigation on the left image and the
	 * settings screen on the right image.
	 */
	protected void initTopButtonConfigureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvBase.this,AtvEventSettingMain.class);

				// With SINGLE_TOP | CLEAR_TOP, an existing settings instance in the task is
				// brought forward and the activities above it are removed, instead of a second
				// copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code 99999 is the one onActivityResult checks before calling
				// onRefresh.
				startActivityForResult(intent, 99999);
			}
		});
	}
	
	/**
	 * Ids of 0 or less are ignored. The layout is inflated without a parent, so the LayoutParams
	 * set in setView(View) decide its size.
	 */
	protected void setView(int layoutId) {
		if (layoutId > 0) {
			View view = InflateUtil.inflate(this, layoutId, null);
			setView(view);
		}
	}
	
	/**
	 * Each call appends another child filling the content area, so two calls stack two views.
	 */
	protected void setView(View view) {
		if (view != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mBaseContent.addView(view, lp);
		}
	}

	protected void setViewTop(int layoutId) {
		if (layoutId > 0) {
			View view = InflateUtil.inflate(this, layoutId, null);
			setViewTop(view);
		}
	}
	
	/**
	 * Full width and content height; repeated calls stack bars in the order they are added.
	 */
	protected void setViewTop(View view) {
		if (view != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mBaseTop.addView(view, lp);
		}
	}
	
	protected void setViewBottom(int layoutId) {
		if (layoutId > 0) {
			View view = InflateUtil.inflate(this, layoutId, null);
			setViewBottom(view);
		}
	}
	
	protected void setViewBottom(View view) {
		if (view != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mBaseBottom.addView(view, lp);
		}
	}
	
	/**
	 * 해당 클래스에서 singleTask가 아닐경우 getIntent().getBundle... 으로 처리하면 된다.
	 * 
	 * @return boolean true: 성공, false: 실패
	 */
	protected boolean getBundle(){
		// The default accepts every launch. An override that reads intent extras returns false to
		// skip findView, init and configureListener and run getBundleFail.
		return true;
	}
	
	/**
	 * bundle 처리 실패시
	 */
	protected void getBundleFail(){
		// Shows a short toast and closes the screen; content from setView was already attached by
		// then.
		Alert.toastShort(this, "다시 시도해 주세요.");
		finish();
	}

	/**
	 * @param root
	 * 뷰 하위에서 멀티 터치 설정을 꺼준다.
	 */
	@SuppressLint("NewApi")
	protected void clearMultiTouchAll(View root) {
		// The cast requires root to be a ViewGroup. Recursion goes only into ViewGroup children,
		// so leaf views are never cast. With splitting off, a group sends a whole multi-pointer
		// gesture to one child instead of splitting pointers across children.
		ViewGroup vGroup = (ViewGroup) root;
		vGroup.setMotionEventSplittingEnabled(false);
		int vCount = vGroup.getChildCount();
		for (int i = 0; i < vCount; i++) {
			if (vGroup.getChildAt(i) instanceof ViewGroup) {
				clearMultiTouchAll(vGroup.getChildAt(i));
			}
		}
	}

	/**
	 * 멀티 터치를 비활성화 한다.
	 */
	protected void clearMultiTouchAll() {
		// Starting at baseAll covers the title bar and everything added to the three containers.
		clearMultiTouchAll(getSuperBaseView());
	}

	/**
	 * @return ViewGroup
	 * 
	 * 각 액티비티 최상위 뷰를 가져온다.
	 */
	protected View getSuperBaseView() {
		return (ViewGroup) findViewById(R.id.baseAll);
	}
	
	/**
	 * @return Activity context
	 */
	protected Activity getContext() {
		// Returns this activity; onCreate passes it to the language preference lookup.
		return this;
	}

	/**
	 * 메인인 "나의 이벤트"화면으로 이동함.
	 * @param is_finish
	 */
	protected void goHome(boolean is_finish){
		goSingleAndClearTop(AtvEventMyEvent.class, is_finish);
	}
	
	/**
	 * Finishing is optional, so a caller can either keep the current screen below the target or
	 * drop it.
	 */
	protected void goSingleAndClearTop(Class<?> className, boolean is_finish) {
		Intent intent = new Intent(this, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		if(is_finish) this.finish();
	}
	
	/**
	 * 화면 전체 사이즈를 체크
	 */
	protected void getDisplaySize() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display.getDefaultDisplay().getMetrics(metrics);
		mDeviceSize = new int[2];
		mDeviceSize[0] = metrics.widthPixels;
		mDeviceSize[1] = metrics.heightPixels;
	}
	
	/**
	 * Calls Activity.finish directly, bypassing any finish override in a subclass.
	 */
	public void superFinish() {
		super.finish();
	}
	
	/**
	 * 리스너 설정
	 */
	protected abstract void configureListener();
	
	/**
	 * 뷰 소개
	 */
	protected abstract void setView();

	/**
	 * 뷰 찾기
	 */
	protected abstract void findView();

	/**
	 * 초기화.
	 */
	protected abstract void init();
	
	/**
	 * 데이터 있는 화면중 특정경우에서만 다시 불러온다.(갱신)
	 */
	protected void onRefresh(){
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must equal 99999; every other result is ignored, and the default onRefresh
		// does nothing.
		if(requestCode == 99999 && resultCode == 99999) {
			onRefresh();
		}
	}
}
