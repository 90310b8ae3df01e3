/*
 * Shows one board notice. The launching intent supplies the notice as a JSON string, and init
 * fetches the full record by its id. Each successful fetch replaces mJsonBoard and redraws the
 * screen through setData: text fields, up to two photos, an attachment row and a list of links,
 * with taps routed by file suffix to a web view, the photo viewer or a system viewer. Edit opens
 * the writer for a result, and a returning RESULT_OK triggers a fresh fetch. Delete asks for
 * confirmation, calls the delete API and finishes with RESULT_OK.
 */
package com.calledor.dongast.atv.module.notice;

import android.content.DialogInterface;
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
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * init reads views found in findView and the id from the mJsonBoard set in getBundle, so both must
 * have run before init is called.
 */
public class AtvNoticeDetail extends AtvBase{
	
	private TextView	mTxtTitle		= null;
	private TextView	mTxtDate		= null;
	private TextView	mTxtReCount		= null;
	private TextView	mTxtContent		= null;
	
	/**
	 * Starts as the intent copy and is replaced wholesale by each fetched entity, so keys present
	 * only in the intent copy are gone after the first successful fetch.
	 */
	private JSONObject mJsonBoard		= null;
	
	private LinearLayout mBaseScroll		= null;
	
	private GImageView	mImgContent		= null;
	private GImageView	mImgContent2	= null;
	
	private LinearLayout llFileDownload			= null;
	private TextView tvFileDownload				= null;
	
	ImageButton btnEdit						= null;
	ImageButton btnDelete					= null;
	
	int user_level = -1;
	
	private String mDocumentID			= "";
	private int mType					= 0;
	private int mModuleID				= 0;
	
	/**
	 * True when module_id is 0 or absent; set once in getBundle and not recomputed from fetched
	 * data.
	 */
	boolean isEvent			= false;
	
	// 현재 추가된 링크 목록 뷰 (재조회 시 교체)
	private View mViewAddLinkBase		= null;
	
	@Override
	protected boolean getBundle() {
		
		// When the extra is null or empty this returns false without setting mJsonBoard, mType or
		// the ids; user_level is read in both cases.
		String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		user_level = SPUtil.getInstance().getUserLevel(getBaseContext());
		
		if(!FormatUtil.isNullorEmpty(jsonStr)){
			mJsonBoard = JSONUtil.createObject(jsonStr);
			mType = getIntent().getIntExtra("EXTRAS_TYPE", 0);
			LogUtil.i("mTalkInfo123: " + mJsonBoard);
			
			mDocumentID = JSONUtil.getString(mJsonBoard, "id","");
			// A missing module_id reads as 0 and so also marks the notice as an event.
			mModuleID = JSONUtil.getInteger(mJsonBoard, "module_id", 0);
			if(mModuleID == 0){
				isEvent = true;
			}
			return true;
		} else{
			return false;
		}
	}
	
	@Override
	protected void setView() {
		setView(R.layout.atv_board_info);
	}
	
	@Override
	protected void findView() {
		mTxtTitle		= (TextView) findViewById(R.id.txtTitle);
		mTxtDate		= (TextView) findViewById(R.id.txtDate);
		mTxtReCount		= (TextView) findViewById(R.id.txtReCount);
		mTxtContent		= (TextView) findViewById(R.id.txtContent);
		
		mBaseScroll		= (LinearLayout) findViewById(R.id.baseScroll);
		
		mImgContent		= (GImageView) findViewById(R.id.imgContent);
		mImgContent2		= (GImageView) findViewById(R.id.imgContent2);
		
		llFileDownload		= (LinearLayout) findViewById(R.id.llFileDownload);
		tvFileDownload		= (TextView) findViewById(R.id.tvFileDownload);
		// Set in code, so it overrides any text the layout gives this view.
		tvFileDownload.setText("자료다운로드");
		btnEdit				= (ImageButton) findViewById(R.id.btnEdit);
		btnDelete			= (ImageButton) findViewById(R.id.btnDelete);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// The views are filled only by the fetch handler, never straight from the intent JSON, so
		// the screen stays empty until the request succeeds; a failed request finishes the
		// activity.
		callApi_getNotice();
	}
	
	public void setData(){
		
		// Runs on every successful fetch, so the caller receives RESULT_OK once the detail has
		// loaded, even when nothing was edited.
		setResult(RESULT_OK);
		
		mTxtTitle.setText(JSONUtil.getString(mJsonBoard, "title"));
		mTxtDate.setText(FormatUtil.FormatDateConvertString(JSONUtil.getString(mJsonBoard, "created_at"), "yyyy-MM-dd"));
		// A missing view count becomes 0 and is passed through toPriceFormat before being
		// substituted into the view_count string.
		mTxtReCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat(JSONUtil.getInteger(mJsonBoard, "view", 0))));
		
		// VISIBLE is set explicitly in the other branch because setData runs again after an edit,
		// and a previously hidden body must reappear.
		if(JSONUtil.getString(mJsonBoard, "contents").length()<1){
			mTxtContent.setVisibility(View.GONE);
		}else{
			mTxtContent.setVisibility(View.VISIBLE);
			mTxtContent.setText(JSONUtil.getString(mJsonBoard, "contents"));
		}
		
		// 이벤트 글이면 조회수 숨김
		if(isEvent){
			mTxtReCount.setVisibility(View.GONE);
		}
		
		if(!FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonBoard, "photo_1", ""))){
			mImgContent.setVisibility(View.VISIBLE);
			mImgContent.setCallback(new GImageView.Callback() {
				
				@Override
				public void callback(int flag, Object tag, Bitmap bmp) {
					if(bmp != null){
						// The float cast keeps the aspect ratio from truncating. For an 800-wide,
						// 400-high bitmap and a first display value of 1080, 400f/800*1080 gives
						// 540, where integer division would give 0. The height is set before the
						// bitmap so the next layout uses it.
						mImgContent.getLayoutParams().height = (int) ((float)bmp.getHeight() / bmp.getWidth() * ImageUtil.getDisplaySize(getContext())[0]);
						mImgContent.setImageBitmap(bmp);
					}
				}
			});
            // photo_1 holds a path relative to the board host, and the click handler rebuilds the
            // same full URL.
            mImgContent.setImageURL("https://board.example" + JSONUtil.getString(mJsonBoard, "photo_1", ""), "");
			
			mImgContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The URL is rebuilt from mJsonBoard at tap time, so it follows the latest
					// fetch.
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add("https://board.example" + JSONUtil.getString(mJsonBoard, "photo_1", ""));
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", urlList);
					startActivity(intent);
				}
			});
		}else{
			mImgContent.setVisibility(View.GONE);
		}
		
		// Handled independently of photo_1, so either photo can appear alone.
		if(!FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonBoard, "photo_2", ""))){
			mImgContent2.setVisibility(View.VISIBLE);
			mImgContent2.setCallback(new GImageView.Callback() {
				
				@Override
				public void callback(int flag, Object tag, Bitmap bmp) {
					if(bmp != null){
						mImgContent2.getLayoutParams().height = (int) ((float)bmp.getHeight() / bmp.getWidth() * ImageUtil.getDisplaySize(getContext())[0]);
						mImgContent2.setImageBitmap(bmp);
					}
				}
			});
            mImgContent2.setImageURL("https://board.example" + JSONUtil.getString(mJsonBoard, "photo_2", ""), "");
			
			mImgContent2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add("https://board.example" + JSONUtil.getString(mJsonBoard, "photo_2", ""));
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", urlList);
					startActivity(intent);
				}
			});
		}else{
			mImgContent2.setVisibility(View.GONE);
		}

		String file_1 = JSONUtil.getString(mJsonBoard,"file_1","");
		// Only the row's visibility depends on file_1; the listener below is attached in both
		// cases, and a GONE row receives no taps.
		if("".equals(file_1)){
			llFileDownload.setVisibility(View.GONE);
		}else{
			llFileDownload.setVisibility(View.VISIBLE);
		}
		llFileDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read at tap time rather than reusing file_1, so the latest fetched value is
				// used.
				String link_url = JSONUtil.getString(mJsonBoard,"file_1","");
				int setting_download = 0;
				if (!"".equals(link_url)) {
					if (setting_download == 1) {

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
							startActivity(intent);
						} catch (Exception e) {
							Log.e("ACTION_VIEW 에러", e.toString());
						}

					} else if (setting_download == 0) {


						// These checks are case-sensitive and run in order. Any URL ending in x,
						// such as docx, xlsx or pptx, reaches the web view here before the later
						// checks. PDF matches only in all-lower or all-upper case.
						if (link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")) {
							Intent intent = new Intent(getContext(), AtvWebView.class);
							intent.putExtra("link_url", link_url);
							startActivity(intent);
						} else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")) {
							Intent intent = new Intent(getContext(), AtvWebView.class);
							intent.putExtra("link_url", link_url);
							startActivity(intent);
						} else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {
							ArrayList<String> urlList = new ArrayList<String>();
							if (!FormatUtil.isNullorEmpty(link_url)) {
								urlList.add(link_url);
							}

							if (urlList.size() > 0) {
								Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
								intent.putExtra("EXTRAS_DATA", urlList);
								AtvNoticeDetail.this.startActivity(intent);
							}
						}
						else {
							// Any other suffix goes to the system viewer. A failure to start it,
							// for example when no app can open the URI, is caught and only logged.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
								startActivity(intent);
							} catch (Exception e) {
								Log.e("ACTION_VIEW 에러", e.toString());
							}
						}
					}
				}
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The editor receives the module id and the whole current JSON. onActivityResult
				// does not check the 1004 request code.
				Intent intent = new Intent(v.getContext(), AtvNoticeWrite.class);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_JSON_STRING", mJsonBoard.toString());
				startActivityForResult(intent, 1004);
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				// The delete request is sent only when the dialog reports which equal to 1; any
				// other value closes the dialog without a request.
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						if(1==which){
							callApi_deleteDocumentList(JSONUtil.getString(mJsonBoard, "id", "", false));
						}
					}
				});
				alert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), 
						true, new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
			}
		});

		// 링크 추가
		addLinks(mBaseScroll, JSONUtil.getJSONArray(mJsonBoard, "links"));
	}

	/**
	 * Removes the block added by the previous call first, so repeated setData calls leave at most
	 * one link block. A null or empty array leaves none. The block is appended after the existing
	 * children of base.
	 */
	private void addLinks (ViewGroup base, JSONArray linkArray) {
		if (mViewAddLinkBase != null) {
			base.removeView(mViewAddLinkBase);
			mViewAddLinkBase = null;
		}
		if (linkArray != null && linkArray.length() > 0) {
			View viewAddLinkBase = InflateUtil.inflate(this, R.layout.item_add_base, null);
			// This one params object is reused for the block and for every row, each MATCH_PARENT
			// wide and WRAP_CONTENT high.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			base.addView(viewAddLinkBase, layoutParams);
			mViewAddLinkBase = viewAddLinkBase;

			for (int i = 0; i < linkArray.length(); i++) {
				final JSONObject json = JSONUtil.getJSONObject(linkArray, i);
				View viewAddLink = InflateUtil.inflate(this, R.layout.item_add_link, null);
				((LinearLayout) viewAddLinkBase).addView(viewAddLink, layoutParams);

				final LinearLayout baseRow = (LinearLayout) viewAddLink.findViewById(R.id.baseRow);
				final TextView txtHomePageTitle = (TextView) viewAddLink.findViewById(R.id.txtHomePageTitle);
				final TextView txtHomePage = (TextView) viewAddLink.findViewById(R.id.txtHomePage);

				// Only the link name is shown; the URL text is still set but stays hidden.
				txtHomePage.setVisibility(View.GONE);

				txtHomePageTitle.setText(JSONUtil.getString(json, "name", ""));
				String href = JSONUtil.getString(json, "href", "");
				if (!href.startsWith("http://") && !href.startsWith("https://")) {
					href = "http://" + href;
				}
				// Captured when the row is built, unlike the attachment handler, which reads at
				// tap time; a re-fetch rebuilds the rows instead.
				final String link_url = href;
				txtHomePage.setText(link_url);

				baseRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int setting_download  = 0;
						if (!"".equals(link_url)) {
							if (setting_download == 1) {

								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
									startActivity(intent);
								} catch (Exception e) {
									Log.e("ACTION_VIEW 에러", e.toString());
								}

							} else if (setting_download == 0) {


								// Same suffix dispatch as the attachment row, except that PDFs
								// open in AtvNormalWebView rather than AtvWebView.
								if (link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")) {
									Intent intent = new Intent(getContext(), AtvWebView.class);
									intent.putExtra("link_url", link_url);
									startActivity(intent);
								} else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")) {
									Intent intent = new Intent(getContext(), AtvNormalWebView.class);
									intent.putExtra("link_url", link_url);
									startActivity(intent);
								} else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {
									ArrayList<String> urlList = new ArrayList<String>();
									if (!FormatUtil.isNullorEmpty(link_url)) {
										urlList.add(link_url);
									}

									if (urlList.size() > 0) {
										Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
										intent.putExtra("EXTRAS_DATA", urlList);
										AtvNoticeDetail.this.startActivity(intent);
									}
								}

								else {
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(intent);
									} catch (Exception e) {
										Log.e("ACTION_VIEW 에러", e.toString());
									}
								}
							}
						}
					}
				});
			}
		}
	}

	// 상세조회
	private void callApi_getNotice(){
		// The notice id is read from the current mJsonBoard. The HTTP verb is sent as a _method
		// parameter rather than set on the client.
		GPClient client = new GPClient(this, 200);
		client.setUri("https://board.example/api/v1/notice/" + JSONUtil.getString(mJsonBoard, "id", ""));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		// Every branch ends in finish(), so the screen never stays open without data. Only 401 and
		// unlisted statuses show a toast; 400 and 500 are only logged.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");

				}
				else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));

				}
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// Without an entity, the old data and views stay as they are and nothing is
				// redrawn.
				JSONObject entity = (JSONObject) bean.get("entity");
				if(entity != null){
					mJsonBoard = (JSONObject) bean.get("entity");
					setData();
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	@Override
	protected void configureListener() {
		// Closing here sets no result of its own; any RESULT_OK already set by setData still
		// reaches the caller.
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 글 삭제
	private void callApi_deleteDocumentList(String id){
		 
		// The id comes from mJsonBoard at the moment the user confirms.
		GPClient client = new GPClient(this, 200);
		client.setUri("https://board.example/api/v1/notice/" + id);
		client.addParameter("_method", "DELETE");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		// Unlike the fetch, these failures leave the screen open. A 401 triggers a re-fetch, which
		// finishes the activity if that request fails as well.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					callApi_getNotice();
				}
				else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}

			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// Success sets RESULT_OK and closes without reading the response body.
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, whatever the requestCode, marks this screen's result OK and re-fetches,
		// so edits from AtvNoticeWrite are redrawn and the link block is rebuilt through addLinks.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			callApi_getNotice();
		}
	}
}
