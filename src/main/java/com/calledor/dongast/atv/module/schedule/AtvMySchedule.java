/*
 * Lists the sessions the user has saved locally, reading DBHelper's schedule alarm rows and
 * ordering them with AtvSchedule.sortSchedule. Each row reuses AtvSchedule's static helpers to
 * bind its text, delete the entry, change its alarm and open its speakers. Deleting an entry
 * cancels its alarm and then removes its row. After every delete or alarm change, getData rebuilds
 * the whole list from the database, so the screen shows what is stored and not in-memory edits.
 */
package com.calledor.dongast.atv.module.schedule;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GListView;

import org.json.JSONObject;

/** 메인 메뉴 : 나의 일정 (일정 화면에서 저장한 세션과 알림) */
public class AtvMySchedule extends AtvBase implements GListView.IMakeView {

	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonModule = null;

	private DBHelper mDbHelper = null;

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		// A module id of 0 or less, including a missing extra, makes getBundle return false; the
		// event id and module JSON are not checked.
		return mModuleID > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		// Must be created before getData runs at the end of init, and the row listeners keep using
		// it later.
		mDbHelper = new DBHelper(this);

		mTxtTopTitle.setVisibility(View.VISIBLE);
		String name = JSONUtil.getString(mJsonModule, "name", "");
		// Falls back to the localized "my schedule" title when the module JSON has no non-empty
		// name.
		if(FormatUtil.isNullorEmpty(name)) name = LangUtil.getStringFromRes(this, R.string.schedule_my);
		mTxtTopTitle.setText(name);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.myschedule_nodata));
		mList.setViewMaker(R.layout.row_schedule, this);

		getData();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 로컬 DB의 나의 일정 (날짜, 시작시간 순) */
	private void getData() {
		// Clearing first makes every call a full reload; getData runs again after each delete and
		// alarm change, so without this the rows would be added twice.
		mList.removeAll();
		mList.addItems(AtvSchedule.sortSchedule(mDbHelper.getMyScheduleAlarmList()));
		// Exactly one of the list and the no-data panel is visible, chosen from the count after
		// the reload.
		if(mList.getCountAll() == 0) {
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		// A row without an id yields 0, and that value is then used as the key for the alarm
		// lookup, the delete and the alarm dialog.
		final int id = JSONUtil.getInteger(json, "id", 0);

		View baseRow = convertView.findViewById(R.id.schRow);
		TextView txtDate = (TextView) convertView.findViewById(R.id.schDate);
		TextView txtTime = (TextView) convertView.findViewById(R.id.schTime);
		TextView txtName = (TextView) convertView.findViewById(R.id.schName);
		TextView txtLocation = (TextView) convertView.findViewById(R.id.schLocation);
		Button btnDelete = (Button) convertView.findViewById(R.id.schBtnMy);
		Button btnAlarm = (Button) convertView.findViewById(R.id.schBtnAlarm);

		// This list spans several days, so each row shows its date; the day-tabbed schedule screen
		// hides this field.
		txtDate.setVisibility(View.VISIBLE);
		txtDate.setText(JSONUtil.getString(json, "date", "", false));
		AtvSchedule.bindRow(json, txtTime, txtName, txtLocation);

		btnDelete.setText(LangUtil.getStringFromRes(getContext(), R.string.delete));
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Only a close result of 1 deletes. The alarm and the row are removed, a
						// toast is shown, and the list is reloaded. Any other result leaves the
						// entry in place.
						if(which == 1) {
							AtvSchedule.removeMySchedule(getContext(), mDbHelper, id);
							Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.schedule_remove_ok));
							getData();
						}
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.schedule_remove_confirm), true,
						new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
			}
		});

		// The label comes from the stored minutes. A value over zero fills the "N minutes before"
		// text, and otherwise the plain alarm label is shown.
		btnAlarm.setText(AtvSchedule.alarmLabel(getContext(), mDbHelper.getScheduleAlarm(id)));
		btnAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A choice in the dialog rewrites this session's stored row, so the callback
				// reloads the whole list to pick up the new label.
				AtvSchedule.showAlarmSelect(getContext(), mDbHelper, json, new Runnable() {
					@Override
					public void run() {
						getData();
					}
				});
			}
		});

		// This screen is launched with the personal-schedule module id, so the stored schedule
		// module id from SPUtil is passed instead of mModuleID.
		baseRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 연자 목록은 일정 모듈 기준
				AtvSchedule.startSpeaker(getContext(), json, mEventID, SPUtil.getInstance().getEventScheduleID(getContext()));
			}
		});
		return convertView;
	}
}
