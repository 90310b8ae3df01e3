/*
 * Builds the message inbox. On every onResume it fetches all messages and stores them in the local
 * database, then sets the header unread badge from the database count. It groups the response into
 * one row per counterpart for the GListView: messages are sorted newest first and the first one
 * seen per counterpart forms the row, which also counts unread messages received from that person.
 * Each row stores the counterpart id as "sender_id" even when the latest message was the user's
 * own. AtvMessageTalk reads that key from EXTRAS_JSON_STRING.
 */
package com.calledor.dongast.atv.message;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Message inbox. GET /api/v1/message gives every message the user sent or received; they are
 * stored with DBHelper.insertMessageList (the header badge shows DBHelper.getMessageUnreadCount)
 * and listed one row per counterpart, newest first. A row opens AtvMessageTalk with
 * sender_id / sender_name / message_id of that conversation.
 */
public class AtvMessage extends AtvBase {

	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	private DBHelper mDbHelper = null;
	/**
	 * Logged-in user's number, loaded in init and used to tell the user's own messages from
	 * received ones.
	 */
	private int mUserNumber = 0;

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

		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.msg_title));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mUserNumber = SPUtil.getInstance().getUserNumber(getContext());

		setData();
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

	@Override
	protected void onResume() {
		// onResume also runs on first display, so this is the first load as well as the reload.
		super.onResume();
		// 대화에서 돌아오면 읽음 상태가 바뀌므로 매번 다시 불러온다
		callApi_getMessageList();
	}

	private DBHelper getDBHelper() {
		// Created on first use and reused for every later request.
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(AtvMessage.this);
		}
		return mDbHelper;
	}

	private void setData() {
		// Only registers how rows are drawn; rows arrive later from the request handler.
		mList.setViewMaker(R.layout.row_message, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
				final JSONObject json = adapter.getItem(position);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				TextView txtNew = (TextView) v.findViewById(R.id.txtNew);
				TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
				TextView txtContents = (TextView) v.findViewById(R.id.txtContents);

				txtName.setText(JSONUtil.getString(json, "sender_name", ""));
				txtContents.setText(JSONUtil.getString(json, "contents", ""));
				txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "", false)));

				txtNew.setText(LangUtil.getStringFromRes(getContext(), R.string.msg_new));
				// The "new" label shows only when the room's unread count from makeRoomList is
				// above 0.
				txtNew.setVisibility(JSONUtil.getInteger(json, "unread", 0) > 0 ? View.VISIBLE : View.GONE);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), AtvMessageTalk.class);
						// The whole room object is passed, so the conversation screen gets the
						// counterpart's sender_id, sender_name and the message_id.
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						startActivity(intent);
					}
				});
				return v;
			}
		});
	}

	/**
	 * "is_read" may come as a boolean or as 0/1.
	 */
	private static boolean isRead(JSONObject json) {
		// Read as a string so boolean true and number 1 both count as read; anything else,
		// including a missing key, counts as unread.
		String read = JSONUtil.getString(json, "is_read", "", false);
		return "true".equalsIgnoreCase(read) || "1".equals(read);
	}

	/**
	 * One row per counterpart: the newest message with the counterpart's id and name, and the
	 * number of unread messages received from them.
	 */
	private ArrayList<JSONObject> makeRoomList(JSONArray jsonArray) {
		// Each element is copied into a list so it can be sorted.
		ArrayList<JSONObject> messages = new ArrayList<JSONObject>();
		for(int i = 0; i < jsonArray.length(); i++) {
			messages.add(JSONUtil.getJSONObject(jsonArray, i));
		}
		// 최신순
		Collections.sort(messages, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				// created_at is compared as plain strings, rhs before lhs for newest first; equal
				// strings fall back to the higher id first.
				int c = JSONUtil.getString(rhs, "created_at", "", false).compareTo(JSONUtil.getString(lhs, "created_at", "", false));
				if(c != 0) return c;
				return Integer.compare(JSONUtil.getInteger(rhs, "id", 0), JSONUtil.getInteger(lhs, "id", 0));
			}
		});

		// LinkedHashMap keeps insertion order, so rooms stay ordered by their newest message.
		LinkedHashMap<Integer, JSONObject> rooms = new LinkedHashMap<Integer, JSONObject>();
		for(JSONObject msg : messages) {
			int senderId = JSONUtil.getInteger(msg, "sender_id", 0);
			// Example with user 7: sorted messages id 5 (9 to 7, unread), id 4 (7 to 9) and id 3
			// (9 to 7, is_read 0) give one room with sender_id 9, message_id 5, the contents of id
			// 5 and unread 2, because id 4 is the user's own.
			boolean isMine = senderId == mUserNumber;
			int otherId = isMine ? JSONUtil.getInteger(msg, "receiver_id", 0) : senderId;
			String otherName = isMine ? JSONUtil.getString(msg, "receiver_name", "") : JSONUtil.getString(msg, "sender_name", "");

			JSONObject room = rooms.get(otherId);
			if(room == null) {
				room = new JSONObject();
				JSONUtil.put(room, "sender_id", otherId);
				JSONUtil.put(room, "sender_name", otherName);
				JSONUtil.put(room, "message_id", JSONUtil.getInteger(msg, "id", 0));
				JSONUtil.put(room, "contents", JSONUtil.getString(msg, "contents", ""));
				JSONUtil.put(room, "created_at", JSONUtil.getString(msg, "created_at", "", false));
				JSONUtil.put(room, "unread", 0);
				rooms.put(otherId, room);
			} else if(FormatUtil.isNullorEmpty(JSONUtil.getString(room, "sender_name", ""))) {
				// A room made from a message without a counterpart name takes the name from an
				// older message.
				JSONUtil.put(room, "sender_name", otherName);
			}

			// Only received messages count; the user's own messages never add to unread.
			if(!isMine && !isRead(msg)) {
				JSONUtil.put(room, "unread", JSONUtil.getInteger(room, "unread", 0) + 1);
			}
		}
		return new ArrayList<JSONObject>(rooms.values());
	}

	private void callApi_getMessageList() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://app-server.example/api/v1/message");
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				} else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				// The list is left as it was on failure; the no-data view shows only when it is
				// empty.
				setNodata(mList.getCountAll() == 0);
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// "entity" holds the full message array; it is inserted into the database before
				// the unread count is read back from it.
				JSONArray jsonArray = bean.get("entity");
				getDBHelper().insertMessageList(jsonArray);
				int unreadCount = getDBHelper().getMessageUnreadCount();
				// 안 읽은 수 배지 (아이콘 없이 숫자만)
				txtTopLeftMessageCount.setText(String.valueOf(unreadCount));
				txtTopLeftMessageCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
				// Badge text and its container are hidden together when nothing is unread.
				llTopLeftMessage.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

				// Clearing first keeps repeated onResume loads from stacking duplicate rows.
				mList.removeAll();
				mList.addItems(makeRoomList(jsonArray));
				setNodata(mList.getCountAll() == 0);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	private void setNodata(boolean isNo) {
		if(isNo) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.msg_nodata));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}
