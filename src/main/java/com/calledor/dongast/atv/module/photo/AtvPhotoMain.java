/*
 * Shows a module's photo posts as a grid of four square images per row, newest first. init sizes
 * the squares from the screen width, builds an adapter over mDataList and asks for the module
 * info. That reply may replace the title and the write-bar state, and the document list is
 * requested after it whether the call succeeds or fails. The list handler sorts the posts, packs
 * them into rows of four DocumentDTOs padded with empty ones, and refreshes the adapter. The
 * refresh button reloads the list, and so does a successful return from the detail screen or the
 * write screen.
 */
package com.calledor.dongast.atv.module.photo;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.DocumentListAdapter;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.module.talk.AtvTalkDetail;
import com.calledor.dongast.atv.module.talk.AtvTalkWrite;
import com.calledor.dongast.atv.module.talk.DocumentDTO;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** 메인 메뉴 : 포토 게시판 (한 줄에 4장씩) */
public class AtvPhotoMain extends AtvBase {

	/**
	 * View ids of the four image slots in row_photo_main; slot i shows item[i] of a row.
	 */
	private static final int[] IMG_IDS = { R.id.img0, R.id.img1, R.id.img2, R.id.img3 };

	private GridView mList = null;
	private LinearLayout mLlBtnWrite = null;
	private TextView mTxtWrite = null;

	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonModule = null;

	private LinearLayout.LayoutParams mImgParams = null;
	/**
	 * Each element is one grid row of exactly four DTOs, and a DTO whose JSON is null marks an
	 * empty slot.
	 */
	private ArrayList<DocumentDTO[]> mDataList = new ArrayList<DocumentDTO[]>();
	private DocumentListAdapter mAdapter = null;

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		// Both the event id and the module id must be positive.
		return mEventID > 0 && mModuleID > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_total_list);
	}

	@Override
	protected void findView() {
		mList = (GridView) findViewById(R.id.list);
		mTxtWrite = (TextView) findViewById(R.id.txtWrite);
		// 컨텐츠 레이아웃의 글쓰기 바 (atv_base 의 baseBottom 보다 먼저 찾아진다)
		mLlBtnWrite = (LinearLayout) findViewById(R.id.baseBottom);
		// 게시판 탭은 쓰지 않는다
		findViewById(R.id.tablist).setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_refresh);

		mTxtWrite.setText(LangUtil.getStringFromRes(this, R.string.photo_regist));
		// The authority in the intent's module JSON applies until a successful module info reply
		// replaces it.
		setWriteButton(JSONUtil.getString(mJsonModule, "properties", "", false));

		// (화면 너비 - 30dp) / 4 가 이미지 한 변
		getDisplaySize();
		// On a 1080 px wide screen at density 3, 30 dp is 90 px and each square is (1080 - 90) / 4
		// = 247 px after truncation. The 3 dp side margins take 24 dp of the 30 dp across four
		// images.
		int size = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(this, 30)) / 4.0);
		mImgParams = new LinearLayout.LayoutParams(size, size);
		mImgParams.setMargins((int) ImageUtil.dipToPixel(this, 3), (int) ImageUtil.dipToPixel(this, 4), (int) ImageUtil.dipToPixel(this, 3), (int) ImageUtil.dipToPixel(this, 4));

		mAdapter = new DocumentListAdapter(this, mDataList, new Handler(Looper.getMainLooper())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Size and margins are applied only when a row is first inflated, and recycled
				// rows keep them. All slots share the one mImgParams object.
				if(convertView == null) {
					convertView = InflateUtil.inflate(AtvPhotoMain.this, R.layout.row_photo_main, null);
					for(int i=0; i<4; i++) {
						convertView.findViewById(IMG_IDS[i]).setLayoutParams(mImgParams);
					}
				}
				// The base adapter fills the row first. The loop below then hides any slot whose
				// DTO has no JSON and removes its click.
				View view = super.getView(position, convertView, parent);
				DocumentDTO[] item = getItem(position);
				// 마지막 줄의 빈 칸은 숨긴다
				for(int i=0; i<4; i++) {
					if(item[i].getJson() == null) {
						View img = view.findViewById(IMG_IDS[i]);
						img.setVisibility(View.INVISIBLE);
						img.setOnClickListener(null);
					}
				}
				return view;
			}

			@Override
			public void setImage(GImageView image, final JSONObject object) {
				// Each filled image opens the post in the detail screen with request code 2004,
				// and onActivityResult reloads the list for that code.
				super.setImage(image, object);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), AtvTalkDetail.class);
						intent.putExtra("EXTRAS_JSON_STRING", object.toString());
						intent.putExtra("EXTRAS_EVENT_ID", mEventID);
						intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
						startActivityForResult(intent, 2004);
					}
				});
			}
		};
		mList.setAdapter(mAdapter);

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
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_getDocumentList();
			}
		});
		mLlBtnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_COMPONENT_ID", 0);
				intent.putExtra("EXTRAS_COMPONENT_TYPE", "");
				startActivityForResult(intent, 1004);
			}
		});
	}

	/** 권한(authority)이 1이거나 없으면 글쓰기 버튼 숨김 */
	private void setWriteButton(String properties) {
		// properties is itself a JSON string. An authority of 1, which is also the default when
		// the key is absent, hides the write bar, and any other value shows it.
		int authority = JSONUtil.getInteger(JSONUtil.createObject(properties), "authority", 1);
		mLlBtnWrite.setVisibility(authority == 1 ? View.GONE : View.VISIBLE);
	}

	private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://server.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		// A failure only goes on to the document list, so the title and write bar from the intent
		// stay as they were.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				callApi_getDocumentList();
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
				JSONObject module = JSONUtil.getJSONObject((JSONObject) bean.get("entity"), "module");
				String name = JSONUtil.getString(module, "name", "");
				// An empty name keeps the current title.
				if(name.length() > 0) mTxtTopTitle.setText(name);
				setWriteButton(JSONUtil.getString(module, "properties", "", false));
				// The list is requested only after this reply or its failure, so on first load the
				// module info always comes first.
				callApi_getDocumentList();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	private void callApi_getDocumentList() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/document");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		// Unlike the module info failure, a list failure closes the screen after its toast or log.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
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
				JSONArray array = (JSONArray) bean.get("entity");

				// 최신 글 먼저 (created_at 내림차순)
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0; i<array.length(); i++) {
					list.add(JSONUtil.getJSONObject(array, i));
				}
				// created_at values are compared as text in descending order, which matches time
				// order only when every value uses the same fixed-width format. Missing values
				// compare as empty strings and sort last.
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						return JSONUtil.getString(rhs, "created_at", "").compareTo(JSONUtil.getString(lhs, "created_at", ""));
					}
				});

				// 4개씩 한 줄, 모자란 칸은 json 이 null 인 DTO
				mDataList.clear();
				// For example, 6 posts make two rows: posts 0 to 3, then posts 4 and 5 followed by
				// two padding DTOs whose JSON is null.
				for(int i=0; i<list.size(); i+=4) {
					DocumentDTO[] row = new DocumentDTO[4];
					for(int j=0; j<4; j++) {
						JSONObject json = (i + j < list.size()) ? list.get(i + j) : null;
						DocumentDTO dto = new DocumentDTO();
						dto.setId(JSONUtil.getInteger(json, "id", 0));
						dto.setJson(json);
						row[j] = dto;
					}
					mDataList.add(row);
				}
				// Zero posts leave mDataList empty and the grid blank; this screen shows no
				// separate no-data view.
				mAdapter.notifyDataSetChanged();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1004 글쓰기, 2004 상세 (수정/삭제) → 다시 불러온다
		if(resultCode == RESULT_OK && (requestCode == 1004 || requestCode == 2004)) {
			// Cancelled results and any other request code leave the list as it is.
			callApi_getDocumentList();
		}
	}
}
