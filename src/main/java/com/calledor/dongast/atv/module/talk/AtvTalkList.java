/*
 * Shows a module's board posts as a scrolling list, loads them from the remote document API,
 * filters them by the viewer's user level and a "my posts" toggle, then sorts them newest first.
 * getBundle reads the module and component extras plus the stored user id and level, and init sets
 * up the header and no-data text before calling callApi_getModuleInfo. That call shows or hides
 * the bottom write bar and then triggers callApi_getDocumentList, whose handler filters the entity
 * array and passes it to addSortList to refill mList and switch the no-data panel. makeView binds
 * each row and wires the edit, delete and detail actions. Any screen launched for result that
 * returns RESULT_OK causes a reload.
 */
package com.calledor.dongast.atv.module.talk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvTalkList extends AtvBase implements GListView.IMakeView{

	private GListView mList = null;
	private View mBtnWrite = null;
	private View mBtnMyView = null;
	
	
	
	/**
	 * Stays 0 when the extra is missing, which makes getBundle return false.
	 */
	private int mModuleID = 0;
	/**
	 * Falls back to -100 when the stored user info has no id; post authors fall back to -1, so a
	 * missing id on both sides never counts as ownership.
	 */
	private int mMyUserId = -1;
	private String mTitle = "";
	private String mComponentType = "";
	private int mComponentId =0;
	private RelativeLayout baseReply =null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	private TextView mTxtWrite = null;
	private TextView mTxtMyread = null;
	/**
	 * Row image height in pixels, computed once in init so every row uses the same height.
	 */
	private int mImgContentHeight = 0;
	private LinearLayout mlltop = null;
	/**
	 * 1 while the whole list is shown and 0 after the toggle selects the user's own posts; the
	 * filter in callApi_getDocumentList reads it together with the flag argument.
	 */
	private int myboard =1;

	/**
	 * Holds the last unfiltered entity array from the document list response.
	 */
	private JSONArray mTalkArray = null;
	/**
	 * Level read from SPUtil once in getBundle; the thresholds 25 and 40 decide the list filter,
	 * the row buttons and the reload argument.
	 */
	private int user_level = -1;
	private Boolean YN= false;
	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		mTitle = getIntent().getStringExtra("EXTRAS_TITLE");
		user_level = SPUtil.getInstance().getUserLevel(getContext());
		LogUtil.e("mComponentId : "+mComponentId);

		LogUtil.e("mComponentType123 : "+mComponentType);

		// Stored user info is parsed here, before any request, because makeView and the filters
		// compare post authors against this id.
		mMyUserId = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(AtvTalkList.this), "id", -100);

		// Null extras become empty strings so the later equals and equalsIgnoreCase calls on
		// mTitle and mComponentType work.
		if(mTitle == null)
			mTitle = "";
		if(mComponentType == null)
			mComponentType = "";

		// Only the module id is required; a missing component id stays 0 and routes the list
		// filter to the no-component branch.
		return ((mModuleID > 0));
	}
	
	@Override
	protected void setView() {
		setView(R.layout.atv_talk_list);
	}
	
	@Override
	protected void findView() {
		
		mList = (GListView) findViewById(R.id.list);

		mBaseBottom = (LinearLayout) findViewById(R.id.baseBottom);

		mBtnWrite = findViewById(R.id.btnWrite);
		mBtnMyView = findViewById(R.id.btnMyView);

		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);

		mTxtWrite = (TextView) findViewById(R.id.txtWrite);
		mTxtMyread = (TextView) findViewById(R.id.txtMyread);

		mlltop = (LinearLayout) findViewById(R.id.lltop);
		baseReply = (RelativeLayout) findViewById(R.id.baseReply);
	}
	
	@Override
	protected void init() {
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopRightImg3.setVisibility(View.GONE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_refresh);

		int back_button_bg_yn = 0;
		if(back_button_bg_yn == 0) {
			mBtnTopLeftImg.setBackground(null);
			mBtnTopRightImg3.setBackground(null);
		}
		LogUtil.e("mComponentType12345 : "+mComponentType);
		mTxtTopTitle.setText(mTitle);

		mTxtWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.booth_new_write));
		mTxtMyread.setText(LangUtil.getStringFromRes(getContext(), R.string.myread));

		// The intent title picks the empty-list message; any title other than the two matched ones
		// gets the network talk text.
		if(mTitle.equalsIgnoreCase("Chatting"))
			mTxtNoData.setText(LangUtil.getStringFromRes(AtvTalkList.this, R.string.nodata_booth_talk));
		else if(mTitle.equalsIgnoreCase("Session Talk"))
			mTxtNoData.setText(LangUtil.getStringFromRes(AtvTalkList.this, R.string.nodata_session_talk));
		else
			mTxtNoData.setText(LangUtil.getStringFromRes(AtvTalkList.this, R.string.nodata_network_talk));


		// 0.5625 is 9/16 of the first display dimension, truncated by the int cast; for example,
		// 1080 gives 607.5 and is stored as 607.
		mImgContentHeight = (int)(ImageUtil.getDisplaySize(AtvTalkList.this)[0] * 0.5625);
		mList.setViewMaker(R.layout.row_talk, this);

		// The document list is not requested directly here; callApi_getModuleInfo starts it from
		// both its success and failure handlers.
		callApi_getModuleInfo();


	}
	
	@Override
	protected void configureListener() {
		
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Component type "bill_posting" opens AtvTalkWriteBill, and every other type opens
				// AtvTalkWrite. Both use request 1004, and onActivityResult reloads on RESULT_OK
				// without checking the request code.
				if("bill_posting".equals(mComponentType)) {
					Intent intent = new Intent(v.getContext(), AtvTalkWriteBill.class);
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					intent.putExtra("EXTRAS_COMPONENT_ID", mComponentId);
					LogUtil.i("mComponentTyppost: "+mComponentType);
					intent.putExtra("EXTRAS_COMPONENT_TYPE", mComponentType);
					startActivityForResult(intent, 1004);
				} else {
					Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					intent.putExtra("EXTRAS_COMPONENT_ID", mComponentId);
					LogUtil.i("mComponentTypeboard: "+mComponentType);
					intent.putExtra("EXTRAS_COMPONENT_TYPE", mComponentType);
					startActivityForResult(intent, 1004);
				}
			}
		});
		
		mBtnMyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state is read before it is flipped. Going from unselected to
				// selected sets myboard to 0, shows the whole_write label and requests with flag
				// true. Going back sets myboard to 1, shows my_write and requests with flag false.
				boolean isSelect = v.isSelected();
				v.setSelected(!isSelect);
				myboard = isSelect ? 1 : 0;
				// Rows are cleared before the request so the old filter's rows do not stay visible
				// while the new list loads.
				mList.removeAll();

				if(!isSelect) {
					((TextView)v.findViewById(R.id.txtMyread)).setText(LangUtil.getStringFromRes(getContext(), R.string.whole_write));
				}else  {
					((TextView)v.findViewById(R.id.txtMyread)).setText(LangUtil.getStringFromRes(getContext(), R.string.my_write));
				}
				callApi_getDocumentList(!isSelect);

			}
		});	
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads with the toggle's current selected state as the "my posts" flag.
				callApi_getDocumentList(mBtnMyView.isSelected());


			}
		});
	}
	/**
	 * Binds one post JSON to a recycled row view. Every branch sets the visibility of the edit and
	 * delete buttons and the image area, so a reused view carries no state from an earlier post.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View makeView(GListView.GListAdapter adapter, int position,
						 View convertView, ViewGroup parent) {

		// The json and userInfo objects are final because the click listeners below capture them
		// to build intents and delete requests.
		final JSONObject json = adapter.getItem(position);
		final JSONObject userInfo = JSONUtil.getJSONObject(json, "user");
		JSONArray commentArray = JSONUtil.getJSONArray(json, "comments");

		GImageView imgProfile = (GImageView) convertView.findViewById(R.id.imgProfile);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		ImageButton btnEdit = (ImageButton) convertView.findViewById(R.id.btnEdit);
		ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
		TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);

		View baseImgContent = convertView.findViewById(R.id.baseImgContent);
		GImageView imgContent = (GImageView) convertView.findViewById(R.id.imgContent);
		TextView txtImgCount = (TextView) convertView.findViewById(R.id.txtImgCount);

		TextView txtViewCount = (TextView) convertView.findViewById(R.id.txtViewCount);
		TextView txtReplyCount = (TextView) convertView.findViewById(R.id.txtReplyCount);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		RelativeLayout baseReply = (RelativeLayout) convertView.findViewById(R.id.baseReply);


		// Bill postings hide the view count, reply count and date for every row.
		if("bill_posting".equalsIgnoreCase(mComponentType)) {
			txtViewCount.setVisibility(View.INVISIBLE);
			txtReplyCount.setVisibility(View.INVISIBLE);
			txtDate.setVisibility(View.INVISIBLE);
		}
		int admin_level = JSONUtil.getInteger(userInfo, "admin_level", -1);
		if(admin_level == 25 || admin_level == 40){
			txtName.setText(JSONUtil.getString(userInfo, "name", ""));

		}else
			txtName.setText(JSONUtil.getString(userInfo, "name", ""));


		txtContent.setText(JSONUtil.getString(json, "contents", ""));
		// The reply count comes from the length of the embedded comments array, not from a count
		// field.
		txtReplyCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.reply_count), FormatUtil.toPriceFormat(commentArray.length())));
		txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "")));
		txtViewCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));

		// The viewer owns the post and has level 40, so both edit and delete are shown.
		if(mMyUserId==JSONUtil.getInteger(userInfo, "id", -1) && user_level ==40) {
			LogUtil.i("mMyUserId_borad: "+mMyUserId);
			btnEdit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);

			btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					// Edit passes the full post JSON but no component extras.
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					startActivityForResult(intent, 1004);
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							// Only a close with which equal to 1 sends the delete request; any
							// other value just dismisses the dialog.
							if (1 == which)
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", ""));
						}

					});
					alert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(),R.string.write_delete), true, new String[] { LangUtil.getStringFromRes(getContext() ,R.string.delete), LangUtil.getStringFromRes(getContext() ,R.string.cancel)});

				}
			});


			}else if(mMyUserId!=

		JSONUtil.getInteger(userInfo,"id",-1)&&user_level<40){

			// The post belongs to someone else and the viewer's level is below 40, so only delete
			// is offered.
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							if (1 == which) {
								LogUtil.i("BUTTON1: " + JSONUtil.getString(json, "id", "").toString());
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", ""));
							}
						}

					});
					alert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(),R.string.write_delete), true, new String[] { LangUtil.getStringFromRes(getContext() ,R.string.delete), LangUtil.getStringFromRes(getContext() ,R.string.cancel)});
				}
			});

		}else if(mMyUserId==JSONUtil.getInteger(userInfo,"id",-1)&& user_level ==25)
			{
				// The viewer owns the post and has level 25, so edit and delete are wired the same
				// way as in the level-40 owner case.
				btnEdit.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);

				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
						intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						startActivityForResult(intent, 1004);
					}
				});

				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Alert alert = new Alert();
						alert.setOnCloseListener(new Alert.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								if (1 == which)
									callApi_deleteDocumentList(JSONUtil.getString(json, "id", ""));
							}

						});
						alert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(),R.string.write_delete), true, new String[] { LangUtil.getStringFromRes(getContext() ,R.string.delete), LangUtil.getStringFromRes(getContext() ,R.string.cancel)});

					}
				});

			}
			else if(mMyUserId!=

					JSONUtil.getInteger(userInfo,"id",-1)&&user_level >=40){

					// Another user's post viewed at level 40 or higher shows neither button.
					btnEdit.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
				}
				else {
					// The remaining cases show no buttons. For example, an owner at level 30 fails
					// the level-40 and level-25 checks and both "not owner" checks, so the row
					// ends here.
					btnEdit.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
				}
			// Without a profile thumbnail, the callback and tag are cleared before the launcher
			// icon is set, so a late load or a cached tag from the view's earlier post cannot
			// affect this row.
			String user_photo_1 = JSONUtil.getString(userInfo, "photo_1_thumb", "", false);
			if(!FormatUtil.isNullorEmpty(user_photo_1))
				setImageView(imgProfile, user_photo_1);
			else {
				imgProfile.setCallback(null);
				imgProfile.setTag(null);
				imgProfile.setImageResource(R.drawable.ic_launcher);
			}

			// The height is applied even when the image area is hidden, so recycled rows keep the
			// same size.
			imgContent.getLayoutParams().height = mImgContentHeight;
			String photo_1 = JSONUtil.getString(json, "photo_1", "", false);
			if(!FormatUtil.isNullorEmpty(photo_1)) {
				baseImgContent.setVisibility(View.VISIBLE);
				setImageView(imgContent, photo_1);

				// number of additional photos beyond the first one
				int count = -1;
				// The loop starts at photo_1, so count ends one below the number of non-empty
				// slots. For example, photo_1 through photo_3 set gives 2 and shows "+2".
				for(int i=1; i<=5; i++) {
					String url = JSONUtil.getString(json, "photo_"+i, "", false);
					if(!FormatUtil.isNullorEmpty(url))
						count++;
				}
				if(count > 0) {
					txtImgCount.setVisibility(View.VISIBLE);
					txtImgCount.setText("+" + count);
				}
				else
					txtImgCount.setVisibility(View.GONE);
			}
			else {
				// Clearing the tag forces setImageView to reload if this view is later bound to a
				// post with a photo.
				imgContent.setCallback(null);
				imgContent.setTag(null);

				baseImgContent.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Detail uses request 2004; a RESULT_OK from it reloads the list through
					// onActivityResult.
					Intent intent = new Intent(v.getContext(), AtvTalkDetail.class);
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					intent.putExtra("EXTRAS_COMPONENT_TYPE",mComponentType);
					startActivityForResult(intent, 2004);
				}
			});
			return convertView;
		}

		/**
		 * The view's tag holds the file name of the bitmap it currently shows, so rebinding the
		 * same URL skips the download. Any earlier callback is detached first, so a load started
		 * for a previous row cannot overwrite this one.
		 */
		private void setImageView(final GImageView v, String url) {
			v.setCallback(null);

			final String fileName = FileUtil.getFileName(url);
			if(FormatUtil.isNullorEmpty(url)) {
				v.setTag(null);
				v.setImageResource(R.drawable.ic_launcher);
			}
			else if(!fileName.equals((String)v.getTag())) {
				v.setTag(null);
				v.setImageResource(R.drawable.ic_launcher);

				v.setCallback(new GImageView.Callback() {
					@Override
					public void callback(int flag, Object tag, Bitmap bmp) {
						v.setCallback(null);
						if(bmp != null) {
							v.setImageBitmap(bmp);
							v.setTag((String)tag);
						}
					}
				});
				// The path from the JSON is appended to the API host, and the file name is used as
				// the cache key.
				v.setImageURLCache("https://api-server.example" + url, fileName);
			}
		}

	/**
	 * flag asks for only the viewer's own posts, but only the branch without a component id and
	 * without whole-list mode reads it.
	 */
	private void callApi_getDocumentList(boolean flag) {
		GPClient client = new GPClient(AtvTalkList.this, 200);
		client.setUri("https://api-server.example" +"/api/v1/document");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);

		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());

				// Status 401 shows a fixed toast, 400 and 500 are only logged, and any other
				// failure shows the generic system alert.
				if(bean.getHttpStatus() == 401 )
				{
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}else if(bean.getHttpStatus() == 400 )
				{
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500 )
				{
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else
				{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// The list is cleared on success before filtering, and addSortList clears it again
				// before adding rows.
				mList.removeAll();

				mTalkArray = (JSONArray) bean.get("entity");
				JSONArray filteredArray = new JSONArray();


				// A positive component id selects the component branch; otherwise the filter
				// depends on myboard, the component type and flag.
				if(mComponentId >0)
				{
					// Entered when the level is below 40 and the toggle is in own-posts mode; each
					// entry is appended to filteredArray.
					if(user_level<40&&myboard!=1)
				{
					for(int i=0; mTalkArray != null && i<mTalkArray.length(); i++) {

						JSONObject content = JSONUtil.getJSONObject(mTalkArray, i);

						int component_id = JSONUtil.getInteger(content, "component_id", -1);

							if(component_id ==mComponentId )
								LogUtil.d("12344");
						filteredArray.put(content);


					}
				}else{


					// Reached when the level is 40 or higher, or in whole-list mode; an entry is
					// kept only if both its component_id and its user_id match this screen and the
					// viewer.
					for(int i=0; mTalkArray != null && i<mTalkArray.length(); i++) {

						JSONObject content = JSONUtil.getJSONObject(mTalkArray, i);

						LogUtil.d("123123");
						int user_id = JSONUtil.getInteger(content, "user_id", -1);
						int component_id = JSONUtil.getInteger(content, "component_id", -1);
						if(component_id ==mComponentId )
						if(mMyUserId==user_id)
						{
							filteredArray.put(content);
						}
					}
				}
				}

			else{

					// For bill postings in whole-list mode, levels 25 or lower keep everything.
					// Higher levels keep their own posts and posts whose author has admin_level 25
					// or lower. An entry without an admin_level reads -1 and is therefore kept.
					if(myboard==1&&mComponentType.equals("bill_posting"))
					{
						for(int i=0; mTalkArray != null && i<mTalkArray.length(); i++) {

							JSONObject content = JSONUtil.getJSONObject(mTalkArray, i);

							LogUtil.d("123234");
							int user_id = JSONUtil.getInteger(content, "user_id", -1);
							// The author object is read as a string and parsed again before its
							// admin_level is read.
							int admin_level = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(content, "user")), "admin_level", -1);
							if(user_level<=25)
							{
								filteredArray.put(content);

							}else{
							if(mMyUserId == user_id||admin_level<=25)
								filteredArray.put(content);

							}

						}

					}else if(myboard==1)
					{
						// Levels 25 or lower reuse the response array itself; higher levels copy
						// each entry, which gives the same content.
						if(user_level<=25)
						filteredArray = mTalkArray;
					else{

							for(int i=0; mTalkArray != null && i<mTalkArray.length(); i++) {

								LogUtil.d("123342");
								JSONObject content = JSONUtil.getJSONObject(mTalkArray, i);
								filteredArray.put(content);

							}

						}

				}

				else
				{
						// My Write
						if(flag)
						{
							// In own-posts mode, only entries whose user_id equals the stored user
							// id are kept.
							for(int i=0; mTalkArray != null && i<mTalkArray.length(); i++) {

								JSONObject content = JSONUtil.getJSONObject(mTalkArray, i);

								LogUtil.d("1235656");
								int user_id = JSONUtil.getInteger(content, "user_id", -1);

								if(mMyUserId == user_id)
									filteredArray.put(content);


							}

						}
						// Whole Write
						else
						{
							filteredArray = mTalkArray;
						}
					}



				}

				// Each branch leaves its result in filteredArray, and addSortList orders the
				// entries and updates the no-data panel.
				addSortList(filteredArray);



				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);

	}

		/**
		 * The document id goes into the URL path, and "_method" carries DELETE as a parameter. On
		 * success the list reloads with the toggle's current state so the deleted row disappears.
		 */
		private void callApi_deleteDocumentList(String document_id) {
			GPClient client = new GPClient(AtvTalkList.this, 200);
			client.setUri("https://api-server.example" +"/api/v1/document/"+document_id );
			client.addParameter("_method", "DELETE");
			client.addProgress();
			client.setDecoder(new GJSONDecoder(1));
			client.addHandler(new GFailedHandler() {
				@Override
				public void failedExecute(GBean bean) {
					LogUtil.d("failedExecute bean : "+bean.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());

					if(bean.getHttpStatus() == 401 )
					{
						Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
					}else if(bean.getHttpStatus() == 400 )
					{
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					}else if(bean.getHttpStatus() == 500 )
					{
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					}else
					{
						Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
				}
			});
			client.addHandler(new IHttpHandler() {
				@Override
				public GBean handle(GBean bean) {

					callApi_getDocumentList(mBtnMyView.isSelected());

					return null;
				}
			});
			GExecutor.getInstance().cancelAndExecute(client);
		}

		/**
		 * Loads module properties to decide whether the bottom write bar is shown, and then always
		 * loads the document list, from either the failure or the success handler.
		 */
		private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://api-server.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				// A failed module lookup still loads the list, with the write bar left as the
				// layout defines it.
				callApi_getDocumentList(mBtnMyView.isSelected());
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean reqObj, Object obj, int resultCode, String resultMsg, JSONObject responseJson) {
				JSONObject objEntity = (JSONObject) reqObj.get("entity");
				JSONObject module = JSONUtil.getJSONObject(objEntity, "module");

				JSONObject properties = JSONUtil.getJSONObject(module, "properties");
				int create_level = JSONUtil.getInteger(properties, "create_level");

				int authority = JSONUtil.getInteger(properties, "authority");

				LogUtil.d("mBaseBottom_level:"+user_level);
				// Authority 0 shows the write bar to everyone; otherwise only levels 25 or lower
				// see it, with the level read fresh from SPUtil.
				if (authority == 0) {
					mBaseBottom.setVisibility(View.VISIBLE);
				} else if (SPUtil.getInstance().getUserLevel(getApplicationContext()) <= 25) {
					mBaseBottom.setVisibility(View.VISIBLE);
				} else {
					mBaseBottom.setVisibility(View.GONE);
				}


				// Levels 25 or lower follow the toggle; higher levels always start with flag
				// false.
				if(user_level<=25)
				{
					callApi_getDocumentList(mBtnMyView.isSelected());

				}else
					callApi_getDocumentList(false);



				String name = JSONUtil.getString(module, "name");
				// The module name replaces the intent title only when it is non-empty.
				if (name.length() > 0) {
					mTxtTopTitle.setText(name);
				}

				return null;
			}
		});
		GExecutor.getInstance().execute(client);

	}

	/**
	 * Switches between the list and the no-data panel so that exactly one of them is visible.
	 */
	private void setNodata(boolean isNo) {
		if(isNo) {
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}


	//정렬 알고리즘 (created_at 내림차순)
	private void addSortList(JSONArray array) {
		// Entries are copied into an ArrayList because a JSONArray cannot be sorted with
		// Collections.sort.
		ArrayList<JSONObject> originList = new ArrayList<JSONObject>();
		for(int i=0; i<array.length(); i++){
			originList.add(JSONUtil.getJSONObject(array, i));
		}

		// Arguments are swapped to give descending order by plain string comparison. For example,
		// "9" sorts before "10", and a missing created_at becomes "" and sorts last.
		Collections.sort(originList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				final String timestamp1 = JSONUtil.getString(rhs, "created_at", "");
				final String timestamp2 = JSONUtil.getString(lhs, "created_at", "");
				return timestamp1.compareTo(timestamp2);
			}
		});

		mList.removeAll();
		mList.addItems(originList);

		// The no-data panel is shown only when the list ends up empty after adding the sorted
		// rows.
		setNodata((mList.getCountAll() == 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK == resultCode)
		{
			if(user_level<=25)
				callApi_getDocumentList(mBtnMyView.isSelected());
			else
				callApi_getDocumentList(!YN);
		}

	}
		
}
