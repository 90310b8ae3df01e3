/*
 * Shows one post with its comment thread, lets the viewer add comments, and lets the author edit
 * or delete the post and delete their own comments. getBundle picks the post id from the intent,
 * and init starts callApi_getDocument. Its success handler stores the fetched post in mTalkInfo
 * and mModuleID, fills the header through setDataHeader, and flattens comments and their nested
 * replies into list rows that makeView binds. Inserting or deleting a comment, and an OK result
 * from the edit screen, each reload the post with callApi_getDocument(true, ...). Deleting the
 * post finishes the screen. Each of these paths calls setResult(RESULT_OK) on the way.
 */
package com.calledor.dongast.atv.module.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.user.AtvUserProfile;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.CommonUtil;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Acts as its own row binder: init registers it with setViewMaker so the list calls makeView for
 * every comment row.
 */
public class AtvTalkDetail extends AtvBase implements GListView.IMakeView {

	private GListView mList = null;	// 리스트 뷰
	private LinearLayout mHeader = null;	// 헤더 뷰
	
	private LinearLayout mHeaderBase = null;	// 헤더 구분 뷰
	private View mBaseHeaderContent = null;	// 카드뷰
	
	private TextView mTxtReplyNickName = null;	// 답글 대상 닉네임
	
	private EditText mEdtInput = null;	// 댓글 입력 뷰
	private Button mBtnSend = null;	// 전송 버튼
	
	/**
	 * Filled from the fetched post's "module_id". New comments and the edit intent send it, so
	 * before the first successful fetch it is still 0.
	 */
	private int mModuleID = 0;	// 모듈 아이덴티피케이션
	/**
	 * Empty here means the screen cannot work: getBundle returns false in that case.
	 */
	private String mDocumentID = ""; // 문서 아이디
	
	/**
	 * Falls back to -100 when the stored user info has no id. Author ids elsewhere fall back to
	 * -1, so a missing own id never matches a missing author id.
	 */
	private int mMyUserId = -1;	// 내아이디
	/**
	 * Holds the intent JSON at first, then each fetched post replaces it. It stays null on the
	 * notification path until the first fetch succeeds.
	 */
	private JSONObject mTalkInfo = null;	// post 데이터
	private int mType = 0;	// 타입
	/**
	 * Empty means a new comment is attached to the post; a non-empty value makes the next send
	 * reply to that comment id instead.
	 */
	private String mReplyId = "";	// 답글 달 아이디
	/**
	 * Compared case-insensitively with "bill_posting" in setDataHeader to hide the counts and
	 * date.
	 */
	private String mComponentType = "";	// 문서, 게시판 분류
	
	/**
	 * Reads the launch intent; the result is true only when a non-empty post id was found.
	 */
	@Override
	protected boolean getBundle() {
		boolean rtn = false;
		
		LogUtil.intent(getIntent());

		// The id is compared with author ids to decide which edit and delete buttons appear.
		mMyUserId = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(this), "id", -100);
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		
		// A notification launch carries only the post id, in the "document_id" extra. mType and
		// mTalkInfo then keep their defaults and the header waits for the fetch.
		if("ACTION_NOTIFY".equals(getIntent().getAction())) {
			mDocumentID = getIntent().getStringExtra("document_id");
		} else {
			mType = getIntent().getIntExtra("EXTRAS_TYPE", 0);
			mTalkInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
			// Otherwise the id is taken from the "id" field of the post JSON passed in the intent.
			mDocumentID = JSONUtil.getString(mTalkInfo, "id", "");
		}
		
		
		LogUtil.d("mModuleID : " + mModuleID);
		LogUtil.d("mDocumentID : " + mDocumentID);
		if(!FormatUtil.isNullorEmpty(mDocumentID))
			rtn = true;
		
		return rtn;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_detail);
	}

	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		
		// A plain LinearLayout wrapper is added as the list header, and the inflated header_talk
		// layout goes inside it at full width and wrapped height.
		mHeader = new LinearLayout(this);
		mList.addHeaderView(mHeader);
		
		mHeaderBase = (LinearLayout) InflateUtil.inflate(this, R.layout.header_talk, null);
		mHeader.addView(mHeaderBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mBaseHeaderContent = (LinearLayout) mHeaderBase.findViewById(R.id.baseContent);
		
		// The reply-target label, input field and send button belong to the activity layout, not
		// the list header, so they stay fixed while the list scrolls.
		mTxtReplyNickName = (TextView) findViewById(R.id.txtReplyNickName);
		
		mEdtInput = (EditText) findViewById(R.id.edtInput);
		mBtnSend = (Button) findViewById(R.id.btnSend);

	}

	@Override
	protected void init() {
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		
		int back_button_bg_yn = 0;
		if (back_button_bg_yn == 0)
			mBtnTopLeftImg.setBackground(null);
		
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
		mEdtInput.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_reply));
		mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.finish));
		
		// Each comment row is inflated from row_talk_reply and then handed to makeView.
		mList.setViewMaker(R.layout.row_talk_reply, this);
		
		if (mType == 1) {
			mBaseHeaderContent.setVisibility(View.VISIBLE);
		} else {
			mBaseHeaderContent.setVisibility(View.VISIBLE);
		}
		
		// On a notification launch the list stays hidden until the fetch handler makes it visible.
		// Otherwise the header is drawn at once from the intent JSON and redrawn when fresh data
		// arrives.
		if("ACTION_NOTIFY".equals(getIntent().getAction())) {
			mList.setVisibility(View.GONE);
		} else {
			setDataHeader(mTalkInfo);
		}
		// isClear=true empties any rows first; isLastSelection=false leaves the scroll position at
		// the top.
		callApi_getDocument(true, false);
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Blank input only raises an alert. Otherwise mReplyId decides whether the text goes to
		// the post or to a comment.
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(FormatUtil.isNullorEmpty(mEdtInput.getText().toString())) {
					new Alert().showAlert(v.getContext(), 
							LangUtil.getStringFromRes(getContext(), R.string.alert_reply_empty));
				} else {
					callApi_insertReply(mReplyId, mEdtInput.getText().toString());
				}
				
			}
		});
		
		// Tapping the reply-target label cancels reply mode, so the next comment is attached to
		// the post again.
		mTxtReplyNickName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTxtReplyNickName.setText("");
				mReplyId = "";
				mTxtReplyNickName.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * 게시글 상세
	 * @param json
	 */
	private void setDataHeader(final JSONObject json) {
		// Every header fill sets RESULT_OK, so the launching screen receives OK once this post has
		// been shown.
		setResult(RESULT_OK);
		
		JSONObject userInfo = JSONUtil.getJSONObject(json, "user");
		// The comment count shown is the length of this top-level array only; nested replies are
		// not counted in it.
		JSONArray commentArray = JSONUtil.getJSONArray(json, "comments"); 
		
		final GImageView imgProfile = (GImageView) mHeaderBase.findViewById(R.id.imgProfile);
		TextView txtName = (TextView) mHeaderBase.findViewById(R.id.txtName);
		ImageButton btnEdit = (ImageButton) mHeaderBase.findViewById(R.id.btnEdit);
		ImageButton btnDelete = (ImageButton) mHeaderBase.findViewById(R.id.btnDelete);
		TextView txtContent = (TextView) mHeaderBase.findViewById(R.id.txtContent);
		TextView txtContent2 = (TextView) mHeaderBase.findViewById(R.id.txtContent2);
		
		View baseImgContent = mHeaderBase.findViewById(R.id.baseImgContent);
		GImageView imgContent = (GImageView) mHeaderBase.findViewById(R.id.imgContent);
		TextView txtImgCount = (TextView) mHeaderBase.findViewById(R.id.txtImgCount);
		TextView txtReplyCount = (TextView) mHeaderBase.findViewById(R.id.txtReplyCount);
		TextView txtViewCount = (TextView) mHeaderBase.findViewById(R.id.txtViewCount);
		TextView txtDate = (TextView) mHeaderBase.findViewById(R.id.txtDate);
		
		ImageButton btnDelete2 = (ImageButton) mHeaderBase.findViewById(R.id.btnDelete2);
		
		// Sets the image height to 0.5625 times the first display-size value. For example, 1080
		// gives 607.5, which the int cast cuts to 607.
		imgContent.getLayoutParams().height =(int) (ImageUtil.getDisplaySize(this)[0] *0.5625);
		
		if("bill_posting".equalsIgnoreCase(mComponentType)) {
			txtViewCount.setVisibility(View.INVISIBLE);
			txtReplyCount.setVisibility(View.INVISIBLE);
			txtDate.setVisibility(View.INVISIBLE);
		}
		
		int id = JSONUtil.getInteger(userInfo, "id", -1);
		String contents = JSONUtil.getString(json, "contents", "");
		contents = contents.replaceAll("album", "");
		
		if (mType == 1) {
			txtContent2.setVisibility(View.GONE);
		} else {
			txtContent2.setVisibility(View.GONE);
		}
		
		// Owner buttons depend on the header card's visibility: edit and delete when it is
		// visible, otherwise the single btnDelete2. Non-owners see none of them.
		if (mMyUserId == id) {
			if (mBaseHeaderContent.getVisibility() == View.VISIBLE) {
				btnEdit.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete2.setVisibility(View.GONE);
			} else {
				btnEdit.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnDelete2.setVisibility(View.VISIBLE);
			}
			
			btnEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					// Passes the current mTalkInfo, which is the latest fetched post when a fetch
					// has succeeded. Request code 1004 comes back through onActivityResult.
					intent.putExtra("EXTRAS_JSON_STRING", mTalkInfo.toString());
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
							// Only a close with which == 1 deletes the post, using the "id" of the
							// JSON this header was drawn from.
							if (1 == which) {
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", "", false));
							}
						}
					});

					alert.showAlert(
							v.getContext(),
							LangUtil.getStringFromRes(getContext(), R.string.write_delete),
							true,
							new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
				}
			});

			
			btnDelete2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {

						@Override
						public void onClose(DialogInterface dialog, int which) {
							if (1 == which) {
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", "", false));
							}
						}
					});

					alert.showAlert(
							v.getContext(),
							LangUtil.getStringFromRes(getContext(), R.string.write_delete),
							true,
							new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
				}
			});
			
		} else {
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnDelete2.setVisibility(View.GONE);
		}
		
		txtName.setText(JSONUtil.getString(userInfo, "name", ""));
		txtContent.setText(JSONUtil.getString(json, "contents", ""));
		txtContent2.setText(JSONUtil.getString(json, "contents", ""));
		// toPriceFormat formats the count before it is put into the localized reply_count pattern.
		txtReplyCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.reply_count), FormatUtil.toPriceFormat(commentArray.length())));
		txtViewCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat( JSONUtil.getInteger(json, "view", 0) )));
		txtDate.setText(FormatUtil.convertTodayDisplyDate( JSONUtil.getString(json, "created_at", "", false)));
		
		// With no author photo the profile image shows the launcher icon, and its callback is
		// cleared so no pending load replaces it.
		String user_photo_1 = JSONUtil.getString(userInfo, "photo_1", "", false);
		if(!FormatUtil.isNullorEmpty(user_photo_1)) {
			setImageView(imgProfile, user_photo_1);
		} else {
			imgProfile.setCallback(null);
			imgProfile.setImageResource(R.drawable.ic_launcher);
		}
		
		final String photo_1 = JSONUtil.getString(json, "photo_1", "", false);
		
		LogUtil.d("id : "+id);
		
		// Opens the author's profile with the author id; when the post has no user id this passes
		// -1.
		imgProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvUserProfile.class);
				intent.putExtra("EXTRAS_ID", id);
				startActivity(intent);
			}
		});
		
		// The image block appears only when photo_1 is set. The extra-photo badge is worked out
		// only inside this branch.
		if(!FormatUtil.isNullorEmpty(photo_1)) {
			
			baseImgContent.setVisibility(View.VISIBLE);
			
			setImageView(imgContent, photo_1);
			
			// 첫 번째 사진을 제외한 추가 사진 수
			int count = -1;
			// count starts at -1 because photo_1 is known to be set here. With photo_1, photo_2
			// and photo_5 set, the loop ends at 2 and the badge reads "+2"; with only photo_1 it
			// ends at 0 and the badge is hidden.
			for (int i = 1; i <= 5; i++) {
				String url = JSONUtil.getString(json,"photo_" + i, "", false);
				if (!FormatUtil.isNullorEmpty(url)) {
					count++;
				}
			}
			
			if(count>0) {
				txtImgCount.setVisibility(View.VISIBLE);
				txtImgCount.setText("+" + count);
			} else {
				txtImgCount.setVisibility(View.GONE);
			}
		} else {
			// Without a first photo the view's tag and callback are cleared. A later setImageView
			// for the same file name therefore loads again instead of skipping.
			imgContent.setCallback(null);
			imgContent.setTag(null);
			baseImgContent.setVisibility(View.GONE);
		}
		
		// Collects every non-empty photo_1 to photo_5 URL in order and opens the viewer only when
		// at least one exists.
		imgContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> urlList = new ArrayList<String>();
				for (int i = 1; i <= 5; i++) {
					String url = JSONUtil.getString(json,"photo_" + i, "");
					
					if(FormatUtil.isNullorEmpty(url)) {
						url = JSONUtil.getString(json,"photo_" + i, "");
					}
					
					if(!FormatUtil.isNullorEmpty(url)) {
						urlList.add(url);
					}
				}
				
				if(urlList.size() > 0) {
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", urlList);
					intent.putExtra("boardType", 1);
					startActivity(intent);
				}
				
			}
		});
		
		
		// Called again after rows are added in the fetch handler, because this first call may run
		// while the list is still empty.
		setNodata(mList.getCountAll()>0);
	}
	
	
	/**
	 * Loads an image into a GImageView, using the view's tag to remember the file name of the
	 * bitmap it last received.
	 */
	private void setImageView(final GImageView v, String url) {
		// Clears any callback left on this view by an earlier call before deciding whether a new
		// load is needed.
		v.setCallback(null);
		
		final String fileName = FileUtil.getFileName(url);
		
		if(FormatUtil.isNullorEmpty(url)) {
			v.setTag(null);
			v.setImageResource(R.drawable.ic_launcher);
		} else {
			// The same file name as the stored tag means the bitmap is already showing, so no
			// reload happens. Any other name shows the launcher icon until the load finishes.
			if(!fileName.equals((String) v.getTag())) {
				v.setTag(null);
				v.setImageResource(R.drawable.ic_launcher);
				
				v.setCallback(new GImageView.Callback() {
					@Override
					public void callback(int flag, Object tag, Bitmap bmp) {
						// The callback removes itself after firing. The tag is set only when a
						// bitmap arrived, so a failed load leaves the tag null and the next call
						// retries.
						v.setCallback(null);
						if(bmp != null) {
							v.setImageBitmap(bmp);
							v.setTag((String) tag);
						}
					}
				});
				// The relative url is appended to the server base, and the file name is passed
				// alongside it to setImageURLCache.
				v.setImageURLCache("https://server.example" + url, fileName);
			}
		}
	}
	
	/**
	 * true means the list has rows: it shows the bottom shadow and uses the center background.
	 * false uses the footer background and hides the shadow.
	 */
	private void setNodata(boolean isVisible) {
		View baseReply = mHeaderBase.findViewById(R.id.baseReply);
		View shadowReBot = mHeaderBase.findViewById(R.id.shadowReBot);
		if(isVisible) {
			shadowReBot.setVisibility(View.VISIBLE);
			baseReply.setBackgroundResource(R.drawable.bg_re_center_gray);
		} else {
			shadowReBot.setVisibility(View.GONE);
			baseReply.setBackgroundResource(R.drawable.bg_re_foot_gray);
		}
	}
	
	/**
	 * Binds one comment or reply row from the adapter item at position, reusing convertView as
	 * given.
	 */
	@Override
	public View makeView(GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		JSONObject userInfo = JSONUtil.getJSONObject(json, "user");
		
		LinearLayout baseRow = (LinearLayout) convertView.findViewById(R.id.baseRow);
		
		final GImageView imgProfile = (GImageView) convertView.findViewById(R.id.imgProfile);
		View imgStroke = convertView.findViewById(R.id.imgStroke);
		View imgReply = convertView.findViewById(R.id.imgReply);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		
		ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
		
		TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		Button btnReply = (Button) convertView.findViewById(R.id.btnReply);
		
		View emptyBot = convertView.findViewById(R.id.emptyBot);
		View line = convertView.findViewById(R.id.line);
		
		// Read without a default, unlike the header, which uses -1.
		final int id = JSONUtil.getInteger(userInfo, "id");
		
		// The last row gets the footer background and bottom spacer and no divider; every other
		// row gets the center background and a divider.
		if(position == mList.getCountAll()-1) {
			baseRow.setBackgroundResource(R.drawable.bg_re_foot);
			emptyBot.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
		} else {
			baseRow.setBackgroundResource(R.drawable.bg_re_center);
			emptyBot.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
		}

		txtName.setText(JSONUtil.getString(userInfo, "name", ""));
		
		txtContent.setText(JSONUtil.getString(json, "contents", ""));
		
		txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "")));
		
		String user_photo_1 = JSONUtil.getString(userInfo, "photo_1", "", false);
		if(!FormatUtil.isNullorEmpty(user_photo_1)) {
			setImageView(imgProfile, user_photo_1);
		} else {
			imgProfile.setCallback(null);
			imgProfile.setImageResource(R.drawable.ic_launcher);
		}
		
		btnReply.setVisibility(View.GONE);
		
		// Only rows whose author id equals the signed-in user's id show the delete button.
		if(mMyUserId == JSONUtil.getInteger(userInfo, "id", -1)) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
		
		imgProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), AtvUserProfile.class);
				i.putExtra("EXTRAS_ID", id);
				startActivity(i);
			}
		});
		
		btnReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = JSONUtil.getInteger(json, "id", -1);
				if(id>0) {
					mReplyId = String.valueOf(id);
					mTxtReplyNickName.setText("@" + JSONUtil.getString(JSONUtil.getJSONObject(json, "user"), "name", ""));
					mTxtReplyNickName.setVisibility(View.VISIBLE);
					
					CommonUtil.hideKeyPad(mEdtInput, false);
					
					v.getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mList.setSelection(position);
						}
					}, 300);
					
				}
			}
		});
		
		// After confirmation with which == 1, deletes the comment using this row's own "id" field.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						if (1 == which) {
							callApi_deleteReply(JSONUtil.getString(json, "id", "", false));
						}
					}
				});
				
				alert.showAlert(
						v.getContext(),
						LangUtil.getStringFromRes(getContext(), R.string.alert_reply_delete), 
						true, 
						new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * 문서 가져오기
	 * @param isClear
	 * @param isLastSelection
	 */
	private void callApi_getDocument(final boolean isClear, final boolean isLastSelection) {
		// Each request is run through cancelAndExecute, the same call the insert and delete
		// methods use.
		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/document/" + mDocumentID);
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// A 401 shows a fixed toast, a 400 or 500 is only logged, and any other code shows
				// the generic system alert. finish() runs in every case.
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				// isClear is true in every call made in this class, so each reload replaces the
				// rows instead of appending to them.
				if(isClear) {
					mList.removeAll();
				}
				
				mTalkInfo = (JSONObject) bean.get("entity");
				// Refreshed on each fetch so that new comments and edits use the post's current
				// module.
				mModuleID = JSONUtil.getInteger(mTalkInfo, "module_id", 0);
				
				mList.setVisibility(View.VISIBLE);
				
				setDataHeader(mTalkInfo);
				
				JSONArray commentArray = JSONUtil.getJSONArray(mTalkInfo,"comments" );
				
				// Flattens the thread depth-first: each top-level comment is tagged base_type 1
				// and followed by its replies tagged base_type 2. For example, A with replies a1
				// and a2, then B, gives rows A, a1, a2, B.
				for (int i = 0; i < commentArray.length(); i++) {
					JSONObject json = JSONUtil.getJSONObject(commentArray, i);
					JSONUtil.put(json, "base_type", 1);
					mList.addItem(json);
					
					JSONArray comments = JSONUtil.getJSONArray(json, "comments");
					
					for (int j = 0; j < comments.length(); j++) {
						JSONObject rejson = JSONUtil.getJSONObject(comments, j);
						JSONUtil.put(rejson, "base_type", 2);
						mList.addItem(rejson);
					}
				}
				
				setNodata(mList.getCountAll()>0);
				
				// After 400 ms, scrolls to the last row, but only when isLastSelection is set and
				// the list has rows.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(isLastSelection && mList.getCountAll() > 0) {
							mList.setSelection(mList.getCountAll()-1);
						}
					}
				}.sendEmptyMessageDelayed(0, 400);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * 댓글 입력
	 * @param commentId
	 * @param contents
	 */
	private void callApi_insertReply(String commentId, String contents) {
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/comment");
		client.addParameter("_method", "POST");
		client.addParameter("module_id", mModuleID);	// 모듈 아이디
		client.addParameter("contents", contents);	// 댓글 내용
		
		// Captured before the request so that the success handler knows whether the comment went
		// to the post.
		final boolean isDocument = FormatUtil.isNullorEmpty(commentId);
		
		if(FormatUtil.isNullorEmpty(commentId)) {
			client.addParameter("component_type", "document");	// 댓글 분류
			// A comment on the post uses the fetched post's "id", falling back to 0 when mTalkInfo
			// has none.
			client.addParameter("component_id", JSONUtil.getInteger(mTalkInfo, "id", 0));	// 게시물 아이디
		} else {
			client.addParameter("component_type", "comment");	// 댓글 분류
			client.addParameter("component_id", commentId);	// 댓글 아이디
		}
		
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() != 401) {
					if(bean.getHttpStatus() == 400) {
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					} else if(bean.getHttpStatus() == 500) {
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					}
				}

				// The comment was not posted: the typed text stays for another try.
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		
		
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				// Runs only on success, so the input and reply target are kept when posting fails.
				resetCommentInputAndRefresh(isDocument);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	// 댓글 입력 후 내용 초기화 및 글자 refresh
	private void resetCommentInputAndRefresh(final boolean isDocument) {
		mEdtInput.setText("");
		mReplyId = "";
		mTxtReplyNickName.setText("");
		mTxtReplyNickName.setVisibility(View.GONE);
		
		callApi_getDocument(true, isDocument);
		
		// The confirmation alert is raised right after the reload request is started, not after it
		// completes.
		new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_ok));
	}
	
	/**
	 * 댓글 삭제
	 * @param commentId
	 */
	private void callApi_deleteReply(String commentId) {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/comment/" + commentId);
		client.addParameter("_method", "DELETE");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() != 401) {
					if(bean.getHttpStatus() == 400) {
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					} else if(bean.getHttpStatus() == 500) {
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					}
				}
				
				// The failure path also sets RESULT_OK and reloads the thread; only the success
				// path shows the deletion confirmation.
				setResult(RESULT_OK);
				callApi_getDocument(true, false);
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				
				setResult(RESULT_OK);
				callApi_getDocument(true, false);
				new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_delete_ok));
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	
	/**
	 * 게시글 삭제
	 * @param documentId
	 */
	private void callApi_deleteDocumentList(String documentId) {	
		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/document/" + documentId);
		client.addParameter("_method", "DELETE");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// A 401 reloads the post, 400 and 500 are only logged, and other codes show the
				// system alert. The screen stays open on every failure.
				if(bean.getHttpStatus() == 401) {
					callApi_getDocument(true, false);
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
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Any OK result, whatever its request code, is passed on as RESULT_OK and triggers a reload
	 * that scrolls to the last row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			callApi_getDocument(true, true);
		}
	}
}
