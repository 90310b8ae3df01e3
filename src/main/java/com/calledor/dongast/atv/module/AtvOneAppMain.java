/*
 * Builds the member home screen: three tabs paired by position with three pager pages. The tab
 * click listener and the page change listener keep the two in step in both directions. init ends
 * with checkPush, which forwards a notification launch to the talk or message screen. The settings
 * button opens AtvEventSettingMain for the application's main event. Back asks for confirmation
 * before the app goes to the background. getTabVisible shows or hides the tab strip and header
 * together.
 */
package com.calledor.dongast.atv.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentPagerAdapter;
import com.calledor.dongast.atv.AtvFragmentBase;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.atv.event.AtvEventSettingMain;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.atv.module.talk.AtvTalkDetail;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.SlideTabViewCustom;

import org.json.JSONObject;

/**
 * 일반회원 메인 (홈 / 공지사항 / 동영상 탭)
 */
public class AtvOneAppMain extends AtvFragmentBase {

	private SlideTabViewCustom mTab = null;
	private ViewPager mPager = null;
	private MyFragmentPagerAdapter mAdapter = null;
	/**
	 * Static handle to the most recently created instance, set in setView; nothing in this class
	 * clears it.
	 */
	public static AtvOneAppMain oneAppMainActivity = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_one_app_main);

		oneAppMainActivity = this;
	}

	@Override
	protected void findView() {
		mTab = (SlideTabViewCustom) findViewById(R.id.slideTabOneApp);
		mPager = (ViewPager) findViewById(R.id.pagerOneApp);
	}

	@Override
	protected void init() {
		Log.i("AtvOneAppMain", "init()");

		// 타이틀 설정
		mImgTopTitle.setVisibility(View.GONE);
		mTxtTopTitle.setVisibility(View.VISIBLE);

		MainApplication myApp = (MainApplication) getApplication();
		mTxtTopTitle.setText(myApp.getAppTitle());

		// 메인이므로 뒤로가기 버튼 없음, 우측 설정 버튼
		mBtnTopLeftImg.setVisibility(View.GONE);
		mBtnTopRightImg2.setVisibility(View.VISIBLE);
		mBtnTopRightImg2.setBackgroundResource(R.drawable.btn_top_setting);

		// 탭 + 페이지
		mPager.setOffscreenPageLimit(2);
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mTab.clearTab();
		mAdapter.clear();

		// Each tab is added right before its page, so tab index equals page index: 0 home, 1
		// notice, 2 movie. Both listeners rely on that match.
		mTab.addTab(new JSONObject(), LangUtil.getStringFromRes(getContext(), R.string.oneapp_tab_home));
		mAdapter.addItem(new FraMainHome());
		mTab.addTab(new JSONObject(), LangUtil.getStringFromRes(getContext(), R.string.oneapp_tab_notice));
		mAdapter.addItem(new FraMainNotice());
		mTab.addTab(new JSONObject(), LangUtil.getStringFromRes(getContext(), R.string.oneapp_tab_movie));
		mAdapter.addItem(new FraMainMovie(this));

		mPager.setAdapter(mAdapter);
		// Highlights tab 0 to match the pager's initial page.
		mTab.setTabOn(0);

		// Runs last, after the pager is ready, so this screen is already set up under any screen
		// the notification opens.
		checkPush();
	}

	@Override
	protected void configureListener() {
		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View v, int pos, JSONObject json) {
				// Moving the pager also fires onPageSelected, which selects the same tab again.
				mTab.setTabOn(pos);
				mPager.setCurrentItem(pos);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Swipes reach the tab strip only through this callback.
				mTab.setTabOn(pos);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 설정
		mBtnTopRightImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainApplication myApp = (MainApplication) getApplication();
				Intent intent = new Intent(AtvOneAppMain.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The event id comes from the application's main event, not from this intent.
				intent.putExtra("EXTRAS_ID", myApp.getMainEventId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 동영상 전체화면일 때 탭과 상단바를 숨긴다 (FraMainMovie)
	 */
	public void getTabVisible(boolean visible) {
		// Both views take the same visibility, so the tab strip and the header are never out of
		// step.
		int v = visible ? View.VISIBLE : View.GONE;
		mTab.setVisibility(v);
		mBaseTopTitle.setVisibility(v);
	}

	@Override
	public void onBackPressed() {
		String alertTitle = getResources().getString(R.string.app_name);
		String buttonMessage = LangUtil.getStringFromRes(getContext(), R.string.oneapp_exit);
		String buttonYes = LangUtil.getStringFromRes(getContext(), R.string.oneapp_yes);
		String buttonNo = LangUtil.getStringFromRes(getContext(), R.string.oneapp_no);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(alertTitle);
		builder.setMessage(buttonMessage);

		// The "no" button has no listener, so it only closes the dialog and the screen stays.
		builder.setNegativeButton(buttonNo, null);
		builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// moveTaskToBack sends the whole task to the background, and then finish closes
				// this screen.
				moveTaskToBack(true);
				finish();
			}
		});

		builder.show();
	}

	/**
	 * 푸쉬에서 실행됐는지 여부 확인 (AtvModuleMainNew.checkPush 와 동일)
	 */
	private void checkPush() {
		LogUtil.intent("checkPush", getIntent());

		// 발송된 푸쉬인지 여부
		if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
			String push_type_id = getIntent().getStringExtra("push_type_id");

			// 톡이 입력되었을때
			if ("1".equals(push_type_id)) {
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// 요청처리가 되었을때
			else if ("2".equals(push_type_id)) {
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// 메세지컴포즈
			else if ("3".equals(push_type_id)) {
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvMessageTalk.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 프래그먼트(FraMainHome)에 결과 전달
		super.onActivityResult(requestCode, resultCode, data);
	}
}
