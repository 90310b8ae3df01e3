/*
 * Fetches two privacy-policy sections from the server and shows each one as a title plus an
 * HTML-rendered body. init sets up the top bar and starts the request. The success handler reads
 * the response's entity object and fills the four TextViews. A failed request only shows a short
 * toast, so the texts stay as the layout defines them. The back arrow in the top bar closes the
 * screen.
 */
package com.calledor.dongast.atv.module;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.JSONUtil;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvAgreeAll extends AtvBase {

	private TextView
			tvmain1 = null,
			tvdetail1 = null,
			tvmain2 = null,
			tvdetail2 = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_agree_all);
	}

	@Override
	protected void findView() {
		tvmain1 = (TextView) findViewById(R.id.tvmain1);
		tvdetail1 = (TextView) findViewById(R.id.tvdetail1);
		tvmain2 = (TextView) findViewById(R.id.tvmain2);
		tvdetail2 = (TextView) findViewById(R.id.tvdetail2);
	}
	
	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		int back_button_bg_yn = 0;
		if (back_button_bg_yn == 0) {
			mBtnTopLeftImg.setBackground(null);
		}

		mTxtTopTitle.setText("개인정보동의방침");

		callApi_getAppInfo();
	}

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					finish();
			}
		});

	}



	/**
	 * Builds a GET request, with the method sent as the _method parameter, and asks for the reply
	 * to be decoded as JSON. The failure and success handlers are registered before the request is
	 * handed to the shared executor.
	 */
	private void callApi_getAppInfo() {

		GPClient client = new GPClient(this);
		client.setUri("https://service-host.example/api/v1/app/1");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			public void failedExecute(GBean bean) {
				Toast.makeText(getContext(), "잠시후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			}
		});
		client.addHandler(new IHttpHandler() {
			public GBean handle(GBean response) {
				// The entity object carries privacy_1_* and privacy_2_* keys. Each title goes to a
				// heading view and each content string goes to the matching detail view.
				JSONObject entity = (JSONObject)response.get("entity");

				String privacy_1_title = JSONUtil.getString(entity, "privacy_1_title");
				String privacy_2_title = JSONUtil.getString(entity, "privacy_2_title");

				String privacy_1_content = JSONUtil.getString(entity, "privacy_1_content");
				String privacy_2_content = JSONUtil.getString(entity, "privacy_2_content");

				tvmain1.setText(privacy_1_title);
				tvmain2.setText(privacy_2_title);

				// Line breaks are converted to <br/> first because Html.fromHtml collapses raw
				// newlines into spaces.
				tvdetail1.setText(new SpannableString(Html.fromHtml(toHtml(privacy_1_content))));

				tvdetail2.setText(new SpannableString(Html.fromHtml(toHtml(privacy_2_content))));

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);

	}


	// Replaces line breaks with <br/> so they survive Html.fromHtml
	private String toHtml(String str){
		SpannableStringBuilder ssBuilder;
		ssBuilder = new SpannableStringBuilder(str);

		int i = 0;
		// The loop runs from the end of the string so that each one-to-five-character replacement
		// never shifts the positions still to be checked. For example, "a\nb" becomes "a<br/>b".
		for(i=ssBuilder.length()-1;i>=0;i--) {
			if (ssBuilder.charAt(i) == '\n') {
				ssBuilder.replace(i,i+1,"<br/>");
			}
		}

		return ssBuilder.toString();
	}

}
