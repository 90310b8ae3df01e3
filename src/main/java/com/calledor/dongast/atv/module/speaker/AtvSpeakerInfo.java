/*
 * The only mutable state is mIsStarred. It starts from the passed row's bookmark field, and the
 * star click requests the opposite value. Only a successful response changes it and the icon, so a
 * failed call leaves both as they were. getBundle must parse the row before init fills the texts,
 * photo, star and links from it. Each link row picks a viewer from the ending of its address.
 */
package com.calledor.dongast.atv.module.speaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.AtvWebView;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * One speaker's profile, built from the row AtvSpeaker passes (no load): photo, name,
 * institution, position, greeting, introduction, desc and the material links. The star marks or
 * unmarks the speaker (GET /api/v1/user/{id}/markSpeaker | unmarkSpeaker).
 */
public class AtvSpeakerInfo extends AtvBase {

	private JSONObject mJsonSpeaker = null;
	private int mEventID = 0;
	private int mModuleID = 0;
	private int mType = -1;
	/**
	 * Title override; when the extra is missing or empty, init uses the localized speaker label.
	 */
	private String mModuleName = "";
	private boolean mIsStarred = false;

	private GImageView mImgProfile = null;
	private TextView mTxtName = null;
	private TextView mTxtCompany = null;
	private TextView mTxtPosition = null;
	private ImageButton mBtnStarred = null;
	private TextView mTxtGreeting = null;
	private TextView mTxtIntroduction = null;
	private TextView mTxtDesc = null;
	private LinearLayout mBaseLink = null;

	@Override
	protected boolean getBundle() {
		String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mType = getIntent().getIntExtra("EXTRAS_TYPE", -1);
		mModuleName = getIntent().getStringExtra("EXTRAS_MODULE_IDname");

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		LogUtil.d("mType : " + mType);

		// A missing or empty JSON string makes getBundle fail; the ids default to 0 and are not
		// checked.
		if(FormatUtil.isNullorEmpty(jsonStr)) return false;
		mJsonSpeaker = JSONUtil.createObject(jsonStr);
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_speaker_info);
	}

	@Override
	protected void findView() {
		mImgProfile = (GImageView) findViewById(R.id.imgProfile);
		mTxtName = (TextView) findViewById(R.id.txtName);
		mTxtCompany = (TextView) findViewById(R.id.txtCompany);
		mTxtPosition = (TextView) findViewById(R.id.txtPosition);
		mBtnStarred = (ImageButton) findViewById(R.id.btnStarred);
		mTxtGreeting = (TextView) findViewById(R.id.txtGreeting);
		mTxtIntroduction = (TextView) findViewById(R.id.txtIntroduction);
		mTxtDesc = (TextView) findViewById(R.id.txtDesc);
		mBaseLink = (LinearLayout) findViewById(R.id.baseLink);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// 일정에서 올 때는 모듈 이름이 "" 이다
		if(FormatUtil.isNullorEmpty(mModuleName)) {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.speaker));
		} else {
			mTxtTopTitle.setText(mModuleName);
		}

		mTxtName.setText(JSONUtil.getString(mJsonSpeaker, "name", ""));
		mTxtCompany.setText(JSONUtil.getString(mJsonSpeaker, "institution", ""));
		mTxtPosition.setText(JSONUtil.getString(mJsonSpeaker, "position", ""));
		// Greeting and introduction go through the language choice; setText hides each view whose
		// text is empty.
		setText(mTxtGreeting, getLangString("greeting"));
		setText(mTxtIntroduction, getLangString("introduction"));
		setText(mTxtDesc, JSONUtil.getString(mJsonSpeaker, "desc", ""));

		String photo = JSONUtil.getString(mJsonSpeaker, "photo_1", "");
		// Uses the thumbnail when the full photo is empty. If both are empty, setImageView keeps
		// the launcher icon.
		if(FormatUtil.isNullorEmpty(photo)) {
			photo = JSONUtil.getString(mJsonSpeaker, "photo_1_thumb", "");
		}
		setImageView(mImgProfile, photo);

		// Only mIsStarred follows later toggles; mJsonSpeaker keeps the original bookmark value.
		mIsStarred = JSONUtil.getBoolean(mJsonSpeaker, "bookmark");
		setStar();

		addLinks(mBaseLink, JSONUtil.getJSONArray(mJsonSpeaker, "links"));
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnStarred.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the current state; the icon does not change until the
				// server answers with success.
				callApi_setStarred(JSONUtil.getInteger(mJsonSpeaker, "id"), !mIsStarred);
			}
		});
	}

	/**
	 * The "_en" field in English mode when it has text, else the plain one.
	 */
	private String getLangString(String key) {
		// For example, an empty greeting_en falls back to greeting.
		if(mLanguageType == 2) {
			String en = JSONUtil.getString(mJsonSpeaker, key + "_en", "");
			if(!FormatUtil.isNullorEmpty(en)) return en;
		}
		return JSONUtil.getString(mJsonSpeaker, key, "");
	}

	private void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(FormatUtil.isNullorEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private void setStar() {
		if(mIsStarred) {
			mBtnStarred.setBackgroundResource(R.drawable.fav_star_select);
		} else {
			mBtnStarred.setBackgroundResource(R.drawable.fav_star_deselect);
		}
	}

	private void setImageView(final GImageView imageView, String url) {
		// The old callback is dropped and a placeholder is shown first, so an earlier load cannot
		// replace the image. The new callback removes itself on its first delivery, and a null
		// bitmap keeps the placeholder.
		imageView.setCallback(null);
		imageView.setImageResource(R.drawable.ic_launcher);

		if(!FormatUtil.isNullorEmpty(url)) {
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int flag, Object tag, Bitmap bmp) {
					imageView.setCallback(null);
					if(bmp != null) {
						imageView.setImageBitmap(bmp);
						imageView.setTag(tag);
					}
				}
			});
			// The server gives a relative path, which is joined to the API host; the cache entry
			// is named after the file name of that path.
			imageView.setImageURLCache("https://speaker-api.example" + url, FileUtil.getFileName(url));
		}
	}

	private void addLinks(final ViewGroup base, final JSONArray linkArray) {
		// A null or empty array adds nothing, not even the container.
		if(linkArray == null || linkArray.length() < 1) return;

		// One inflated container holds every link row, and the same layout params object is reused
		// for the container and each row.
		final View viewAddLinkBase = InflateUtil.inflate(getContext(), R.layout.item_add_base, null);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		base.addView(viewAddLinkBase, layoutParams);

		for(int i = 0; i < linkArray.length(); i++) {
			final JSONObject json = JSONUtil.getJSONObject(linkArray, i);

			final View viewAddLink = InflateUtil.inflate(getContext(), R.layout.item_add_link, null);
			((LinearLayout) viewAddLinkBase).addView(viewAddLink, layoutParams);

			LinearLayout baseRow = (LinearLayout) viewAddLink.findViewById(R.id.baseRow);
			TextView txtHomePageTitle = (TextView) viewAddLink.findViewById(R.id.txtHomePageTitle);
			TextView txtHomePage = (TextView) viewAddLink.findViewById(R.id.txtHomePage);

			String name = JSONUtil.getString(json, "name", "");
			if(FormatUtil.isNullorEmpty(name)) name = LangUtil.getStringFromRes(getContext(), R.string.material);
			txtHomePageTitle.setText(name);
			// Only the title is shown; the address line is hidden.
			txtHomePage.setVisibility(View.GONE);

			String href = JSONUtil.getString(json, "href", "");
			if(!href.startsWith("http://") && !href.startsWith("https://")) {
				href = "http://" + href;
			}
			final String link_url = href;

			baseRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(v, link_url);
				}
			});
		}
	}

	/**
	 * As AtvSpeaker's rows: documents and pdf in AtvWebView, jpg/png in AtvShowPhoto, anything
	 * else in an outside app.
	 */
	private void openLink(View v, String link_url) {
		// Matches case-sensitive endings with no dot required. For example, ".docx" and ".xlsx"
		// match through "x", and both ".pdf" and ".PDF" match. ".JPG" falls through to an outside
		// app.
		if(link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")
				|| link_url.endsWith("PDF") || link_url.endsWith("pdf")) {
			Intent intent = new Intent(getContext(), AtvWebView.class);
			intent.putExtra("link_url", link_url);
			startActivity(intent);
		} else if(link_url.endsWith("jpg") || link_url.endsWith("png")) {
			ArrayList<String> urlList = new ArrayList<String>();
			urlList.add(link_url);

			Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
			intent.putExtra("EXTRAS_DATA", urlList);
			startActivity(intent);
		} else {
			// When no app can open the address, the exception is logged and nothing else happens.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url)));
			} catch (Exception e) {
				Log.e("ACTION_VIEW 에러", e.toString());
			}
		}
	}

	private void callApi_setStarred(int speakerId, final boolean mark) {
		GPClient client = new GPClient(this);
		if(mark) {
			// The speaker id is formatted into the path, and mark chooses between the mark and
			// unmark endpoints.
			client.setUri("https://speaker-api.example" + String.format("/api/v1/user/%s/markSpeaker", speakerId));
		} else {
			client.setUri("https://speaker-api.example" + String.format("/api/v1/user/%s/unmarkSpeaker", speakerId));
		}
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// On failure the state and the icon stay unchanged; only a system error toast is
				// shown.
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// Success stores the requested value without reading the response body.
				mIsStarred = mark;
				setStar();
				Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(),
						mark ? R.string.speakerinfo_bookmark_on : R.string.speakerinfo_bookmark_off));
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
}
