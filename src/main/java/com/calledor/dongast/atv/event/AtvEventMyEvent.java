/*
 * Shows the signed-in user's registered events as a list, and wires the top bar to search,
 * settings, web pages and a calendar screen. On create it keeps a static reference to itself and
 * forwards notification intents to chat screens. On each resume it reloads the event list and the
 * notice title. The event-list handler labels each entry with a D-day text, drops event id 2,
 * fills the list, adds events not yet seen into the device calendar (tracked per user in a
 * preference) and caches the rows in the local database. Rows can be deleted through one of two
 * server calls, each of which reloads the list. A banner dialog appears at most once per day
 * unless dismissed with its check box ticked. Exiting needs two back presses within three seconds.
 */
package com.calledor.dongast.atv.event;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.message.AtvMessage;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvModuleSearchUser;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.atv.module.talk.AtvTalkDetail;
import com.calledor.dongast.atv.user.AtvUserLoginGate;
import com.calledor.dongast.atv.user.AtvUserProfile;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.start.AlarmReceiver;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 이벤트 리스트를 가져온다.
 */
public class AtvEventMyEvent extends AtvBase implements GListView.IMakeView {

	/**
	 * Request code for the calendar web view; onActivityResult reacts only to results carrying
	 * this code.
	 */
	private static final int CALENDARLINK = 100;
	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	/**
	 * Downloaded bitmaps keyed by the unwrapped image URL, shared by setImageView and
	 * setImageView_Icon so scrolling rows reuse them; nothing here removes entries.
	 */
	private HashMap<String, Bitmap> mImgMap = new HashMap<String, Bitmap>();
	/**
	 * Square size for the three content thumbnails of a row, computed once in init and applied to
	 * each row's image containers in makeView.
	 */
	private LinearLayout.LayoutParams mImgParam = null;
	private TextView txtNotice = null;
	private ImageView ivpfizerlink = null;
	/**
	 * Last full notice response; the notice bar shows the title of its first element.
	 */
	private JSONArray totalJsonArray = null;
	/**
	 * Set in onCreate so other screens can reach the running instance.
	 */
	public static AtvEventMyEvent myeventActivity = null;
	/**
	 * Parent notice id to filter notice rows by; getBundle defaults it to "0" when the extra is
	 * missing.
	 */
	private String parent_notice_id = "0";
	private DBHelper mDbHelper = null;
	String userId = null;
	int user_level = 0;
	/**
	 * Raw event array from the last list response, before id 2 is filtered out; the delete guard
	 * and onActivityResult read it.
	 */
	JSONArray jsonArray = null;
	/**
	 * Today's year, zero-based month and day, overwritten on every row of each list response.
	 */
	public int tYear,tMonth,tDay;
	Calendar cal = Calendar.getInstance();
	private Dialog dialog = null;
	/**
	 * True during the three-second window after the first back press; a second press in that
	 * window really finishes.
	 */
	private boolean IS_READY_KILL = false;
	
	/**
	 * Acts only on intents whose action is ACTION_NOTIFY; push types 1 and 2 open the talk detail
	 * screen, type 3 opens the message talk screen, and any other value does nothing; all extras
	 * are copied and CLEAR_TOP is set.
	 */
	private void checkPush(){
		Intent intentPushRoomStatus = null;
		if( "ACTION_NOTIFY".equals(getIntent().getAction()) ){
			String push_type_id=getIntent().getStringExtra("push_type_id");
			
			if ("1".equals(push_type_id)) {
				
				intentPushRoomStatus = new Intent();
				intentPushRoomStatus.setAction("ACTION_NOTIFY");
				intentPushRoomStatus.putExtras(getIntent().getExtras());
				intentPushRoomStatus.setClass(this, AtvTalkDetail.class);
				intentPushRoomStatus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentPushRoomStatus);
			}else if ("2".equals(push_type_id)) {
				intentPushRoomStatus = new Intent();
				intentPushRoomStatus.setAction("ACTION_NOTIFY");
				intentPushRoomStatus.putExtras(getIntent().getExtras());
				intentPushRoomStatus.setClass(this, AtvTalkDetail.class);
				intentPushRoomStatus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentPushRoomStatus);
			}else if ("3".equals(push_type_id)){
				
				intentPushRoomStatus = new Intent();
				intentPushRoomStatus.setAction("ACTION_NOTIFY");
				intentPushRoomStatus.putExtras(getIntent().getExtras());
				intentPushRoomStatus.setClass(this, AtvMessageTalk.class);
				intentPushRoomStatus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentPushRoomStatus);
			}
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A LOGOUT intent sends the user to the login gate and closes through superFinish, so the
		// two-press exit confirmation is skipped.
		if( "LOGOUT".equals(intent.getAction()) ){
			startActivity(new Intent(getContext(), AtvUserLoginGate.class));
			superFinish();
			return;
		} 
	}
	@Override
	protected boolean getBundle() {
		// A missing extra falls back to "0", which callApi_getNotice then compares with each
		// notice's parent_notice.
		parent_notice_id = getIntent().getStringExtra("parent_notice_id");
		if(parent_notice_id == null){
			parent_notice_id = "0";
		}
		return true;
	}
	
	/**
	 * Creates the helper on first use and reuses it, so every API handler in this screen shares
	 * one instance.
	 */
	private DBHelper getDBHelper(){
		if( mDbHelper == null ){
			mDbHelper = new DBHelper(AtvEventMyEvent.this);
		}
		return mDbHelper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference is set before checkPush so any screen it starts can already reach
		// this instance.
		myeventActivity = this;
		checkPush();
	}

	@Override
	protected void setView() {	
		setView(R.layout.atv_event_myevent);
	}
	
	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		txtNotice = (TextView) findViewById(R.id.txtNotice);
		ivpfizerlink = (ImageView) findViewById(R.id.ivpfizerlink);
	}
	@Override
	protected void init() {
		// The user number as text; insertCalendar uses it as the key of this user's saved event
		// ids.
		userId = String.valueOf(SPUtil.getInstance().getUserNumber(getContext()));
		mImgTopTitle.setVisibility(View.GONE);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText("이벤트");
		user_level = SPUtil.getInstance().getUserLevel(this);
		llTopLeftMessage.setVisibility(View.GONE);
		txtTopLeftMessageCount.setVisibility(View.GONE);
		imgTopLeftMessage.setVisibility(View.GONE);
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_5);
		mBtnTopRightTxt.setVisibility(View.GONE);
		// The invite label is set on a button that the line above has hidden.
		mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.invite));
		mBtnTopRightTxt.setBackground(null);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.row_more);
		mBtnTopRightImg2.setVisibility(View.VISIBLE);
		
		mBtnTopRightImg2.setBackgroundResource(R.drawable.btn_top_search);
		
		mBtnTopRightTxt3.setVisibility(View.VISIBLE);
		mBtnTopRightTxt3.setText("ONE KEY");
		mBtnTopRightTxt3.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopLeftImg3.setVisibility(View.VISIBLE);
		mBtnTopLeftImg3.setBackgroundResource(R.drawable.ic_top_event);
		mBtnTopRightTxt4.setVisibility(View.VISIBLE);
		mBtnTopRightTxt4.setText("캘린더");
		mBtnTopRightTxt4.setBackgroundResource(R.drawable.btn_white_bg);
		mList.setViewMaker(R.layout.row_event_myevent, this);	// 내부적으로 리스트항목 뷰를 생성하는데 이용되는 layout.resource ID와 인터페이스를 지정한다.
		mList.setNoData(mBaseNodata);// 리스트뷰 데이터가 없을 때 보여줄 뷰를 설정한다.
		mList.setNoDataVisibility(false);//데이터를 불러오기 전에 빈 화면을 안보이게 처리한다.
		// mDeviceSize is needed for the thumbnail width below and the banner dialog width.
		if( mDeviceSize ==  null ){
			getDisplaySize();
		}

		// Three thumbnails share the screen width minus 45dp; for example a 1080 px screen at
		// density 3 gives (1080 - 135) / 3 = 315 px per side.
		int imgsize = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(this, 45))/3.0);
		mImgParam = new LinearLayout.LayoutParams(imgsize, imgsize);
		// The banner request runs only when the stored dismiss date is earlier than today, which
		// isaftertime decides.
		String lasttime = SPUtil.getInstance().getNoticeLastTime(getContext());
		if(isaftertime(lasttime) == true){
			callApi_getEventsForBanner();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so returning from delete, settings or web screens
		// shows fresh data.
		callApi_getMyEventList();
		callApi_getNotice();
	}

	@Override
	protected void configureListener() {
		// Opens the notice screen with event id and module id 0, the same module id that
		// callApi_getNotice requests.
		txtNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvNotice.class);
				intent.putExtra("EXTRAS_EVENT_ID", 0);
				intent.putExtra("EXTRAS_MODULE_ID", 0);
				startActivity(intent);
			}
		});
		
		// Opens the module screen with EXTRAS_ID 2, the event id that the list handler leaves out
		// of the list.
		ivpfizerlink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
				intent.putExtra("EXTRAS_ID", 2);
				startActivity(intent);
			}
		});


		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens user search in the event_my mode.
				Intent intent = new Intent(AtvEventMyEvent.this, AtvModuleSearchUser.class);
				intent.putExtra("EXTRAS_TYPE", "event_my");
				intent.putExtra("EXTRAS_TITLE", "통합등록리스트");
				startActivity(intent);
			}
		});

		mBtnTopRightImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// CLEAR_TOP with SINGLE_TOP reuses an existing event list screen in the task
				// instead of stacking a second one.
				Intent intent = new Intent(AtvEventMyEvent.this, AtvEventList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		mBtnTopRightTxt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each web button appends the user number and user ID as id and email query
				// parameters before opening the web view.
				String link = "https://app-server.example/chart/customer_search";

				link = link + "?id="
						+SPUtil.getInstance().getUserNumber(getContext())
						+"&email="+SPUtil.getInstance().getUserID(getContext());

					Intent intent = new Intent(getContext(), AtvWebViewCust.class);
					intent.putExtra("linkaddr", link);
					intent.putExtra("EXTRAS_TITLE", "One Key 검색");
					intent.putExtra("EXTRAS_TYPE", "이벤트 리스트");
					intent.putExtra("EXTRAS_TYPE_end", true);
					startActivity(intent);

			}
		});
		mBtnTopLeftImg3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String link = "https://app-server.example/web/eventnotice/eventnotice_list";

				link = link + "?id="
						+SPUtil.getInstance().getUserNumber(getContext())
						+"&email="+SPUtil.getInstance().getUserID(getContext());
				
				
				// A second URL is passed as nextlink with its own title, so the web view can offer
				// two pages from one button.
				String link2 = "https://app-server.example/web/product/all_pdf_list";

				link2 = link2 + "?id="
						+SPUtil.getInstance().getUserNumber(getContext())
						+"&email="+SPUtil.getInstance().getUserID(getContext());
				
					Intent intent = new Intent(getContext(), AtvWebViewCust.class);
					intent.putExtra("linkaddr", link);
					intent.putExtra("EXTRAS_TITLE", "학회");
					intent.putExtra("nextlink", link2);
					intent.putExtra("nexttitle", "자료");
					intent.putExtra("EXTRAS_TYPE", "이벤트 리스트");
					startActivity(intent);
				
				
			}
		});
		mBtnTopRightTxt4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String link = "https://app-server.example/web/eventnotice/show_event_calendar";

				link = link + "?id="
						+SPUtil.getInstance().getUserNumber(getContext())
						+"&email="+SPUtil.getInstance().getUserID(getContext());

					Intent intent = new Intent(getContext(), AtvWebViewCust.class);
					intent.putExtra("linkaddr", link);
					intent.putExtra("EXTRAS_TITLE", "캘린더");
					intent.putExtra("EXTRAS_TYPE", "이벤트 리스트");
					intent.putExtra("EXTRAS_TYPE_end", true);
					// Started for a result so the calendar page can return an event id, which
					// onActivityResult turns into opening that event.
					startActivityForResult(intent,CALENDARLINK);

				
				
			}
		});

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// The settings screen slides in from the left while this screen stays in place.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stop);
			}
		});

		imgTopLeftMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvMessage.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Loads the user's events; the local table is cleared before the request is sent and is
	 * refilled only in the success handler.
	 */
	private void callApi_getMyEventList(){
		final DBHelper dbHelper = getDBHelper();
		dbHelper.deleteEventMy();
		GPClient client = new GPClient(AtvEventMyEvent.this);
		client.setUri("https://app-server.example/api/v1/event");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
				// 401 from this endpoint is reported to the user as having no registered events;
				// 400 and 500 are only logged.
				if( bean.getHttpStatus() == 401 ){
					Alert.toastLong(getContext(), "등록된 이벤트가  없습니다.");
				} else if(bean.getHttpStatus() == 400 ){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500 ){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// Kept in the field so the delete guard and the calendar result can read the
				// unfiltered array later.
				jsonArray = bean.get("entity");
				JSONArray newarray = new JSONArray();

				for (int i =0 ; i < jsonArray.length();i++){

					JSONObject json = JSONUtil.getJSONObject(jsonArray, i);//시작날짜 구하기

					// begin_at and end_at are read by fixed positions below (year 0-4, month 5-7,
					// day 8-10), so each must start with a yyyy-MM-dd date.
					String begin_at = JSONUtil.getString(json,"begin_at","",false);

					String begin_at1 = JSONUtil.getString(json,"begin_at","",false);

					SimpleDateFormat sdfBefore = new SimpleDateFormat("yyyy-MM-dd");
					String changeDate = "";

					try {
						Date date = sdfBefore.parse(begin_at1);
						SimpleDateFormat sdfAfter = new SimpleDateFormat("yyyy년 MM월 dd일");
						changeDate = sdfAfter.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					 begin_at1 = changeDate.substring(6,changeDate.length());

					String end_at = JSONUtil.getString(json,"end_at","",false);

					 end_at =  end_at.replace(begin_at.substring(0,5),"");

					SimpleDateFormat sdfBefore1 = new SimpleDateFormat("MM-dd");
					String changeDate1 = "";

					try {
						Date date = sdfBefore1.parse(end_at);
						SimpleDateFormat sdfAfter = new SimpleDateFormat("MM월 dd일");
						changeDate1 = sdfAfter.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					 String end_at1 = changeDate1;//변경된 마지막날


					String end_at2 = JSONUtil.getString(json,"end_at","",false);

					String begin_yyyy = begin_at.substring(0,4);
					String begin_mm = begin_at.substring(5,7);
					String begin_dd = begin_at.substring(8,10);
					Calendar cal = Calendar.getInstance(); //현재 날자 시스템에서
					int o_year = Integer.parseInt(begin_yyyy); //연도만 뽑아서 숫자로
					int o_month = Integer.parseInt(begin_mm); //월만 뽑아서 숫자로
					int o_date = Integer.parseInt(begin_dd); //일만 뽑아서 숫자로

					//End_at_date
					String end_yyyy = end_at2.substring(0,4);
					String end_mm = end_at2.substring(5,7);
					String end_dd = end_at2.substring(8,10);
					int e_o_year = Integer.parseInt(end_yyyy); //연도만 뽑아서 숫자로
					int e_o_month = Integer.parseInt(end_mm); //월만 뽑아서 숫자로
					int e_o_date = Integer.parseInt(end_dd); //일만 뽑아서 숫자로

					 // Today's date is copied out, and the calendar is cleared and reset so it
					 // holds midnight; the difference below then counts whole days.
					 tYear = cal.get ( Calendar.YEAR );
					 tMonth = cal.get ( Calendar.MONTH );
					 tDay = cal.get ( Calendar.DAY_OF_MONTH );
					
					cal.clear ();
					cal.set ( tYear, tMonth, tDay);

					Calendar b_cal = Calendar.getInstance();
					b_cal.clear();
					// Calendar months are zero-based, so the month from the string is lowered by
					// one.
					b_cal.set(o_year,o_month-1,o_date);
					
					// 하루 (24시간) 값으로 나누어 일단위로 환산 
					long today = cal.getTimeInMillis();
					long beginDay = b_cal.getTimeInMillis();
					
					// Millisecond difference divided by one day and truncated; a begin date three
					// days ahead gives 3 * 86400000 / 86400000 = 3.
					long result = (beginDay-today) / (86400000);  // (1000*60*60*24)
					
					int daysLeft = (int) result;

					Calendar e_cal = Calendar.getInstance();
					e_cal.clear();
					e_cal.set(e_o_year,e_o_month-1,e_o_date);

					long endDay = e_cal.getTimeInMillis();

					// Label rule: a future start gives D-n, a start today gives 진행중, a past start
					// gives D+n while the end date is today or later, and 종료 after that; for
					// example a start two days ago with an end tomorrow gives D+2.
					if(daysLeft > 0){
						String Day = "D-"+Integer.toString(daysLeft);
						JSONUtil.put(json,"d-day",Day);
					}else {
						if(daysLeft == 0){
							String Day = "진행중";
							JSONUtil.put(json,"d-day",Day);
						}else {

							int daysPassed = Math.abs(daysLeft);
							// The end calendar was also cleared to midnight, so an event ending
							// today still counts as running.
							if(endDay >= today) {

								String Day = "D+"+Integer.toString(daysPassed);
								JSONUtil.put(json,"d-day",Day);
							}else{

								String Day = "종료";
								JSONUtil.put(json,"d-day",Day);
							}

						}
					}

					int eventId = JSONUtil.getInteger(json,"id");

					// Event id 2 is left out of the list, the calendar insert and the database
					// cache, but it stays in the jsonArray field.
					if( eventId != 2 ){
						newarray.put(json);
					}

				}

				// Existing rows are dropped before the new ones are added, so a reload replaces
				// the list rather than appending to it.
				mList.removeAll();
				mList.refresh();
				mList.addItems(newarray);

				try {
					// A JSON failure while inserting into the calendar is only printed, so the
					// database cache below is still written.
					insertCalendar(newarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}


				// Caches the filtered array, with its added d-day fields, in the table that was
				// cleared at the start of this call.
				dbHelper.insertEventList_My(newarray);

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Merges the current event ids into a stored JSON map of user id to the ids already pushed
	 * into the device calendar, then inserts only the ids that are new for this user.
	 */
	private void insertCalendar(JSONArray jsonArray) throws JSONException {

		JSONArray array_id = new JSONArray();
		JSONObject subobj = new JSONObject();

		for (int i = 0 ; i < jsonArray.length();i++){
			JSONObject json = JSONUtil.getJSONObject(jsonArray, i);
			String eventId = JSONUtil.getString(json, "id");
			array_id.put(eventId);
		}
		subobj.put(userId,array_id);

		JSONObject savedata = null;
		String strsavedata = SPUtil.getInstance().getMapFirst(getContext());
		// A missing or empty stored value starts a new map.
		if( strsavedata != null && strsavedata.length()>0 ) {
			savedata = JSONUtil.createObject(strsavedata);
		}else {
			savedata = new JSONObject();
		}
		JSONArray notsave = new JSONArray();
		if(savedata.has(userId)){
			// Ids are compared as strings, so both the saved array and the current ids must hold
			// string values; for example saved [5,7] and current [7,9] give notsave [9] and saved
			// [5,7,9].
			JSONArray data = JSONUtil.getJSONArray(strsavedata,userId);
			for (int i = 0;i < array_id.length(); i++){
				String id = (String) array_id.get(i);
				boolean swt = false;
				for (int k = 0; k< data.length(); k++){
					String data_id = (String) data.get(k);
					if(data_id.equals(id)){
						swt = true;
						break;
					}
				}

				if(!swt){
					notsave.put(id);
					data.put(id);
				}
			}
			// Ids no longer in the current list stay saved, so an event that leaves and later
			// returns is not inserted again.
			savedata.remove(userId);
			savedata.put(userId,data);

		}else {
			JSONArray data = new JSONArray();

			for (int i = 0;i < array_id.length(); i++){
				String id = (String) array_id.get(i);
				notsave.put(id);
				data.put(id);
			}
			savedata.put(userId,data);
		}
		// The map is written before any insert runs; failed inserts take their id back out below.
		SPUtil.getInstance().setMapFirst(getContext(),savedata.toString());

		//아직 저장되지 않은 이벤트를 캘린더에 추가함
		for (int i = 0; i < notsave.length();i++){
			String notsave_id = (String) notsave.get(i);
			// Finds the event row for this new id, since notsave keeps only ids.
			for (int j = 0; j<jsonArray.length(); j++) {
			JSONObject json = JSONUtil.getJSONObject(jsonArray, j);
			String eventId = JSONUtil.getString(json, "id");
				if(notsave_id.equals(eventId)){
					String begin_at = JSONUtil.getString(json, "begin_at");
					String end_at = JSONUtil.getString(json, "end_at");
					String event_name = JSONUtil.getString(json, "name");

					int beginYear = Integer.valueOf(begin_at.substring(0, 4));
					int endYear = Integer.valueOf(end_at.substring(0, 4));
					int startMonth = Integer.valueOf(begin_at.substring(5, 7));
					int endMonth = Integer.valueOf(end_at.substring(5, 7));
					// The day is read from index 8 to the end of the string, so here the dates
					// must be exactly yyyy-MM-dd with nothing after them.
					int startDate = Integer.valueOf(begin_at.substring(8, begin_at.length()));
					int endDate = Integer.valueOf(end_at.substring(8, end_at.length()));

					Uri eventUriString = null;

					// Devices at FROYO or later use the com.android.calendar authority; older ones
					// use the plain calendar authority.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
						eventUriString = Uri.parse("content://com.android.calendar/events");
					}else{
						eventUriString = Uri.parse("content://calendar/events");
					}

					ContentValues eventValues = new ContentValues();

					// Neither calendar is cleared, so seconds and milliseconds come from the
					// current time; the event runs from 12:00 on the begin day to 23:59 on the end
					// day, in the default time zone.
					Calendar beginTime = Calendar.getInstance();

					beginTime.set(beginYear, (startMonth - 1), startDate, 12, 0);

					Calendar endTime = Calendar.getInstance();

					endTime.set(endYear, (endMonth - 1), endDate, 23, 59);
					long startMillis = beginTime.getTimeInMillis();
					long endMillis = endTime.getTimeInMillis();

					// The event always goes into the calendar with id 1.
					eventValues.put("calendar_id", 1); // id, We need to choose from
					// our mobile for primary its 1
					eventValues.put("title",event_name);

					eventValues.put("dtstart", startMillis);
					eventValues.put("dtend", endMillis);
					eventValues
					.put("eventTimezone", TimeZone.getDefault().getID());
					eventValues.put("eventStatus", 1);
					  eventValues.put("hasAlarm", 0); // 0 for false, 1 for true

					// Without calendar 1 or the calendar permission the insert gives null or throws;
					// the id then leaves the saved ids, so a later load tries it again.
					Uri eventUri = null;
					try {
						eventUri = getContentResolver().insert(eventUriString,
						eventValues);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					if (eventUri == null) {
						JSONArray saved = savedata.getJSONArray(userId);
						// Walking backwards keeps the indexes of entries not yet visited valid
						// while matching entries are removed.
						for (int k = saved.length() - 1; k >= 0; k--) {
							if (notsave_id.equals(saved.get(k))) saved.remove(k);
						}
						SPUtil.getInstance().setMapFirst(getContext(), savedata.toString());
						break;
					}

					long eventID = Long.parseLong(eventUri.getLastPathSegment());
					// Each new id matches at most one row, so the search stops at the first match.
					break;
				}
			}
		}

	}

	/**
	 * Stores fetched messages locally and shows the unread count; the badge is made visible only
	 * when the count is above zero and is not hidden again here.
	 */
	private void callApi_getMessageInfo(){
		GPClient client = new GPClient(AtvEventMyEvent.this, 200);
		client.setUri("https://app-server.example/api/v1/message");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean arg0) {
				JSONArray jsonArray = arg0.get("entity");//받아온 json array
				getDBHelper().insertMessageList(jsonArray);
				int unreadCount = getDBHelper().getMessageUnreadCount();
				txtTopLeftMessageCount.setText(String.valueOf(unreadCount));
				if( unreadCount > 0 ){
					txtTopLeftMessageCount.setVisibility(View.VISIBLE);
				}
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Copies the array into a list sorted by the begin_at text; fixed-width yyyy-MM-dd strings
	 * sort in date order, and a missing begin_at sorts as an empty string, first.
	 */
	private ArrayList<JSONObject> addSortList(JSONArray jsonArray) {
		ArrayList<JSONObject> originList = new ArrayList<JSONObject>(); // 정렬할 이벤트를 담을 리스트 생성
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = JSONUtil.getJSONObject(jsonArray, i);
			originList.add(json);
		}
		Collections.sort(originList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				return JSONUtil.getString(lhs, "begin_at", "").compareTo(JSONUtil.getString(rhs, "begin_at", ""));
			}
		});
		return originList;
	}

	/**
	 * Inflates a single image view and loads one fixed image into it through setImageView.
	 */
	public View makeFooter() {//레이아웃 리스트 끝에 레이아웃 추가
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.atv_img_temp, null, false);
		GImageView img = (GImageView) convertView.findViewById(R.id.img);
		String img_url = "/data/uploaded/asdfdsafdsfdsfasfsfsd/sample.user@mail.example.png";
		setImageView(img, img_url, "100", R.drawable.ic_launcher);

		return convertView;
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {

		final JSONObject json = adapter.getItem(position);//어답터에서 해당되는 데이터 값 들고옮
		final int id = JSONUtil.getInteger(json, "id");//이벤트 번호

		//내 setting 값 가지고와서 처리
		final int my_group = SPUtil.getInstance().getGroupNumber(this);//내 그룹 번호 가지고오기
		final String groupNumbers = JSONUtil.getString(json, "group_number","",false); //그룹넘버값들고목
		// group_number is a comma-separated list; an empty value splits into one empty string,
		// which matches no group.
		final String[] numbers = groupNumbers.split(","); //그룹 별로 짝짓자
		final String users = JSONUtil.getString(json, "num_user");//등록된 이용자수 들고옴

		String begin_at = JSONUtil.getString(json, "begin_at");

		final GImageView imgIcon = (GImageView) convertView.findViewById(R.id.imgIcon);
		final GImageView imgContent0 = (GImageView) convertView.findViewById(R.id.imgContent0);
		final GImageView imgContent1 = (GImageView) convertView.findViewById(R.id.imgContent1);
		final GImageView imgContent2 = (GImageView) convertView.findViewById(R.id.imgContent2);

		// The three thumbnail containers get the square size from mImgParam, so all rows lay out
		// the same way.
		ImageView iv2day = (ImageView) convertView.findViewById(R.id.iv2day);
		((View) imgContent0.getParent()).getLayoutParams().height = mImgParam.height;
		((View) imgContent1.getParent()).getLayoutParams().height = mImgParam.height;
		((View) imgContent2.getParent()).getLayoutParams().height = mImgParam.height;
		((View) imgContent0.getParent()).getLayoutParams().width = mImgParam.width;
		((View) imgContent1.getParent()).getLayoutParams().width = mImgParam.width;
		((View) imgContent2.getParent()).getLayoutParams().width = mImgParam.width;
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtPlace = (TextView) convertView.findViewById(R.id.txtPlace);
		TextView txtDelete = (TextView) convertView.findViewById(R.id.txtDelete);
		final TextView txtDDay = (TextView) convertView.findViewById(R.id.txtDDay);
		TextView txtTitl2 = (TextView) convertView.findViewById(R.id.txtTitl2);
		final ImageView ivgray = (ImageView) convertView.findViewById(R.id.ivgray);
		final LinearLayout llAll = (LinearLayout) convertView.findViewById(R.id.llAll);

		txtTitle.setText(JSONUtil.getString(json, "name"));
		String loca =JSONUtil.getString(json,"location");
		txtDate.setText(loca);
		txtPlace.setText(users + "명 등록중");
		
		final String begin_at1 = JSONUtil.getString(json,"begin_at","",false);

		final String end_at = JSONUtil.getString(json,"end_at","",false);

		// d-day is the label that the list handler added to each row before it was handed to the
		// list.
		String d_day = JSONUtil.getString(json,"d-day");
		
		LogUtil.e("d_day ("+position+") "+d_day);
		
		txtDDay.setText(d_day);

		// The gray overlay marks only events whose label is the ended text 종료.
		if(d_day.equals("종료")){
			ivgray.setVisibility(View.VISIBLE);
		}else{
			ivgray.setVisibility(View.GONE);
		}

		// A one-day event shows a single date; otherwise the range is shown as begin ~ end.
		if(begin_at1.equals(end_at)){
			txtTitl2.setText(begin_at1);
		}else{
			txtTitl2.setText(begin_at1+" ~ "+end_at);
		}

		try {
			// Removing the dashes turns yyyy-MM-dd into a yyyyMMdd number, so the two-day badge
			// shows when the end day follows the begin day in the same month; across a month end
			// the numbers differ by more than one, and dates that do not parse hide the badge.
			int begin = Integer.parseInt(begin_at1.replace("-",""));
			int end = Integer.parseInt(end_at.replace("-",""));

			if(begin+1 == end){
				iv2day.setVisibility(View.VISIBLE);
			}
			else {
				iv2day.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
			iv2day.setVisibility(View.GONE);
		}
		
		String imgUrl = JSONUtil.getString(json, "icon", "", false);
		String photo_1_thumb = JSONUtil.getString(json, "photo_1_thumb", "", false);
		String photo_2_thumb = JSONUtil.getString(json, "photo_2_thumb", "", false);
		String photo_3_thumb = JSONUtil.getString(json, "photo_3_thumb", "", false);
		// Each missing thumbnail falls back to the full-size photo field.
		if( FormatUtil.isNullorEmpty(photo_1_thumb) ) {
			photo_1_thumb = JSONUtil.getString(json, "photo_1", "", false);
		}
		if( FormatUtil.isNullorEmpty(photo_2_thumb) ) {
			photo_2_thumb = JSONUtil.getString(json, "photo_2", "", false);
		}
		if( FormatUtil.isNullorEmpty(photo_3_thumb) ) {
			photo_3_thumb = JSONUtil.getString(json, "photo_3", "", false);
		}

		// The icon uses the variant that keeps the view's own scale type; the content images
		// switch between FIT_XY and CENTER_CROP.
		setImageView_Icon(imgIcon,imgUrl,"100",R.drawable.ic_launcher);
		setImageView(imgContent0,photo_1_thumb,"100",R.drawable.ic_launcher);
		setImageView(imgContent1,photo_2_thumb,"100",R.drawable.ic_launcher);
		setImageView(imgContent2,photo_3_thumb,"100",R.drawable.ic_launcher);

		txtDelete.setText(LangUtil.getStringFromRes(getContext(), R.string.delete));

		txtDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The one-event guard checks the unfiltered response array.
				if(jsonArray.length() == 1){
					Alert.toastShort(getContext(),"한 개의 이벤트가 남아 있을 때는 삭제가 불가능합니다!");
					return;
				}else {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {//확인 누럿을때 처리
						@Override
						public void onClose(DialogInterface dialog, int which) {
							if(which == 1){//확인 버튼을 눌렀을때

								// If my group is in the event's groups, an event that also lists
								// group 0 is unregistered for users whose level is not 20 and
								// otherwise moved to history; events outside my group are
								// unregistered. For example groups 0,3 with my group 3 unregister
								// at level 10 and go to history at level 20.
								if (Arrays.asList(numbers).contains(String.valueOf(my_group))){//  그룹리스트와 나의 그룹넘버 값이 같으면

									if(Arrays.asList(numbers).contains("0") && user_level != 20){//인터그룹이면서 관리자가 아닐때
										callApi_UnregisterEvent(id); // 서버에서 등록 해제
									}else{
										callApi_removeEvent(id);//히스토리로 이동
									}

								}else {
									callApi_UnregisterEvent(id);//내 그룹이 아닐때 등록해제
								}
							}
						}
					});
					alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.event_delete), true, new String[]{
							LangUtil.getStringFromRes(getContext(), R.string.confirm),
							LangUtil.getStringFromRes(getContext(), R.string.cancel)});
				}
			}
		});

		llAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.e("row click id " + id + ", json " + json.toString());
				Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
				// The full row JSON, the event id and the list position are passed to the module
				// screen.
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_ID", id);
				intent.putExtra("position",position);
				startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Clears any earlier callback first, so a recycled view ignores a download started for its
	 * previous row; a cache hit is shown at once, otherwise the placeholder stays until the
	 * download returns, and a success is cached under the unwrapped URL.
	 */
	private void setImageView(final GImageView v, final String url, String size, final int noImgResID) {
		v.setCallback(null);
		if ( FormatUtil.isNullorEmpty(url) ) {
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setImageResource(noImgResID);
		} else {
			if ( mImgMap.containsKey(url) ) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setImageBitmap( mImgMap.get(url) );
			} else{// 이미지 맵에 해당 주소 이미지가 없다면 서버에서 받는다.
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				v.setImageResource(noImgResID);
				v.setCallback(new GImageView.Callback() {
					@Override
					public void callback(int flag, Object tag, Bitmap bmp) {
						v.setCallback(null);
						if ( flag == 1 && bmp != null ) {
							v.setScaleType(ImageView.ScaleType.CENTER_CROP);
							v.setImageBitmap(bmp);
							v.setTag(url);
							mImgMap.put(url, bmp);
						} else {
							v.setScaleType(ImageView.ScaleType.FIT_XY);
							v.setImageResource(noImgResID);
						}
					}
				});
				// The request URL is wrapped with the size value while the plain URL is the tag,
				// which keeps the cache key free of the size.
				v.setImageURL(ImageUtil.wrapImgUrl(url, size), url);
			}
		}
	}

	/**
	 * Same flow as setImageView but without setting scale types.
	 */
	private void setImageView_Icon(final GImageView v, final String url, String size, final int noImgResID) {
		v.setCallback(null);
		if ( FormatUtil.isNullorEmpty(url) ) {
			v.setImageResource(noImgResID);
		} else {
			if ( mImgMap.containsKey(url) ) {
				v.setImageBitmap( mImgMap.get(url) );
			} else{// 이미지 맵에 해당 주소 이미지가 없다면 서버에서 받는다.
				v.setImageResource(noImgResID);
				v.setCallback(new GImageView.Callback() {
					@Override
					public void callback(int flag, Object tag, Bitmap bmp) {
						v.setCallback(null);
						if ( flag == 1 && bmp != null ) {
							v.setImageBitmap(bmp);
							v.setTag(url);
							mImgMap.put(url, bmp);
						} else {
							v.setImageResource(noImgResID);
						}
					}
				});
				v.setImageURL(ImageUtil.wrapImgUrl(url, size), url);
			}
		}
	}

	/**
	 * Fetches notices for module 0 and shows the title of the first one in the notice bar.
	 */
	private void callApi_getNotice() {//공지사항

		GPClient client = new GPClient(AtvEventMyEvent.this, 200);
		client.setUri("https://app-server.example/api/v1/notice");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", 0);
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean arg0) {
				// 401 means no notices and is shown as a toast; 400 and 500 are silent.
				if( arg0.getHttpStatus() == 401 ){//공지사항이 없을때
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				} else if(arg0.getHttpStatus() == 400 ){//400 에러
			
				} else if(arg0.getHttpStatus() == 500 ){//500 에러
					
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = bean.get("entity");
				totalJsonArray = jsonArray;

				JSONArray jsonArrayTemp = new JSONArray();

				for(int i = 0; i < totalJsonArray.length(); i++){
					JSONObject js;
					try {
						js = (JSONObject)totalJsonArray.get(i);
						String row_parent_notice_id = JSONUtil.getString(js, "parent_notice");
						String title = JSONUtil.getString(js, "title");

						// Collects the rows whose parent_notice equals this screen's
						// parent_notice_id.
						if(parent_notice_id.equals(row_parent_notice_id)){
							jsonArrayTemp.put(js);
						}	
					} catch (JSONException e) {
					}
				}
				
				JSONObject js;
				try {
					// The shown title comes from the first element of the whole response, not from
					// the filtered rows; an empty response throws here, which is caught and leaves
					// the text unchanged.
					js = (JSONObject)totalJsonArray.get(0);
					String title = JSONUtil.getString(js, "title");
					txtNotice.setText(title);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Unregisters the user from the event on the server, then removes the local row and reloads
	 * the list; a failure does nothing.
	 */
	private void callApi_UnregisterEvent(final int id){//이벤트 번호

		GPClient client = new GPClient(AtvEventMyEvent.this, 200);
		client.setUri("https://app-server.example/api/v1/event/"+id+"/unregister");
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean arg0) {

			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean arg0) {
				getDBHelper().deleteEvent_My(id);
				callApi_getMyEventList();

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Moves the event to the server's history, then removes the local row and reloads the list; a
	 * failure does nothing.
	 */
	private void callApi_removeEvent(final int id){//이동할 이벤트 번호를 파라메타에 보내준다.

		GPClient client = new GPClient(AtvEventMyEvent.this, 200);
		client.setUri("https://app-server.example/api/v1/event/"+id+"/put_event_to_history");
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(3));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean arg0) {

			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean arg0) {
				getDBHelper().deleteEvent_My(id);
				callApi_getMyEventList();

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Every finish() call, including the back button, goes through the exit confirmation;
	 * superFinish is the path that really closes.
	 */
	@Override
	public void finish() {
		alertFinish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	//프로그램 종료 Alert
	public void alertFinish() {
		// The first press sets the flag, shows a hint and schedules a message that clears the flag
		// after 3000 ms; a second press in that window calls superFinish.
		Handler fiHandler = new Handler() {
			public void handleMessage(Message msg){
				IS_READY_KILL = false;
			}
		};
		if( IS_READY_KILL ) {
			fiHandler.removeMessages(0);
			superFinish();
		} else {
			IS_READY_KILL = !IS_READY_KILL;
			Alert.toastShort(this, R.string.txt_guide_app_finish);
			fiHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Cancels the alarm aimed at AlarmReceiver with request code 1010; cancelling matches only a
	 * PendingIntent built with the same code and intent.
	 */
	@Override
	public void superFinish(){
		//알람 핸들링
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 1010, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(sender);

		super.finish();
	}

	/**
	 * For each module in the response, stores its last id under the key module_id:<id>-last_id in
	 * the spu.sys preferences, then reloads the event list.
	 */
	private void callApi_getMyEventModuleCount(){
		//api 주소값 받아서 처리 파라메타값은 없음
		GPClient client = new GPClient(AtvEventMyEvent.this);
		client.setUri("https://app-server.example/api/v1/event/moduleCount");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				if( bean.getHttpStatus() == 401 ){
				} else if(bean.getHttpStatus() == 400 ){
				} else if(bean.getHttpStatus() == 500 ){
				} else {
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = bean.get("entity");//받아온 json array
				String obj_module_id;
				String obj_last_id;

				int json_obj_cnt =  jsonArray.length();
				for(int i=0; i<json_obj_cnt; i++) {
					JSONObject json2 = JSONUtil.getJSONObject(jsonArray, i);
					if (json2 != null)
					{

						obj_module_id = JSONUtil.getString(json2,"module_id");
						obj_last_id = JSONUtil.getString(json2, "id");
						String obj_prev_id = SPUtil.getInstance().readString(
								AtvEventMyEvent.this, "spu.sys"
								,"module_id:"+obj_module_id+"-last_id","0"); //이전것은 0

						String obj_prev_id2 = SPUtil.getInstance().readString(
								AtvEventMyEvent.this, "spu.sys"
								,"module_id:"+obj_module_id+"-prev_last_id","0"); //이전것은 0

						SPUtil.getInstance().writeString(AtvEventMyEvent.this, "spu.sys"
								,"module_id:"+obj_module_id+"-last_id"
								,obj_last_id);
					}
				}

			callApi_getMyEventList();

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	/**
	 * Builds and shows a dialog listing banner events, each with its date and, below it, one row
	 * per user that opens that user's profile.
	 */
	private void callApi_getEventsForBanner() {//배너

		GPClient client = new GPClient(AtvEventMyEvent.this);
		client.setUri("https://app-server.example/api/v1/event/get_events_for_banner");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = bean.get("entity");

				dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				View customView = getLayoutInflater().inflate(R.layout.dialog_main_notice, null);
				// The dialog is the screen width minus 10dp wide, which relies on mDeviceSize set
				// in init.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (mDeviceSize[0]- ImageUtil.dipToPixel(getContext(), 10)), LinearLayout.LayoutParams.WRAP_CONTENT);
				customView.setLayoutParams(param);
				LinearLayout lllist = (LinearLayout) customView.findViewById(R.id.lllist);
				final ImageView ivcheck = (ImageView) customView.findViewById(R.id.ivcheck);
				TextView tvcheck = (TextView) customView.findViewById(R.id.tvcheck);
				TextView tvclose = (TextView) customView.findViewById(R.id.tvclose);


				// The check icon and its label both toggle the same selected state.
				ivcheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(ivcheck.isSelected()){
							ivcheck.setSelected(false);
							ivcheck.setImageResource(R.drawable.ic_pre_select);
						}else {
							ivcheck.setSelected(true);
							ivcheck.setImageResource(R.drawable.ic_select);
						}
					}
				});

				tvcheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(ivcheck.isSelected()){
							ivcheck.setSelected(false);
							ivcheck.setImageResource(R.drawable.ic_pre_select);
						}else {
							ivcheck.setSelected(true);
							ivcheck.setImageResource(R.drawable.ic_select);
						}
					}
				});

				tvclose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Closing with the box ticked saves today's date, so isaftertime returns
						// false and the banner stays hidden until the next day.
						if(ivcheck.isSelected()){
							long time = System.currentTimeMillis();
							SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd");
							String str = dayTime.format(new Date(time));
							LogUtil.e("lastnotice save time " + str);
							SPUtil.getInstance().setNoticeLastTime(getContext(), str);
						}

						dialog.dismiss();
					}
				});

				for (int i=0; i<jsonArray.length(); i++) {
					final JSONObject obj = JSONUtil.getJSONObject(jsonArray,i);
					View Addview = InflateUtil.inflate(getContext(), R.layout.row_main_notice, null);
					lllist.addView(Addview);
					LinearLayout llist = (LinearLayout) Addview.findViewById(R.id.lllist);
					TextView tvcontent = (TextView) Addview.findViewById(R.id.tvcontent);
					TextView tvdate = (TextView) Addview.findViewById(R.id.tvdate);
					llist.setBackgroundColor(Color.parseColor("#eeeeee"));
					tvcontent.setText(JSONUtil.getString(obj, "name"));
					tvdate.setVisibility(View.VISIBLE);
					String begin = FormatUtil.FormatDateConvertString(JSONUtil.getString(obj, "begin_at"), "yyyy-MM-dd", "MM-dd");
					String end = FormatUtil.FormatDateConvertString(JSONUtil.getString(obj, "end_at"), "yyyy-MM-dd", "MM-dd");
					String date = begin;
					// Begin and end are shown as MM-dd; a single-day event shows one date.
					if(!begin.equals(end)){
						date += " ~ " + end;
					}
					tvdate.setText(date);
					JSONArray userarray = JSONUtil.getJSONArray(obj, "users");
					for(int j=0; j<userarray.length(); j++) {
						final JSONObject userobj = JSONUtil.getJSONObject(userarray, j);
						View Addviewreply = InflateUtil.inflate(getContext(), R.layout.row_main_notice, null);
						lllist.addView(Addviewreply);
						TextView tvcontentreply = (TextView) Addviewreply.findViewById(R.id.tvcontent);
						ImageView ivarrowreply = (ImageView) Addviewreply.findViewById(R.id.ivarrow);
						// Leading spaces indent the user rows under their event row.
						tvcontentreply.setText("     " + JSONUtil.getString(userobj, "name") + "/" + JSONUtil.getString(userobj, "greeting"));
						ivarrowreply.setVisibility(View.VISIBLE);
						Addviewreply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getContext(), AtvUserProfile.class);
								intent.putExtra("EXTRAS_ID", JSONUtil.getInteger(userobj, "id"));
								intent.putExtra("eventId", JSONUtil.getInteger(obj, "id"));
								startActivity(intent);
							}
						});
					}
				}

				dialog.setContentView(customView);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setOnDismissListener(null);
				dialog.show();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CALENDARLINK){
			if(resultCode == RESULT_OK){
				// The returned event id opens the module screen only if it matches an event in the
				// last response; otherwise the result goes on to the base class.
				int id = data.getIntExtra("EXTRAS_EVENT_ID",0);
				if(jsonArray != null && jsonArray.length()>0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = JSONUtil.getJSONObject(jsonArray,i);
						int eventId = JSONUtil.getInteger(json,"id");
						if(id == eventId){

							Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
							intent.putExtra("EXTRAS_ID", id);
							startActivity(intent);
							return;
						}
					}
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true when today at 00:00:00 is later than the stored date at 00:00:01, that is, when
	 * the stored date is before today; for example yesterday gives true and today gives false.
	 */
	private boolean isaftertime(String server_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat compare = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date date1 = null;
		Date date2 = null;

		long time = System.currentTimeMillis();
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd");
		String str = dayTime.format(new Date(time));

		try {
			date1 = compare.parse(server_time + " 00:00:01");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = compare.parse(str  + " 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date2.after(date1)){
			return true;
		}else{
			return false;
		}
	}
}
