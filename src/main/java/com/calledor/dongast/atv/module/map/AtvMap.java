/*
 * Shows an event's venue. getBundle takes the search text from "address", or from "location" when
 * there is no address, and succeeds only if that text is non-empty. init sets the place label and
 * loads a map search for that text into the WebView. It shows the sketch button only for a
 * positive map module id. The same mAddress feeds both the embedded search and the geo: intent.
 * Back steps through the WebView's history before leaving.
 */
package com.calledor.dongast.atv.module.map;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The event venue, from the event JSON AtvModuleEventInfo passes: place name and address above
 * a map search for the address. A tap on the address hands it to a map app (geo:). When the
 * event has a map module (EXTRAS_MODULE_ID_MAP > 0) the top-right button opens AtvSketchMap.
 */
public class AtvMap extends AtvBase {

	private int mEventID = 0;
	private int mModuleID_Map = 0;
	private JSONObject mJsonEvent = null;
	/**
	 * Search text shared by the WebView URL and the geo: intent; set only in getBundle.
	 */
	private String mAddress = "";

	private TextView mTxtPlaceName = null;
	private TextView mTxtAddress = null;
	private WebView mWebView = null;

	@Override
	protected boolean getBundle() {
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
		mJsonEvent = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		mAddress = JSONUtil.getString(mJsonEvent, "address", "");
		// 주소가 없으면 장소명으로 찾는다
		if(FormatUtil.isNullorEmpty(mAddress)) mAddress = JSONUtil.getString(mJsonEvent, "location", "");

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID_Map : " + mModuleID_Map);
		// True only when address or location is non-empty.
		return !FormatUtil.isNullorEmpty(mAddress);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_map);
	}

	@Override
	protected void findView() {
		mTxtPlaceName = (TextView) findViewById(R.id.txtPlaceName);
		mTxtAddress = (TextView) findViewById(R.id.txtAddress);
		mWebView = (WebView) findViewById(R.id.wvMain);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.map_title));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// The sketch button is shown only when the caller passed a map module id above 0.
		if(mModuleID_Map > 0) {
			mBtnTopRightTxt2.setVisibility(View.VISIBLE);
			mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
			mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(), R.string.map_sketch));
		}

		String place = JSONUtil.getString(mJsonEvent, "location", "");
		// When location is empty the event name is used: location "" with name "Expo" gives
		// "Expo".
		if(FormatUtil.isNullorEmpty(place)) place = JSONUtil.getString(mJsonEvent, "name", "");
		mTxtPlaceName.setText(place);
		mTxtAddress.setText(mAddress);

		WebSettings settings = mWebView.getSettings();
		// JavaScript and DOM storage are on for the map page. Setting a plain WebViewClient keeps
		// link navigation inside this WebView instead of handing it to a browser.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());

		// 주소로 지도 검색
		try {
			// URLEncoder form-encodes, so "Main Hall 2" becomes "Main+Hall+2". UTF-8 is always
			// supported, and the catch only logs.
			mWebView.loadUrl("https://maps.google.com/maps?q=" + URLEncoder.encode(mAddress, "UTF-8"));
		} catch (Exception e) {
			Log.e("지도 주소 인코딩 에러", e.toString());
		}
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTxtAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// geo:0,0 with a q parameter asks a map app to search by text rather than
					// coordinates; Uri.encode turns spaces into %20. If no app can handle it, the
					// exception is only logged.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(mAddress)));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("ACTION_VIEW 에러", e.toString());
				}
			}
		});

		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvSketchMap.class);
				// Passes the whole event JSON, the event id and the map module id to the sketch
				// screen.
				intent.putExtra("EXTRAS_DATA", mJsonEvent.toString());
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID_Map);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first moves through the WebView's page history and leaves the screen only when
		// there is none left.
		if(mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
