/*
 * Frames FragmentActivity screens in the atv_base_main_frag layout with the same setup order as
 * the plain activity base: cache the title-bar views, call setView, load the language type, then
 * either findView, init and configureListener or getBundleFail. It differs in that the language
 * type is kept only in mLanguageType, the settings button starts its screen without asking for a
 * result, and there is no refresh hook. After setup, the title text takes the application's sub
 * color when that string is at least 7 characters and parses.
 */
package com.calledor.dongast.atv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

/**
 * Subclasses implement configureListener, setView, findView and init, and may override getBundle
 * and getBundleFail.
 */
public abstract class AtvFragmentBase extends FragmentActivity {

	protected LinearLayout	mBaseAll		= null;
	protected LinearLayout	mBaseTop		= null;
	protected LinearLayout	mBaseContent	= null;
	protected LinearLayout	mBaseBottom		= null;

	protected RelativeLayout	mBaseTopTitle	= null;
	/**
	 * Declared as an ImageView rather than an ImageButton, yet initTopButtonConfigureListener
	 * still gives it a click listener.
	 */
	protected ImageView			mBtnTopLeftImg	= null;
	protected Button			mBtnTopLeftTxt	= null;
	protected ImageButton		mBtnTopRightImg	= null;
	protected Button			mBtnTopRightTxt	= null;
	protected TextView			mTxtTopTitle	= null;
	protected ImageView			mImgTopTitle	= null;
	
	private String link_url = null;
	
	protected View mViewShadow = null;

	/**
	 * Null until getDisplaySize fills it with width and height in pixels.
	 */
	protected int[]				mDeviceSize		= null;
	
	protected LinearLayout llTopLeftMessage = null;
	protected ImageView imgTopLeftMessage = null;
	protected TextView txtTopLeftMessageCount = null;
	
	protected ImageButton mBtnTopLeftImg2 = null;
	protected Button mBtnTopRightTxt2 = null;
	
	protected ImageButton mBtnTopRightImg2 = null;
	protected ImageButton mBtnTopRightImg3 = null;
	protected ImageButton mBtnTopLeftImg3 = null;
	
	protected int mLanguageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields below are only as complete as this layout's ids; an id it lacks leaves its
		// field null.
		setContentView(R.layout.atv_base_main_frag);

		mBaseAll = (LinearLayout) findViewById(R.id.baseAll);
		mBaseTop = (LinearLayout) findViewById(R.id.baseTop);
		mBaseContent = (LinearLayout) findViewById(R.id.baseContent);
		mBaseBottom = (LinearLayout) findViewById(R.id.baseBottom);

		mBaseTopTitle = (RelativeLayout) findViewById(R.id.baseTopTitle);
		mBtnTopLeftImg = (ImageView) findViewById(R.id.btnTopLeftImg);
		mBtnTopRightImg = (ImageButton) findViewById(R.id.btnTopRightImg);

		mBtnTopLeftTxt = (Button) findViewById(R.id.btnTopLeftTxt);
		mBtnTopRightTxt = (Button) findViewById(R.id.btnTopRightTxt);

		mTxtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		mImgTopTitle = (ImageView) findViewById(R.id.imgTopTitle);

		mBtnTopLeftImg2 = (ImageButton) findViewById(R.id.btnTopLeftImg2);
		mBtnTopRightTxt2 = (Button) findViewById(R.id.btnTopRightTxt2);
		mBtnTopLeftImg3 = (ImageButton) findViewById(R.id.btnTopLeftImg3);
		
		llTopLeftMessage = (LinearLayout) findViewById(R.id.llTopLeftMessage);
		txtTopLeftMessageCount = (TextView) findViewById(R.id.txtTopLeftMessageCount);
		imgTopLeftMessage = (ImageView) findViewById(R.id.imgTopLeftMessage);
		
		mBtnTopRightImg2 = (ImageButton) findViewById(R.id.btnTopRightImg2);
		mBtnTopRightImg3 = (ImageButton) findViewById(R.id.btnTopRightImg3);

		mViewShadow = findViewById(R.id.viewShadow);

		// Called before the language type is read, so mLanguageType is still 0 inside setView.
		setView();

		// Kept only in this instance; Constants.LANG_TYPE is not updated here.
		mLanguageType = SPUtil.getInstance().getLanguageType(getContext());
		
		// getBundle gates the setup: on success views are found, initialised and given listeners
		// in that order, and on failure getBundleFail runs instead.
		if (getBundle() == true) {
			findView();
			init();
			configureListener();
			// setMotionEventSplittingEnabled needs API 11 (Honeycomb), hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				clearMultiTouchAll();
			}
		} else {
			// 번들 처리 실패
			getBundleFail();
		}

		MainApplication myApp = (MainApplication) getApplication();
		LogUtil.e("myApp.getMainColor():" + myApp.getMainColor() + ",myApp.getSubColor():" + myApp.getSubColor());
		
		// A null sub color makes length() throw and a malformed one makes parseColor throw; either
		// is logged and the title keeps its layout color.
		try{
			
        	if(myApp.getSubColor().length() >= 7) {
        		mTxtTopTitle.setTextColor(Color.parseColor(myApp.getSubColor()));
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
	}

	/**
	 * A subclass must call this itself. It uses mBtnTopLeftImg, mBtnTopRightImg and
	 * mBtnTopRightImg3, which all come from onCreate.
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
				Intent intent = new Intent(AtvFragmentBase.this, AtvEventSettingMain.class);
				// SINGLE_TOP | CLEAR_TOP reuses an existing settings screen in the task and
				// removes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Started without a request code, so no result returns to this screen.
				startActivity(intent);
			}
		});
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Ids of 0 or less are ignored. The view is inflated without a parent, so setView(View)
	 * supplies its LayoutParams.
	 */
	protected void setView(int layoutId) {
		if (layoutId > 0) {
			View view = InflateUtil.inflate(this, layoutId, null);
			setView(view);
		}
	}
	
	/**
	 * Appends a child that fills the content container; repeated calls stack views.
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
	 * Adds a full-width, content-height view to the top container, after any added before.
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
	
	/**
	 * Same sizing as the top bar, placed in the bottom container.
	 */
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
		// The default always succeeds; an override returns false when required intent data is
		// missing.
		return true;
	}
	
	/**
	 * bundle 처리 실패시
	 */
	protected void getBundleFail(){
		// Toasts and finishes; views added in setView are already attached.
		Alert.toastShort(this, "다시 시도해 주세요.");
		finish();
	}

	/**
	 * @param root
	 * 뷰 하위에서 멀티 터치 설정을 꺼준다.
	 */
	@SuppressLint("NewApi")
	protected void clearMultiTouchAll(View root) {
		// The root must be a ViewGroup. Only ViewGroup children are recursed into, and each has
		// pointer splitting turned off.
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
		// Starts from baseAll so the whole frame, added content included, is covered.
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
		// Returns this activity, used for the language preference lookup in onCreate.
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
	 * Starts the target with SINGLE_TOP | CLEAR_TOP and then finishes this screen only when
	 * is_finish is true.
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
		// Fills mDeviceSize with the default display's width and height in pixels, replacing any
		// earlier array.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display.getDefaultDisplay().getMetrics(metrics);
		mDeviceSize = new int[2];
		mDeviceSize[0] = metrics.widthPixels;
		mDeviceSize[1] = metrics.heightPixels;
	}
	
	/**
	 * Goes straight to the superclass finish, skipping any finish override a subclass defines.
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
}
