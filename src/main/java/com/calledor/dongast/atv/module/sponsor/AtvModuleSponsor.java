/*
 * Loads the sponsor list for one module and shows one row per sponsor. getBundle reads the module
 * id and module JSON from the intent. init sets the title, installs the row builder and then
 * requests the list. The request's success handler fills the list, and both its handlers switch
 * between the list and the no-data panel through setNodata. Each row's click handler opens the
 * sponsor's href in whatever app handles ACTION_VIEW.
 */
package com.calledor.dongast.atv.module.sponsor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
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
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * "sponsor" module: the event's sponsors from GET /api/v1/sponsor?module_id=, one row per sponsor
 * with its logo and name. A tap opens the sponsor's "href".
 */
public class AtvModuleSponsor extends AtvBase {

	/**
	 * Read from EXTRAS_EVENT_ID and only logged here; 0 when the extra is absent.
	 */
	private int mEventID = 0;
	/**
	 * Sent as module_id in the list request; getBundle accepts only values of 1 or more.
	 */
	private int mModuleID = 0;
	/**
	 * Module JSON whose name and name_en give the screen title; built from EXTRAS_JSON_STRING.
	 */
	private JSONObject mJsonModule = null;

	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	/**
	 * Returns false when EXTRAS_MODULE_ID is missing or below 1, because the list request needs a
	 * real module id.
	 */
	@Override
	protected boolean getBundle() {
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		return mModuleID >= 1;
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

		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// Title choice: name_en wins only when mLanguageType is 2 and name_en is non-empty,
		// otherwise name is used. If the chosen value is still empty, the sponsor_title resource
		// is used instead.
		String title = JSONUtil.getString(mJsonModule, "name");
		if(mLanguageType == 2 && !FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonModule, "name_en"))) {
			title = JSONUtil.getString(mJsonModule, "name_en");
		}
		if(FormatUtil.isNullorEmpty(title)) {
			title = LangUtil.getStringFromRes(getContext(), R.string.sponsor_title);
		}
		mTxtTopTitle.setText(title);

		// 행 생성기를 먼저 두고 목록을 요청한다
		setData();
		callApi_getSponsorList();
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

	/**
	 * Installs the row builder that binds a sponsor JSON to row_sponsor's logo and name, using the
	 * same name_en rule as the title.
	 */
	private void setData() {
		mList.setViewMaker(R.layout.row_sponsor, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
				// Marked final so the click listener below reads the same sponsor as the row it
				// was built for.
				final JSONObject json = adapter.getItem(position);
				GImageView imgLogo = (GImageView) v.findViewById(R.id.imgLogo);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);

				String name = JSONUtil.getString(json, "name");
				if(mLanguageType == 2 && !FormatUtil.isNullorEmpty(JSONUtil.getString(json, "name_en"))) {
					name = JSONUtil.getString(json, "name_en");
				}
				txtName.setText(name);

				// 로고: 상대 경로면 호스트를 붙인다
				String logo = JSONUtil.getString(json, "photo_1", "", false);
				// Clears any earlier image callback and shows the launcher icon first, so a row
				// whose photo_1 is empty keeps the placeholder.
				imgLogo.setCallback(null);
				imgLogo.setImageResource(R.drawable.ic_launcher);
				if(!FormatUtil.isNullorEmpty(logo)) {
					if(!logo.startsWith("http")) logo = "https://app-server.example" + logo;
					imgLogo.setImageURL(logo);
				}

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String href = JSONUtil.getString(json, "href", "", false);
						if(FormatUtil.isNullorEmpty(href)) return;
						if(!href.startsWith("http://") && !href.startsWith("https://")) {
							href = "http://" + href;
						}
						// startActivity throws when no app can handle the intent; the exception is
						// only logged, so the tap is ignored instead of crashing the screen.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
						} catch (Exception e) {
							Log.e("ACTION_VIEW 에러", e.toString());
						}
					}
				});
				return v;
			}
		});
	}

	/**
	 * Clears the list before the request, so a reload never adds to old rows.
	 */
	private void callApi_getSponsorList() {
		mList.removeAll();

		// 200 selects GPClient's GET default; the "_method" GET parameter below selects the same
		// verb anyway.
		GPClient client = new GPClient(this, 200);
		client.setUri("https://app-server.example/api/v1/sponsor");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		// Mode 2 counts the request as successful only when the decoded entity is a JSONArray, so
		// the success handler can cast it without a check.
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// 401 shows the no-data-module toast, 400 and 500 are only logged, and any other
				// failure shows the system toast. Every branch then shows the no-data panel.
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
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
				JSONArray jsonArray = (JSONArray) bean.get("entity");
				mList.addItems(jsonArray);
				// An empty array leaves the count at 0, which shows the no-data panel instead of
				// an empty list.
				setNodata(mList.getCountAll() == 0);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * true sets the no-data text and hides the list; false shows the list and hides the panel.
	 */
	private void setNodata(boolean isNo) {
		if(isNo) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.sponsor_nodata));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}
