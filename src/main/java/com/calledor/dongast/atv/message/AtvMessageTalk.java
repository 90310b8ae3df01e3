/*
 * Shows and sends a one-to-one conversation. getBundle works out the counterpart id, name and a
 * message id from several possible extras. When only a push message id is known, filterTalk later
 * finds the counterpart from that message and stores it in mOtherId and mOtherName for the send
 * button and later requests. Each load fetches the whole message list, keeps only messages between
 * the user and the counterpart, sorts them oldest first and scrolls to the newest. A successful
 * send clears the input and reloads.
 */
package com.calledor.dongast.atv.message;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * One-to-one conversation with one user. The counterpart comes from the "user_id" extra
 * (question module), else "sender_id" / "id" of EXTRAS_JSON_STRING (inbox, profile), else the
 * push extras "sender_id" / "message_id" (ACTION_NOTIFY, push_type_id "3"). Messages come from
 * GET /api/v1/message and are filtered to this pair; sending is POST /api/v1/message.
 */
public class AtvMessageTalk extends AtvBase {

	/**
	 * Parsed EXTRAS_JSON_STRING, read for the counterpart's id, name and message id.
	 */
	private JSONObject mJsonUser = null;
	/**
	 * Counterpart user id; 0 until known, and while 0 the send button does nothing.
	 */
	private int mOtherId = 0;
	private String mOtherName = "";
	private int mMessageId = 0;
	private int mUserNumber = 0;

	private GListView mList = null;
	private EditText mEdtInput = null;
	private Button mBtnSend = null;

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());

		mJsonUser = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

		// 상대방 id: user_id > sender_id > id > 푸쉬 sender_id
		mOtherId = toInt(getExtraString("user_id"));
		// Each fallback applies only while the id is still below 1. Example: an inbox row
		// {sender_id 9, message_id 5} with no "user_id" extra gives toInt("") = 0 above and
		// mOtherId 9 here.
		if(mOtherId < 1) mOtherId = JSONUtil.getInteger(mJsonUser, "sender_id", 0);
		if(mOtherId < 1) mOtherId = JSONUtil.getInteger(mJsonUser, "id", 0);
		if(mOtherId < 1) mOtherId = toInt(getExtraString("sender_id"));

		mOtherName = JSONUtil.getString(mJsonUser, "sender_name", "");
		// Name falls back from sender_name to name to the push extra and may stay empty, in which
		// case init shows the default title.
		if(FormatUtil.isNullorEmpty(mOtherName)) mOtherName = JSONUtil.getString(mJsonUser, "name", "");
		if(FormatUtil.isNullorEmpty(mOtherName)) mOtherName = getExtraString("sender_name");

		mMessageId = JSONUtil.getInteger(mJsonUser, "message_id", 0);
		// Same order for the message id: JSON first, then the push extra.
		if(mMessageId < 1) mMessageId = toInt(getExtraString("message_id"));

		LogUtil.d("mOtherId : " + mOtherId);
		LogUtil.d("mMessageId : " + mMessageId);

		// 푸쉬로 메시지 번호만 온 경우 목록을 받은 뒤 상대방을 찾는다
		return mOtherId > 0 || ("ACTION_NOTIFY".equals(getIntent().getAction()) && mMessageId > 0);
	}

	/**
	 * Push extras can be strings or numbers; "" when absent.
	 */
	private String getExtraString(String key) {
		Bundle extras = getIntent().getExtras();
		// extras.get returns the raw value, so a number becomes its decimal text and a missing key
		// becomes "".
		if(extras == null || extras.get(key) == null) return "";
		return String.valueOf(extras.get(key));
	}

	private static int toInt(String value) {
		// Any value that is not a whole number after trimming, "" included, gives 0, which callers
		// treat as unknown.
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_detail);
	}

	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		mEdtInput = (EditText) findViewById(R.id.edtInput);
		mBtnSend = (Button) findViewById(R.id.btnSend);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		// Counterpart name if known, else the generic message title; filterTalk can replace it
		// later.
		mTxtTopTitle.setText(FormatUtil.isNullorEmpty(mOtherName) ? LangUtil.getStringFromRes(getContext(), R.string.msg_title) : mOtherName);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mEdtInput.setHint(LangUtil.getStringFromRes(getContext(), R.string.msg_talk_hint));
		mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.msg_talk_send));

		// Set before the first load because filterTalk and row drawing compare sender ids against
		// it.
		mUserNumber = SPUtil.getInstance().getUserNumber(getContext());

		setData();
		// setData runs first so the list has a view maker when the response arrives.
		callApi_getMessageList();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contents = mEdtInput.getText().toString();
				// Whitespace-only input gets an alert; the untrimmed text is what gets sent.
				if(FormatUtil.isNullorEmpty(contents.trim())) {
					new Alert().showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.msg_talk_empty));
				} else if(mOtherId > 0) {
					// While the counterpart is still unknown, as in the push case before the list
					// loads, a click does nothing.
					callApi_sendMessage(contents);
				}
			}
		});
	}

	private void setData() {
		mList.setViewMaker(R.layout.row_message_talk, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
				final JSONObject json = adapter.getItem(position);
				LinearLayout baseLeft = (LinearLayout) v.findViewById(R.id.baseLeft);
				LinearLayout baseRight = (LinearLayout) v.findViewById(R.id.baseRight);

				String contents = JSONUtil.getString(json, "contents", "");
				String date = FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "", false));

				// 내가 보낸 글은 오른쪽, 받은 글은 왼쪽
				if(JSONUtil.getInteger(json, "sender_id", 0) == mUserNumber) {
					baseLeft.setVisibility(View.GONE);
					baseRight.setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.txtRight)).setText(contents);
					((TextView) v.findViewById(R.id.txtRightDate)).setText(date);
				} else {
					baseRight.setVisibility(View.GONE);
					baseLeft.setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.txtLeft)).setText(contents);
					((TextView) v.findViewById(R.id.txtLeftDate)).setText(date);
				}
				return v;
			}
		});
	}

	/**
	 * Messages between me and the counterpart, oldest first.
	 */
	private ArrayList<JSONObject> filterTalk(JSONArray jsonArray) {
		// 푸쉬로 메시지 번호만 받았으면 그 메시지의 보낸 사람이 상대방
		if(mOtherId < 1) {
			// Finds the message with id mMessageId: if the user sent it, the counterpart is its
			// receiver, otherwise its sender. Example: message 5 sent by 9 to user 7 sets mOtherId
			// 9; with no match mOtherId stays 0.
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject msg = JSONUtil.getJSONObject(jsonArray, i);
				if(JSONUtil.getInteger(msg, "id", 0) == mMessageId) {
					int senderId = JSONUtil.getInteger(msg, "sender_id", 0);
					if(senderId == mUserNumber) {
						mOtherId = JSONUtil.getInteger(msg, "receiver_id", 0);
						mOtherName = JSONUtil.getString(msg, "receiver_name", "");
					} else {
						mOtherId = senderId;
						mOtherName = JSONUtil.getString(msg, "sender_name", "");
					}
					// The title is updated here because init ran before the counterpart was known.
					if(!FormatUtil.isNullorEmpty(mOtherName)) mTxtTopTitle.setText(mOtherName);
					break;
				}
			}
		}

		// Keeps messages in either direction between exactly these two users.
		ArrayList<JSONObject> talk = new ArrayList<JSONObject>();
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject msg = JSONUtil.getJSONObject(jsonArray, i);
			int senderId = JSONUtil.getInteger(msg, "sender_id", 0);
			int receiverId = JSONUtil.getInteger(msg, "receiver_id", 0);
			if((senderId == mUserNumber && receiverId == mOtherId) || (senderId == mOtherId && receiverId == mUserNumber)) {
				talk.add(msg);
			}
		}
		// Oldest first: created_at as plain strings in ascending order, then lower id first, the
		// reverse of the inbox order.
		Collections.sort(talk, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				int c = JSONUtil.getString(lhs, "created_at", "", false).compareTo(JSONUtil.getString(rhs, "created_at", "", false));
				if(c != 0) return c;
				return Integer.compare(JSONUtil.getInteger(lhs, "id", 0), JSONUtil.getInteger(rhs, "id", 0));
			}
		});
		return talk;
	}

	private void callApi_getMessageList() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://app-server.example/api/v1/message");
		client.addParameter("_method", "GET");
		// 서버가 이 상대의 받은 메시지를 읽음 처리할 수 있도록 상대 id를 같이 보낸다
		if(mOtherId > 0) client.addParameter("user_id", mOtherId);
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
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// "entity" is the user's full message list; narrowing to this conversation happens
				// in filterTalk.
				JSONArray jsonArray = (JSONArray) bean.get("entity");
				mList.removeAll();
				mList.addItems(filterTalk(jsonArray));
				// Scrolls to the last row, the newest message.
				if(mList.getCountAll() > 0) {
					mList.setSelection(mList.getCountAll() - 1);
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	private void callApi_sendMessage(String contents) {
		// Event id from the app object, falling back to the "id" of the saved selected event;
		// stays 0 if neither has one.
		int eventId = main_app.getMainEventId();
		if(eventId < 1) {
			eventId = JSONUtil.getInteger(SPUtil.getInstance().getSelectedEventInfo(getContext()), "id", 0);
		}

		GPClient client = new GPClient(this);
		client.setUri("https://events.example/api/v1/message");
		client.addParameter("_method", "POST");
		client.addParameter("event_id", eventId);
		client.addParameter("receiver_id", mOtherId);
		client.addParameter("contents", contents);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				// Every failure status, 400 and 500 included, ends with the generic system alert.
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// 보낸 뒤 입력창을 비우고 서버에서 다시 불러온다
				mEdtInput.setText("");
				// The reload shows the sent message from the server rather than adding it locally.
				callApi_getMessageList();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
}
