/*
 * Writes a new board post or edits an existing one: a text body plus up to five photo slots. Edit
 * mode is on when the intent carries document JSON with a non-empty id. In that case the slots
 * start with the post's server photos, and otherwise they start empty. Each slot holds a path in
 * mPhotoPath and a flag in mPhotoLocal saying whether the path is a newly picked local file or a
 * server path. The photo dialog, GPhoto and onActivityResult update these through mSelectIdx.
 * Saving builds the request in createSaveClient and then adds the photos in slot order.
 */
package com.calledor.dongast.atv.module.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.GPhoto;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** 게시판 글쓰기 / 수정 (내용 + 사진 5장) */
public class AtvTalkWrite extends AtvBase {

	/**
	 * View ids of the photo slots, in the order that matches photo_1 to photo_5.
	 */
	private static final int[] IMG_IDS = { R.id.imgWrite1, R.id.imgWrite2, R.id.imgWrite3, R.id.imgWrite4, R.id.imgWrite5 };

	/**
	 * Prefix for both the save request URIs and the server photo paths loaded in setPhotoServer.
	 */
	protected String mHost = "https://api-server.example";
	protected EditText mEdtContents = null;
	private GImageView[] mImgPhoto = null;

	// 칸마다 사진 경로 (서버 경로 또는 새로 고른 로컬 파일)
	protected String[] mPhotoPath = new String[IMG_IDS.length];
	/**
	 * true when the slot's path is a local file from camera or gallery, which is sent as a File;
	 * false for a server path, which is sent back as text.
	 */
	private boolean[] mPhotoLocal = null;
	/**
	 * Slot whose photo dialog was opened last; stays -1 until a slot is tapped, and
	 * onActivityResult ignores results while it is -1.
	 */
	private int mSelectIdx = -1;
	private GPhoto mPhoto = null;

	protected int mModuleID = 0;
	protected int mComponentId = 0;
	protected String mComponentType = "";
	protected JSONObject mJsonDoc = null;
	protected String mDocumentID = "";

	/**
	 * When document JSON is present, its id turns on edit mode. A module id of 0 or less in the
	 * intent is replaced by the document's module_id. The screen is valid only if a positive
	 * module id results.
	 */
	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		if(mComponentType == null) mComponentType = "";

		// 수정: 글 JSON 이 넘어온다 (상세화면에서는 모듈 id 가 0 이라 글의 module_id 사용)
		String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		if(!FormatUtil.isNullorEmpty(jsonStr)) {
			mJsonDoc = JSONUtil.createObject(jsonStr);
			mDocumentID = JSONUtil.getString(mJsonDoc, "id", "", false);
			if(mModuleID <= 0) mModuleID = JSONUtil.getInteger(mJsonDoc, "module_id", 0);
		}
		return mModuleID > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_write_form);
	}

	/**
	 * Must run after the base setView, because it looks up the slot views from atv_write_form.
	 */
	@Override
	protected void findView() {
		mEdtContents = (EditText) findViewById(R.id.edtWriteContents);
		// 사진 칸 수는 mPhotoPath 의 길이, 남는 칸은 숨긴다
		mImgPhoto = new GImageView[mPhotoPath.length];
		mPhotoLocal = new boolean[mPhotoPath.length];
		for(int i=0; i<IMG_IDS.length; i++) {
			if(i < mImgPhoto.length) {
				mImgPhoto[i] = (GImageView) findViewById(IMG_IDS[i]);
			} else {
				findViewById(IMG_IDS[i]).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void init() {
		mPhoto = new GPhoto(this);

		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(this, isEdit() ? R.string.talkwrite_title_edit : R.string.booth_new_write));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mBtnTopRightTxt2.setVisibility(View.VISIBLE);
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(this, isEdit() ? R.string.complte : R.string.talkwrite_save));

		mEdtContents.setHint(LangUtil.getStringFromRes(this, R.string.talkwrite_hint));

		// Empties every slot first, so in edit mode only the slots with a non-empty photo_N value
		// show an image.
		for(int i=0; i<mImgPhoto.length; i++) {
			setPhotoEmpty(i);
		}
		if(isEdit()) {
			mEdtContents.setText(JSONUtil.getString(mJsonDoc, "contents", ""));
			for(int i=0; i<mImgPhoto.length; i++) {
				// Slot i reads key photo_(i+1); for example slot 0 reads photo_1.
				String photo = JSONUtil.getString(mJsonDoc, "photo_" + (i + 1), "", false);
				if(!FormatUtil.isNullorEmpty(photo)) setPhotoServer(i, photo);
			}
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
		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_saveDocument();
			}
		});
		// idx is copied into a final local so each listener keeps its own slot number.
		for(int i=0; i<mImgPhoto.length; i++) {
			final int idx = i;
			mImgPhoto[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectIdx = idx;
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							// Dialog choice 1 opens the camera, 2 the gallery, and 3 clears the
							// slot. Any other value leaves the slot as it is.
							if(which == 1) {
								mPhoto.takeCamera();
							} else if(which == 2) {
								mPhoto.takeGallery();
							} else if(which == 3) {
								setPhotoEmpty(idx);
							}
						}
					});
					// Passes whether the slot already holds a photo.
					alert.showSeletPhoto(getContext(), !FormatUtil.isNullorEmpty(mPhotoPath[idx]));
				}
			});
		}
	}

	/**
	 * Edit mode depends only on mDocumentID, so it stays fixed after getBundle.
	 */
	protected boolean isEdit() {
		return !FormatUtil.isNullorEmpty(mDocumentID);
	}

	/**
	 * Resets a slot to the add-image placeholder and drops its callback, so a pending server load
	 * cannot replace the placeholder later.
	 */
	private void setPhotoEmpty(int idx) {
		mPhotoPath[idx] = null;
		mPhotoLocal[idx] = false;
		mImgPhoto[idx].setCallback(null);
		mImgPhoto[idx].setImageResource(R.drawable.img_write_addimg);
	}

	/**
	 * Keeps the server-relative path in the slot so saving can send it back unchanged. Only the
	 * loaded image uses mHost + url, cached under the path's file name. The callback removes
	 * itself and sets the bitmap only when one arrived.
	 */
	private void setPhotoServer(int idx, String url) {
		final GImageView v = mImgPhoto[idx];
		mPhotoPath[idx] = url;
		mPhotoLocal[idx] = false;
		v.setCallback(new GImageView.Callback() {
			@Override
			public void callback(int flag, Object tag, Bitmap bmp) {
				v.setCallback(null);
				if(bmp != null) v.setImageBitmap(bmp);
			}
		});
		v.setImageURLCache(mHost + url, FileUtil.getFileName(url));
	}

	/** 저장 요청의 주소와 글 항목, 입력이 모자라면 알리고 null */
	protected GPClient createSaveClient() {
		String contents = mEdtContents.getText().toString();
		boolean hasPhoto = false;
		for(String path : mPhotoPath) {
			if(!FormatUtil.isNullorEmpty(path)) hasPhoto = true;
		}
		if(contents.trim().length() < 1 && !hasPhoto) {
			Alert.toastShort(this, LangUtil.getStringFromRes(this, R.string.talkwrite_empty));
			return null;
		}

		GPClient client = new GPClient(this);
		if(isEdit()) {
			client.setUri(mHost + "/api/v1/document/" + mDocumentID);
			client.addParameter("_method", "PUT");
			client.addParameter("module_id", mModuleID);
		} else {
			client.setUri(mHost + "/api/v1/document");
			client.addParameter("_method", "POST");
			client.addParameter("module_id", mModuleID);
			client.addParameter("component_id", mComponentId);
			client.addParameter("component_type", mComponentType);
		}
		client.addParameter("contents", contents);
		return client;
	}

	/**
	 * Photos are numbered by filled slots, not by slot position. For example, with slots 0 and 2
	 * filled they go out as photo_1 and photo_2. When editing, photo_3 to photo_5 are then sent as
	 * empty strings. A local path becomes a File, which makes GPClient send the whole request as
	 * multipart.
	 */
	private void callApi_saveDocument() {
		GPClient client = createSaveClient();
		if(client == null) return;

		// 사진은 photo_1 부터 차례로: 새 사진은 파일, 그대로 둔 사진은 서버 경로
		int count = 1;
		for(int i=0; i<mPhotoPath.length; i++) {
			if(FormatUtil.isNullorEmpty(mPhotoPath[i])) continue;
			if(mPhotoLocal[i]) {
				client.addParameter("photo_" + count, ImageUtil.toFile(mPhotoPath[i]));
			} else {
				client.addParameter("photo_" + count, mPhotoPath[i]);
			}
			count++;
		}
		// 수정 시 빈 칸은 지운다
		if(isEdit()) {
			for(; count<=mPhotoPath.length; count++) {
				client.addParameter("photo_" + count, "");
			}
		}

		client.addProgress();
		// Mode 1 treats any JSON object or array body as decoded, so a 2xx response with another
		// body still goes to the failure handler.
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.talkwrite_login));
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// RESULT_OK is set before finish so the calling screen receives it.
				Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), isEdit() ? R.string.edit_ok1 : R.string.talkwrite_ok));
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen image goes into the slot saved in mSelectIdx and is marked local. Its
		// callback is cleared before the scaled bitmap is shown, so an older server load cannot
		// overwrite it.
		mPhoto.onActivityResult(requestCode, resultCode, data, new GPhoto.ICropCallBack() {
			@Override
			public void onResult(String imagePath, int imgWidth, int imgHeight, int degree) {
				if(mSelectIdx < 0) return;
				mPhotoPath[mSelectIdx] = imagePath;
				mPhotoLocal[mSelectIdx] = true;
				mImgPhoto[mSelectIdx].setCallback(null);
				mImgPhoto[mSelectIdx].setImageBitmap(mPhoto.getScaleBitmap(imagePath, imgWidth, imgHeight, degree));
			}
		});
	}
}
