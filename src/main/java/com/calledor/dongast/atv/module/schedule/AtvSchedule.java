/*
 * Shows the sessions of one schedule module fetched from the server, split into date tabs, and
 * lets the user keep a local personal schedule with optional reminder alarms. init loads the saved
 * ids from DBHelper into mMyIds and then requests the list. The success handler sorts the sessions
 * by date and start time, builds one tab per distinct date and shows the first day. Each add,
 * remove or alarm change, and each onResume, reloads mMyIds and refreshes the list. The static
 * helpers at the end are shared with AtvMySchedule and keep the database row and the AlarmManager
 * alarm of a session in step, keyed by session id.
 */
package com.calledor.dongast.atv.module.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.module.speaker.AtvSpeaker;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.start.AlarmReceiver;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GListView;
import com.calledor.dongast.view.SlideTabView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** 메인 메뉴 : 일정 (날짜별 세션 목록, 나의 일정 추가와 알림) */
public class AtvSchedule extends AtvBase implements GListView.IMakeView {

	/** 알림 설정값 (시작 몇 분 전, 0 = 알림 없음) */
	public static final int[] ALARM_MINUTES = { 0, 10, 30, 60 };

	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	private SlideTabView mTab = null;

	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Module id of the personal-schedule module. When it is 0 the "my schedule" button stays
	 * hidden; otherwise it is sent to AtvMySchedule as its module id.
	 */
	private int mUserSchID = 0;
	private JSONObject mJsonModule = null;

	private DBHelper mDbHelper = null;
	/**
	 * Full fetched list in sorted order. Each successful response replaces it, and showDay filters
	 * one day out of it.
	 */
	private ArrayList<JSONObject> mScheduleList = new ArrayList<JSONObject>();
	/**
	 * Distinct dates in sorted order. Entry i belongs to tab i, which lets showDay turn a tab
	 * position back into a date.
	 */
	private ArrayList<String> mDateList = new ArrayList<String>();
	/**
	 * Non-empty photo_1 to photo_3 values of the module, in that order; it is sent to the image
	 * viewer.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();
	/**
	 * Cache of the saved session ids, rebuilt by loadMySchedule, so binding a row needs no
	 * database query to decide between add and added.
	 */
	private HashSet<Integer> mMyIds = new HashSet<Integer>();

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mUserSchID = getIntent().getIntExtra("user_sch_id", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

		// 전체 일정 이미지는 모듈의 photo_1..3
		for(int i=1; i<=3; i++) {
			// Only filled fields are kept. For example, with photo_1 and photo_3 set and photo_2
			// empty, the list holds two entries and the "all schedule" button is shown.
			String photo = JSONUtil.getString(mJsonModule, "photo_" + i, "", false);
			if(!FormatUtil.isNullorEmpty(photo)) mImageList.add(photo);
		}
		// Fails when the module id is missing or not positive; the photo list has already been
		// filled by then.
		return mModuleID > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		// 날짜 탭
		mTab = new SlideTabView(this);
		// The tab strip is built in code and placed in the top area at a fixed 44 dp height. init
		// hides it, and the response handler shows it only for more than one date.
		mBaseTop.addView(mTab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ImageUtil.dipToPixel(this, 44)));

		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		mDbHelper = new DBHelper(this);

		mTxtTopTitle.setVisibility(View.VISIBLE);
		String name = JSONUtil.getString(mJsonModule, "name", "");
		if(FormatUtil.isNullorEmpty(name)) name = LangUtil.getStringFromRes(this, R.string.schedule_title);
		mTxtTopTitle.setText(name);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// 나의 일정 모듈이 있을 때만
		mBtnTopRightTxt.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt.setText(LangUtil.getStringFromRes(this, R.string.schedule_my));
		mBtnTopRightTxt.setVisibility(mUserSchID > 0 ? View.VISIBLE : View.GONE);

		// 전체 일정 이미지가 있을 때만
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(this, R.string.schedule_all));
		mBtnTopRightTxt2.setVisibility(mImageList.size() > 0 ? View.VISIBLE : View.GONE);

		// Stays hidden until a response shows more than one date.
		mTab.setVisibility(View.GONE);
		mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.schedule_nodata));
		mList.setViewMaker(R.layout.row_schedule, this);

		// Saved ids are loaded before the request, so the rows bound from the response already
		// show which sessions are added.
		loadMySchedule();
		callApi_getScheduleList();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AtvMySchedule.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				// The personal-schedule module id becomes AtvMySchedule's module id, which that
				// screen requires to be positive; this button is only visible when it is.
				intent.putExtra("EXTRAS_MODULE_ID", mUserSchID);
				startActivity(intent);
			}
		});

		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AtvImageView.class);
				intent.putExtra("mModuleID", mModuleID);
				// An ArrayList of strings resolves to the Serializable overload of putExtra,
				// stored under "pdflist".
				intent.putExtra("pdflist", mImageList);
				startActivity(intent);
			}
		});

		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View v, int pos, JSONObject json) {
				// The tab position is used directly as an index into mDateList, which works
				// because the response handler adds each tab and its date together.
				showDay(pos);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 나의 일정 화면에서 바뀐 내용 반영
		if(mList != null) {
			loadMySchedule();
			mList.refresh();
		}
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		final int id = JSONUtil.getInteger(json, "id", 0);

		View baseRow = convertView.findViewById(R.id.schRow);
		TextView txtDate = (TextView) convertView.findViewById(R.id.schDate);
		TextView txtTime = (TextView) convertView.findViewById(R.id.schTime);
		TextView txtName = (TextView) convertView.findViewById(R.id.schName);
		TextView txtLocation = (TextView) convertView.findViewById(R.id.schLocation);
		Button btnMy = (Button) convertView.findViewById(R.id.schBtnMy);
		Button btnAlarm = (Button) convertView.findViewById(R.id.schBtnAlarm);

		// Rows are already grouped under a date tab, so the date field is hidden.
		txtDate.setVisibility(View.GONE);
		bindRow(json, txtTime, txtName, txtLocation);

		// isMy is captured when the row is bound, and the click acts on it. The refresh after each
		// change rebinds the rows with the new state.
		final boolean isMy = mMyIds.contains(id);
		btnMy.setText(LangUtil.getStringFromRes(getContext(), isMy ? R.string.schedule_added : R.string.schedule_add));
		btnMy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMy) {
					removeMySchedule(getContext(), mDbHelper, id);
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.schedule_remove_ok));
				} else {
					// Adding from this button stores the session with 0 minutes, which means no
					// alarm.
					saveMySchedule(getContext(), mDbHelper, json, 0);
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.schedule_add_ok));
				}
				loadMySchedule();
				mList.refresh();
			}
		});

		// Unsaved sessions skip the database lookup and show the plain alarm label.
		int setting = isMy ? mDbHelper.getScheduleAlarm(id) : 0;
		btnAlarm.setText(alarmLabel(getContext(), setting));
		btnAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking an alarm for an unsaved session also saves it, because saveMySchedule
				// inserts the row. The callback reloads the ids so the add button changes to
				// added.
				showAlarmSelect(getContext(), mDbHelper, json, new Runnable() {
					@Override
					public void run() {
						loadMySchedule();
						mList.refresh();
					}
				});
			}
		});

		baseRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the my-schedule screen, this opens the speakers with this screen's own
				// module id.
				startSpeaker(getContext(), json, mEventID, mModuleID);
			}
		});
		return convertView;
	}

	private void loadMySchedule() {
		// The set is cleared first so removed sessions drop out. A null array leaves the set
		// empty, and a row without an id adds 0.
		mMyIds.clear();
		JSONArray array = mDbHelper.getMyScheduleAlarmList();
		for(int i=0; array != null && i<array.length(); i++) {
			mMyIds.add(JSONUtil.getInteger(JSONUtil.getJSONObject(array, i), "id", 0));
		}
	}

	/** 선택한 날짜의 세션만 보여준다. */
	private void showDay(int idx) {
		// The tab is highlighted even when idx is past the end of mDateList, as with showDay(0)
		// after an empty response. In that case nothing is added and the no-data panel shows.
		mTab.setTabOn(idx);
		mList.removeAll();
		if(idx < mDateList.size()) {
			String date = mDateList.get(idx);
			ArrayList<JSONObject> dayList = new ArrayList<JSONObject>();
			for(JSONObject json : mScheduleList) {
				// Uses an exact string match on "date", the same field the tab dates were taken
				// from.
				if(date.equals(JSONUtil.getString(json, "date", "", false))) dayList.add(json);
			}
			mList.addItems(dayList);
		}
		setNodata(mList.getCountAll() == 0);
	}

	private void setNodata(boolean isNo) {
		if(isNo) {
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	private void callApi_getScheduleList() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://speaker-api.example/api/v1/schedule");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// Status 401 and any status not listed here show a toast, while 400 and 500 are
				// only logged. Every failure ends with the no-data panel.
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				setNodata(true);
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// The "entity" value is cast to a JSONArray; sortSchedule treats null as an empty
				// list.
				JSONArray array = (JSONArray) bean.get("entity");
				mScheduleList = sortSchedule(array);

				// 날짜 탭 (정렬된 순서대로 중복 없이)
				mDateList.clear();
				mTab.clearTab();
				for(JSONObject json : mScheduleList) {
					String date = JSONUtil.getString(json, "date", "", false);
					// Sorting puts equal dates next to each other, and contains keeps the
					// first-seen order. For example, dates A, A, B give the tabs A and B.
					if(!mDateList.contains(date)) {
						mDateList.add(date);
						// A midnight time is appended so the date parses as a full timestamp, and
						// the label is formatted as month.day (weekday).
						mTab.addTab(json, FormatUtil.FormatDateConvertString(date + " 00:00:00", "MM.dd (E)"));
					}
				}
				// With a single date no tab strip is needed; showDay(0) still fills the list for
				// that day.
				mTab.setVisibility(mDateList.size() > 1 ? View.VISIBLE : View.GONE);
				showDay(0);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	///
	/// 일정 화면과 나의 일정 화면이 함께 쓰는 처리
	///

	/** 날짜, 시작시간 순 정렬 */
	static ArrayList<JSONObject> sortSchedule(JSONArray array) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for(int i=0; array != null && i<array.length(); i++) {
			list.add(JSONUtil.getJSONObject(array, i));
		}
		// Compares the strings "date begin_at". The date must be in a zero-padded, year-first form
		// for the order to follow the calendar. padTime makes "9:00" become "09:00", which sorts
		// before "10:00"; unpadded, "10:00" would come first because '1' is less than '9'.
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				String l = JSONUtil.getString(lhs, "date", "", false) + " " + padTime(JSONUtil.getString(lhs, "begin_at", "", false));
				String r = JSONUtil.getString(rhs, "date", "", false) + " " + padTime(JSONUtil.getString(rhs, "begin_at", "", false));
				return l.compareTo(r);
			}
		});
		return list;
	}

	/** "9:00" -> "09:00" */
	static String padTime(String time) {
		// Only 4-character values get a leading zero, so "9:30" becomes "09:30" while "10:30" and
		// "" are unchanged.
		if(time.length() == 4) return "0" + time;
		return time;
	}

	static void bindRow(JSONObject json, TextView txtTime, TextView txtName, TextView txtLocation) {
		// Shows "begin ~ end" as given, and the location view is hidden when the location is
		// empty.
		txtTime.setText(JSONUtil.getString(json, "begin_at", "", false) + " ~ " + JSONUtil.getString(json, "end_at", "", false));
		txtName.setText(JSONUtil.getString(json, "name", ""));
		String location = JSONUtil.getString(json, "location", "");
		txtLocation.setText(location);
		txtLocation.setVisibility(FormatUtil.isNullorEmpty(location) ? View.GONE : View.VISIBLE);
	}

	static String alarmLabel(Context ctx, int minutes) {
		// Fills the localized pattern with the minute count; for example, 30 is inserted as "30".
		// Zero or less gives the plain alarm label.
		if(minutes > 0) return String.format(LangUtil.getStringFromRes(ctx, R.string.schedule_alarm_before), "" + minutes);
		return LangUtil.getStringFromRes(ctx, R.string.schedule_alarm);
	}

	/** 세션의 연자 목록 (AtvSpeaker 일정 모드) */
	static void startSpeaker(Activity ctx, JSONObject json, int eventId, int moduleId) {
		Intent intent = new Intent(ctx, AtvSpeaker.class);
		intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SCHEDULE);
		// The session's speakers array is sent as a JSON string, and the session id goes with it
		// as EXTRAS_SCHEDULE_ID.
		intent.putExtra("EXTRAS_JSON_STRING", JSONUtil.getJSONArray(json, "speakers").toString());
		intent.putExtra("EXTRAS_EVENT_ID", eventId);
		intent.putExtra("EXTRAS_MODULE_ID", moduleId);
		intent.putExtra("EXTRAS_SCHEDULE_ID", JSONUtil.getInteger(json, "id", 0));
		ctx.startActivity(intent);
	}

	/** 알림 시간 선택 → 나의 일정에 저장하고 알림 등록 */
	static void showAlarmSelect(final Activity ctx, final DBHelper db, final JSONObject json, final Runnable after) {
		final int id = JSONUtil.getInteger(json, "id", 0);
		// If the stored minutes match no entry of ALARM_MINUTES, checked stays -1 and the dialog
		// preselects nothing.
		int current = db.getScheduleAlarm(id);
		int checked = -1;
		String[] items = new String[ALARM_MINUTES.length];
		for(int i=0; i<ALARM_MINUTES.length; i++) {
			items[i] = (ALARM_MINUTES[i] == 0) ? LangUtil.getStringFromRes(ctx, R.string.schedule_alarm_off) : alarmLabel(ctx, ALARM_MINUTES[i]);
			if(ALARM_MINUTES[i] == current) checked = i;
		}
		Alert alert = new Alert();
		alert.setOnCloseListener(new Alert.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				// Only a result inside the array acts; picking index 2, for example, saves with 30
				// minutes. Choosing "off" (0) still saves the session, with no alarm and no toast.
				if(which >= 0 && which < ALARM_MINUTES.length) {
					int minutes = ALARM_MINUTES[which];
					boolean registered = saveMySchedule(ctx, db, json, minutes);
					if(minutes > 0) {
						// registered is false when the alarm time has already passed or could not
						// be parsed; the toast then reports that the time has passed.
						Alert.toastShort(ctx, LangUtil.getStringFromRes(ctx, registered ? R.string.schedule_alarm_ok : R.string.schedule_alarm_past));
					}
					if(after != null) after.run();
				}
			}
		});
		alert.showSelet(ctx, null, checked, items);
	}

	/**
	 * 나의 일정에 저장 (알림 minutes분 전, 0 = 알림 없음). 같은 id 는 덮어쓰고, 예전 알림은 지우고 다시 등록한다.
	 * @return 알림이 등록되었으면 true
	 */
	static boolean saveMySchedule(Context ctx, DBHelper db, JSONObject json, int minutes) {
		int id = JSONUtil.getInteger(json, "id", 0);
		// The old alarm is cancelled before the row is written. Switching from 30 to 10 minutes,
		// or to off, therefore never leaves the earlier alarm pending.
		cancelAlarm(ctx, id);
		db.insertScheduleAlarm(json, minutes);
		if(minutes > 0) return registerAlarm(ctx, db, json, minutes);
		return false;
	}

	static void removeMySchedule(Context ctx, DBHelper db, int id) {
		// Cancelling the alarm together with the row keeps a removed session from still going off.
		cancelAlarm(ctx, id);
		db.deleteScheduleAlarm(id);
	}

	/** AtvIntro.alarmDeleteAddProcess 와 같은 형식 (request code = 일정 id) */
	private static Intent makeAlarmIntent(Context ctx, int scheduleId) {
		// PendingIntent matching ignores extras and compares the target class and request code.
		// The intent built here therefore matches the one registerAlarm creates with extra fields,
		// as long as the same session id is used as the request code.
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("type", "alarm");
		intent.putExtra("schedule_id", scheduleId);
		return intent;
	}

	static void cancelAlarm(Context ctx, int scheduleId) {
		AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// With FLAG_UPDATE_CURRENT, getBroadcast returns a PendingIntent even when none was
		// registered, so this can be called for any id. Both the AlarmManager entry and the
		// PendingIntent itself are cancelled.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, scheduleId, makeAlarmIntent(ctx, scheduleId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.cancel(sender);
		sender.cancel();
	}

	static boolean registerAlarm(Context ctx, DBHelper db, JSONObject json, int minutes) {
		int scheduleId = JSONUtil.getInteger(json, "id", 0);
		String sch_name = JSONUtil.getString(json, "name", "");
		String sch_loc = JSONUtil.getString(json, "location", "");
		String date = JSONUtil.getString(json, "date", "", false);
		String begin_at = JSONUtil.getString(json, "begin_at", "", false);
		String message = "알림:" + sch_name + "이 " + sch_loc + "에서 " + begin_at + "에 시작합니다.";

		Calendar calendar = Calendar.getInstance();
		try {
			// yyyyMMddHHmm
			String time = db.getAlarmTimeTrans(date + " " + padTime(begin_at) + ":00", minutes);
			// Calendar months are zero-based, so a month field of 03 becomes 2. A string that is
			// too short or not numeric falls into the catch and returns false without an alarm.
			calendar.set(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6)) - 1,
					Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8, 10)),
					Integer.parseInt(time.substring(10, 12)), 0);
			calendar.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
			LogUtil.e("알람 시간 변환 에러 " + e.toString());
			return false;
		}
		// A time at or before now is not scheduled. saveMySchedule has already stored the row, so
		// the session stays saved without an alarm.
		if(calendar.getTimeInMillis() <= System.currentTimeMillis()) return false;

		Intent intent = makeAlarmIntent(ctx, scheduleId);
		intent.putExtra("message", message);
		intent.putExtra("push_type_id", "11");
		// Same target and request code as makeAlarmIntent, so a later cancelAlarm finds this one;
		// UPDATE_CURRENT replaces the extras of any existing match.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, scheduleId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm goes off.
		manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		return true;
	}
}
