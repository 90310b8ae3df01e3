/*
 * Shows the module's contact screen. The header title comes from the module JSON, with fallbacks.
 * mPhone, mEmail and mWebsite are the shared state: init seeds mPhone, the success handler
 * overwrites the fields, and each time setData redraws the rows from them. The tap listeners read
 * the fields when tapped, so they act on whichever values were loaded last. A failed request
 * changes nothing, which leaves the values init drew on screen.
 */
package com.calledor.dongast.atv.module;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * "contact" module: the secretariat's phone, e-mail and website. The phone stored at start-up
 * (or the selected event's phone) shows at once; GET /api/v1/app/1 then fills in all three.
 * A tap dials, writes an e-mail or opens the site.
 */
public class AtvModuleOffice extends AtvBase {

	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonModule = null;

	private LinearLayout mBasePhone = null;
	private LinearLayout mBaseEmail = null;
	private LinearLayout mBaseWebsite = null;
	private TextView mTxtPhone = null;
	private TextView mTxtEmail = null;
	private TextView mTxtWebsite = null;
	private TextView mTxtNoData = null;

	/**
	 * The three values start as empty strings, so setData hides the e-mail and website rows until
	 * a response fills them in.
	 */
	private String mPhone = "";
	private String mEmail = "";
	private String mWebsite = "";

	@Override
	protected boolean getBundle() {
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		// Any intent is accepted: missing ids stay 0 and are only logged.
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_office);
	}

	@Override
	protected void findView() {
		mBasePhone = (LinearLayout) findViewById(R.id.basePhone);
		mBaseEmail = (LinearLayout) findViewById(R.id.baseEmail);
		mBaseWebsite = (LinearLayout) findViewById(R.id.baseWebsite);
		mTxtPhone = (TextView) findViewById(R.id.txtPhone);
		mTxtEmail = (TextView) findViewById(R.id.txtEmail);
		mTxtWebsite = (TextView) findViewById(R.id.txtWebsite);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		String title = JSONUtil.getString(mJsonModule, "name");
		// name_en replaces name only when the language type is 2 and name_en is non-empty; an
		// empty result then falls back to office_title. Example: language 2, name "A", name_en ""
		// gives "A".
		if(mLanguageType == 2 && !FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonModule, "name_en"))) {
			title = JSONUtil.getString(mJsonModule, "name_en");
		}
		if(FormatUtil.isNullorEmpty(title)) {
			title = LangUtil.getStringFromRes(getContext(), R.string.office_title);
		}
		mTxtTopTitle.setText(title);

		((TextView) findViewById(R.id.txtPhoneLabel)).setText(LangUtil.getStringFromRes(getContext(), R.string.office_phone));
		((TextView) findViewById(R.id.txtEmailLabel)).setText(LangUtil.getStringFromRes(getContext(), R.string.office_email));
		((TextView) findViewById(R.id.txtWebsiteLabel)).setText(LangUtil.getStringFromRes(getContext(), R.string.office_website));
		mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.office_nodata));

		// 저장된 운영사무국 번호, 없으면 선택된 이벤트의 번호
		mPhone = SPUtil.getInstance().getContactPhone(getContext());
		if(FormatUtil.isNullorEmpty(mPhone)) {
			mPhone = JSONUtil.getString(SPUtil.getInstance().getSelectedEventInfo(getContext()), "phone");
		}
		// Drawing before the request starts lets the saved phone show during the network call,
		// while e-mail and website are still empty.
		setData();

		callApi_getAppInfo();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBasePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 숫자만 남겨서 다이얼 화면으로
				try {
					// replaceAll("\\D", "") strips every non-digit, so "02-123-4567" is dialed as
					// "021234567".
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone.replaceAll("\\D", "")));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("ACTION_DIAL 에러", e.toString());
				}
			}
		});

		mBaseEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] mailto = {mEmail};

				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle mail;
				// EXTRA_EMAIL takes an array of addresses, here a single one.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, mailto);
				startActivity(Intent.createChooser(email, LangUtil.getStringFromRes(getContext(), R.string.office_email_send)));
			}
		});

		mBaseWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mWebsite;
				if(!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Log.e("ACTION_VIEW 에러", e.toString());
				}
			}
		});
	}

	/**
	 * 값이 있는 줄만 보이고, 하나도 없으면 안내 문구를 보인다.
	 */
	private void setData() {
		// init calls this once and the success handler calls it again. Each call sets every view
		// from the current fields, so the screen never keeps a row from an earlier state.
		mTxtPhone.setText(mPhone);
		mTxtEmail.setText(mEmail);
		mTxtWebsite.setText(mWebsite);

		mBasePhone.setVisibility(FormatUtil.isNullorEmpty(mPhone) ? View.GONE : View.VISIBLE);
		mBaseEmail.setVisibility(FormatUtil.isNullorEmpty(mEmail) ? View.GONE : View.VISIBLE);
		mBaseWebsite.setVisibility(FormatUtil.isNullorEmpty(mWebsite) ? View.GONE : View.VISIBLE);

		boolean isNo = FormatUtil.isNullorEmpty(mPhone) && FormatUtil.isNullorEmpty(mEmail) && FormatUtil.isNullorEmpty(mWebsite);
		mTxtNoData.setVisibility(isNo ? View.VISIBLE : View.GONE);
	}

	private void callApi_getAppInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://host.example/api/v1/app/1");
		// The method is declared with the "_method" parameter. The decoder and both handlers are
		// registered before cancelAndExecute hands the client over.
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				// 저장된 번호만 보인다
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// The decoded body's "entity" object supplies all three contact values.
				JSONObject json = (JSONObject) bean.get("entity");

				String contact_phone = JSONUtil.getString(json, "contact_phone");
				// A blank contact_phone keeps the saved or event phone. E-mail and website are
				// always replaced, so empty server values hide those rows.
				if(!FormatUtil.isNullorEmpty(contact_phone)) {
					mPhone = contact_phone;
				}
				mEmail = JSONUtil.getString(json, "contact_email");
				mWebsite = JSONUtil.getString(json, "contact_website");

				setData();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
}
