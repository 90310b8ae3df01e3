/*
 * Shows the detail page of one event. Event and module ids and JSON come from the launching
 * Intent, and the event JSON falls back to the local database when the Intent has none. init
 * starts two independent HTTP requests. The module response replaces mJsonEvent with the server's
 * event and binds it to the header image, title, dates, place, phone and content images. The link
 * response inflates one clickable row per link. The click handlers read the shared addr and
 * mJsonEvent fields, so they act on whatever the last binding stored.
 */
package com.calledor.dongast.atv.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.module.map.AtvMap;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

/**
 * 행사 > 상세 정보 페이지
 */
public class AtvModuleEventInfo extends AtvBase {

	//View
	private GImageView						mImgModule 		= null;
	private TextView						mTxtTitle 		= null;
	private TextView						mTxtDate 		= null;
	private TextView						mTxtPlace		= null;
	private LinearLayout					mBasePlace		= null;
	private LinearLayout					mBaseTel		= null;
	private LinearLayout					mBaseLink		= null;
	private TextView						mTxtMap			= null;
	private TextView						mTxtTelNumber	= null;
	private TextView						mTxtEventContent	= null;
	private ResizableImageView                ivEventContent = null;
	private ResizableImageView                ivEventContent2 = null;
	//Data
	
	private int							mEventID			= 0;
	private int							mModuleID_Info			= 0;
	private int							mModuleID_Map			= 0;
	private JSONObject					mJsonEvent			= null;
	private JSONObject					mJsonModule			= null;
	private String						eventfaq			= "";
	String								addr				= "";
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	//DB
	private DBHelper					mDbHelper			= null;

	/**
	 * Creates one DBHelper on first use and returns the same instance on later calls.
	 */
	private DBHelper getDBHelper() {
		if(mDbHelper == null)
			mDbHelper = new DBHelper(this);
		return mDbHelper;
	}

	@Override
	protected boolean getBundle() {
		// Int extras that are missing default to 0. The check below rejects 0 for the event and
		// info module ids, but the map module id is never checked.
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID_Info = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		String jsonStr = getIntent().getStringExtra("EXTRAS_DATA");
		// Event JSON passed in the Intent wins. Only when EXTRAS_DATA is null or empty is the
		// first database row for mEventID used. If that path throws JSONException, the exception
		// is printed and mJsonEvent keeps its previous value.
		if(jsonStr != null && jsonStr.length()>0) {
			mJsonEvent = JSONUtil.createObject(jsonStr);
		} else {
			try {
				mJsonEvent = JSONUtil.createObject(
						getDBHelper().getEventInfo(mEventID).get(0)
								.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		eventfaq = getIntent().getStringExtra("EXTRAS_DATA_eventfaq");

		// Returns false when either id is below 1, for example when the extra was absent and
		// defaulted to 0.
		if (mEventID < 1 || mModuleID_Info < 1)
			return false;
		
		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID_Info);

		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_event_info);
	}

	@Override
	protected void findView() {
		mImgModule			= (GImageView) findViewById(R.id.imgModule);
		mTxtTitle 			= (TextView) findViewById(R.id.txtTitle);
		mTxtDate 			= (TextView) findViewById(R.id.txtDate);
		mTxtPlace			= (TextView) findViewById(R.id.txtPlace);
		mBasePlace			= (LinearLayout) findViewById(R.id.basePlace);
		mBaseTel			= (LinearLayout) findViewById(R.id.baseTel);
		mBaseLink			= (LinearLayout) findViewById(R.id.baseLink);
		
		mTxtTelNumber		= (TextView) findViewById(R.id.txtTelNumber);
		mTxtMap				= (TextView) findViewById(R.id.txtMap);
		ivEventContent = (ResizableImageView) findViewById(R.id.ivEventContent);
		ivEventContent2 = (ResizableImageView) findViewById(R.id.ivEventContent2);
		mTxtEventContent	= (TextView) findViewById(R.id.txtEventContent);
		imageLoader = ImageLoader.getInstance();
		// Options shared by both content images: the view is cleared before each load, images are
		// cached on disk and in memory and decoded at exact size, and RGB_565 uses 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(
						ImageScaleType.EXACTLY)
				.bitmapConfig(
						Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	protected void init() {
		// Called before the height calculation below, which reads mDeviceSize[0].
		getDisplaySize();

		JSONUtil.getString(mJsonEvent,  "name");
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		int back_button_bg_yn = 0;
		if (back_button_bg_yn == 0)
			mBtnTopLeftImg.setBackground(null);

		// 480:270 비율로 상단 이미지 높이 지정
		mImgModule.getLayoutParams().height = (int) (((double) mDeviceSize[0] / 480.0) * 270.0);
		
		// Both requests run independently. Views are filled only in the module response, so until
		// it arrives they show their layout defaults.
		callApi_getModuleInfo();
		callApi_viewLink();
	}

	/**
	 * Fills the views from mJsonEvent. It is called from the module request's result handler right
	 * after mJsonEvent is replaced with the server's event.
	 */
	private void initDataBinding() {
		String photo_1_thumb = JSONUtil.getString(mJsonEvent,  "photo_1");
		LogUtil.i("eventInfophoto_1_thumb:"+photo_1_thumb);
		if(FormatUtil.isNullorEmpty(photo_1_thumb)) {
			mImgModule.setImageResource(R.drawable.img_module_no);
		}
		else {
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The photo path is appended to the API host for the URL, and the raw path is also
			// passed as the second argument.
			mImgModule.setImageURL("https://event-api.example"+photo_1_thumb, photo_1_thumb);
		}

		String begin_at = JSONUtil.getString(mJsonEvent,  "begin_at", "", false);
		String end_at = JSONUtil.getString(mJsonEvent,  "end_at", "", false);
		// Removes every occurrence of begin_at's first five characters from end_at, so a shared
		// prefix is shown once: begin_at "ABCDE-1" and end_at "ABCDE-2" display as "ABCDE-1 ~ -2".
		// begin_at needs at least five characters for this substring.
		end_at = end_at.replace(begin_at.substring(0,5),"");
		mTxtDate.setText(begin_at+" ~ "+end_at);

		mTxtTitle.setText(JSONUtil.getString(mJsonEvent,  "name", ""));
		mTxtPlace.setText(JSONUtil.getString(mJsonEvent,  "location", ""));
		mTxtEventContent.setText(JSONUtil.getString(mJsonEvent,  "desc", ""));

		addr = JSONUtil.getString(mJsonEvent,  "address", "");

		// The same startsWith("http") test picks both this label and the click target of
		// mBasePlace in configureListener.
		if (addr.startsWith("http")) {
			mTxtMap.setText(LangUtil.getStringFromRes(getContext(), R.string.linksium));
		} else {
			mTxtMap.setText(LangUtil.getStringFromRes(getContext(), R.string.location));
		}
		
		JSONUtil.getString(mJsonEvent,  "agency_name", "");
		String agencyTel = JSONUtil.getString(mJsonEvent,  "phone", "");
		// The tel row is made visible only for a phone value of two or more characters. Otherwise
		// it keeps the visibility set in the layout.
		if(agencyTel.length()>1){
			mBaseTel.setVisibility(View.VISIBLE);
		}

		mTxtTopTitle.setText( JSONUtil.getString(mJsonModule,  "name", "") );

		// When the photo_4 path is empty the view is hidden. Otherwise it is shown and loaded, and
		// a failed load hides it again so a broken image leaves no blank space.
		String photo_4_thumb = JSONUtil.getString(mJsonEvent,  "photo_4");
		if(FormatUtil.isNullorEmpty(photo_4_thumb)) {
			ivEventContent.setVisibility(View.GONE);
		}
		else {
			ivEventContent.setVisibility(View.VISIBLE);
			String photo4_url ="https://event-api.example"+photo_4_thumb;
			LogUtil.i("photo4_url "+photo4_url);

			imageLoader.displayImage(photo4_url,ivEventContent, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Log.i("이미지로딩결과 message", message);
					ivEventContent.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});


		}

		// Same handling as photo_4, applied to the second content image view.
		String photo_5_thumb = JSONUtil.getString(mJsonEvent,  "photo_5");
		if(FormatUtil.isNullorEmpty(photo_5_thumb)) {
			ivEventContent2.setVisibility(View.GONE);
		}
		else {
			ivEventContent2.setVisibility(View.VISIBLE);
			String photo5_url ="https://event-api.example"+photo_5_thumb;
			LogUtil.i("photo5_url "+photo5_url);
			imageLoader.displayImage(photo5_url,ivEventContent2, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Log.i("이미지로딩결과 message", message);
					ivEventContent2.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});
		}
	}

	@Override
	protected void configureListener() {

		initTopButtonConfigureListener();

		mBasePlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// addr 이 http 링크면 웹뷰로 열고, 아니면 지도

				Log.i("mJsonEvent", mJsonEvent.toString());
				// addr is set by initDataBinding. Before the module response arrives it is the
				// empty string, so a click then takes the map branch.
				if (addr.startsWith("http")) {
					Intent intent = new Intent(v.getContext(), AtvWebViewCust.class);
					intent.putExtra("linkaddr", addr);
					intent.putExtra("EXTRAS_TITLE", "링크지움 접속");
					startActivity(intent);
				} else {
					// The map screen gets the event id, the map module id from the launching
					// Intent and the current event JSON.
					Intent intent = new Intent(v.getContext(), AtvMap.class);
					intent.putExtra("EXTRAS_EVENT_ID", mEventID);
					intent.putExtra("EXTRAS_MODULE_ID_MAP", mModuleID_Map);
					intent.putExtra("EXTRAS_JSON_STRING", mJsonEvent.toString());
					startActivity(intent);
				}
			}
		});

		mBaseTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When FAQ JSON was passed in, the tel row opens the notice screen with the FAQ's
				// "id" as module id instead of dialing.
				if (eventfaq != null && eventfaq.length() > 0) {
					JSONObject event_faq = JSONUtil.createObject(eventfaq);
					Intent intent = new Intent(getContext(), AtvNotice.class);
					intent.putExtra("EXTRAS_EVENT_ID", mEventID);
					intent.putExtra("EXTRAS_MODULE_ID", JSONUtil.getInteger(event_faq, "id"));
					intent.putExtra("EXTRAS_JSON_STRING", eventfaq);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// replaceAll("\\D", "") strips every non-digit, so "(02) 123-4567" becomes
					// "021234567" before it is put into the tel: URI.
					intent.setData(Uri.parse("tel:"+ JSONUtil.getString(mJsonEvent,  "phone", "").replaceAll("\\D", "")));
					startActivity( intent );
				}
			}
		});
	}

	/**
	 * Inflates one container into base and one row per array entry inside that container. Nothing
	 * is added for a null or empty array. The same layoutParams instance serves the container and
	 * every row.
	 */
	private void addLinks(ViewGroup base, JSONArray linkArray) {
		if (linkArray != null && linkArray.length() > 0) {
			View viewAddLinkBase = InflateUtil.inflate(this, R.layout.item_add_base, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			base.addView(viewAddLinkBase, layoutParams);

			for (int i = 0; i < linkArray.length(); i++) {
				JSONObject json = JSONUtil.getJSONObject(linkArray, i);
				View viewAddLink = InflateUtil.inflate(this, R.layout.item_add_link, null);
				((LinearLayout) viewAddLinkBase).addView(viewAddLink, layoutParams);

				LinearLayout baseRow = (LinearLayout) viewAddLink.findViewById(R.id.baseRow);
				TextView txtHomePageTitle = (TextView) viewAddLink.findViewById(R.id.txtHomePageTitle);
				TextView txtHomePage = (TextView) viewAddLink.findViewById(R.id.txtHomePage);

				txtHomePageTitle.setText(JSONUtil.getString(json, "name", ""));

				String href = JSONUtil.getString(json, "href", "");
				txtHomePage.setText(href);
				if (!href.startsWith("http://") && !href.startsWith("https://")) {
					href = "http://" + href;
				}
				final String link_url = href;

				baseRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Any exception from startActivity, such as no app handling the URL, is
						// caught and ignored, so the tap simply does nothing.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(link_url)));
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	

	
	/********************************************************************************
	 * Network
	 ********************************************************************************/
	
	/**
	 * 모듈 조회
	 */
	private void callApi_getModuleInfo() {
		
		GPClient client = new GPClient(this);
		// The info module id is formatted into the path, so id 12 gives a URI ending
		// "/api/v1/module/12".
		client.setUri("https://event-api.example" + String.format("/api/v1/module/%s", mModuleID_Info));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		// On failure, 401 shows a toast, 400 and 500 only log, and any other status shows the
		// generic system alert. Every case then finishes the activity, because the page cannot
		// bind without the module.
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean result) {
				LogUtil.d("failedExecute bean : " + result.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + result.getHttpStatus());
				if (result.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (result.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (result.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				
				finish();
			}
		});
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean gbean, Object result, int resultcode, String message, JSONObject jsondata) {

				// Reads result.module.event and stores it through SPUtil as the selected event. It
				// then replaces the event JSON that came from the Intent or the database before
				// binding.
				JSONObject module = JSONUtil.getJSONObject((JSONObject)result, "module");
				JSONObject jsonEvent = JSONUtil.getJSONObject(module, "event");
				SPUtil.getInstance().setSelectedEventInfo(getContext(), jsonEvent);
				mJsonEvent = jsonEvent;
				

				initDataBinding();
				
				return null;
			}
		});
		
		GExecutor.getInstance().execute(client);
	}

	/**
	 * 모듈의 링크 목록 조회
	 */
	private void callApi_viewLink() {

		GPClient client = new GPClient(this, 200);
		client.setUri("https://event-api.example/api/v1/link");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID_Info);
		client.addProgress();
		// This handler casts its result to JSONArray, while the module request, built with decoder
		// argument 1, casts its result to JSONObject.
		client.setDecoder(new GJSONDecoder(2));
		// Same status handling as the module request, but without finish, so a failed link list
		// leaves the page open with no link rows.
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean result) {
				LogUtil.d("failedExecute bean : " + result.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + result.getHttpStatus());
				if (result.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (result.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (result.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean gbean, Object result, int resultcode, String message, JSONObject jsondata) {

				// Link rows are added under mBaseLink each time this handler runs.
				addLinks(mBaseLink, (JSONArray)result);

				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}
	
	
}
