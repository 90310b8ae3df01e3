/*
 * An activity that shows one board's documents as a grid of photo rows, four per row, and a
 * horizontal tab strip for switching boards. getBundle reads the event and module ids from the
 * intent. setView binds the tabs to the application's board list. init sizes the thumbnails and
 * requests module info, and that request's success and failure handlers both call getData. getData
 * clears datalist and requests the document list; the success handler packs the entries into
 * arrays of four and attaches them to DocumentListAdapter, which reads the same list. A tab click,
 * or an OK result from the write screen (1004) or the detail screen (2004), reloads the grid.
 */
package com.calledor.dongast.atv.module.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.TabListAdapter;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvTalkTotalList extends AtvBase {
	private HorizontalListView mTablist = null;
	private GridView list = null;

	private LinearLayout  mLlBtnWrite  = null;
	/**
	 * Read from the intent, then replaced by the first tab's id in init and by the clicked tab's
	 * id later; every document request and write intent uses the current value.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Overwritten in getBundle from the stored user info, falling back to -100 when it has no
	 * "id".
	 */
	private int mMyUserId = -1;
	private String mTitle = "";
	
	private String mComponentType = ""; 
	
	private int mComponentId = 0;
	
	private TextView mTxtWrite = null;

	/**
	 * One LayoutParams object applied to every thumbnail in every row, so all four columns share
	 * its size and margins.
	 */
	private LinearLayout.LayoutParams mImgParams = null;
	private int mImgContentHeight = 0;

	private JSONArray mTalkArray = null;

	DocumentListAdapter listAdapter; 
	TabListAdapter tabAdapter; 
	MainApplication mainapp;

	/**
	 * Each element is one grid row of exactly four DocumentDTO; the adapter holds this same list,
	 * so getData's clear() empties the shown rows until the next notifyDataSetChanged.
	 */
	ArrayList<DocumentDTO[]> datalist =new ArrayList<DocumentDTO[]>();
	
	int now_page = 1;  //처음에는 기본 1 로 
	/**
	 * Reset to false by a RELOAD response; a MORE response sets it to true when it returns no
	 * entries.
	 */
	boolean not_more_data = false;

	/**
	 * After setView this points at the application's board list, so the checked flags set here
	 * change the shared TabDTO objects.
	 */
	ArrayList<TabDTO> board_temp_list = new ArrayList<TabDTO>();
	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		mTitle = getIntent().getStringExtra("EXTRAS_TITLE");
		LogUtil.i("mTitlephoto: "+mTitle);

		LogUtil.e("mEventID : "+mEventID);
		LogUtil.e("mModuleID : "+mModuleID);
		LogUtil.e("mComponentId : "+mComponentId);
		LogUtil.e("mComponentType : "+mComponentType);

		
		mMyUserId = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(this), "id", -100);
		// Null extras become empty strings so setText and the write intent never receive null.
		if(mTitle == null) mTitle = "";
		
		if(mComponentType == null) mComponentType = "";

		// The result reports whether both the event id and the module id are positive.
		return mEventID > 0 && mModuleID > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_total_list); //레이아웃 설정 
		mainapp = MainApplication.application;

		board_temp_list.clear();
		board_temp_list = mainapp.boardList;

		list = (GridView) findViewById(R.id.list);	
		mTablist = (HorizontalListView)findViewById(R.id.tablist);
		mTxtWrite = (TextView)findViewById(R.id.txtWrite);
		mLlBtnWrite = (LinearLayout) findViewById(R.id.baseBottom);

		tabAdapter = new TabListAdapter(this, board_temp_list);
		mTablist.setAdapter(tabAdapter);
		mTablist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tab click reads the board's id, name and authority, switches mModuleID,
				// retitles the screen, marks only this tab as checked and reloads the grid.
				JSONObject tabJson = tabAdapter.getItem(position).getJson();

				final int board_module_id = JSONUtil.getInteger(tabJson,"id", 0);
				final String board_name = JSONUtil.getString(tabJson, "name", "");

				// "properties" holds JSON as a string, so it is parsed first; when "authority" is
				// missing, the default 1 applies and the write button is hidden.
				JSONObject object = JSONUtil.createObject(JSONUtil.getString(tabJson, "properties", "", false));
				int authority_int = JSONUtil.getInteger(object, "authority",1);

				// 권한이 1이면 글쓰기 버튼 숨김
				if(authority_int==1) {
					mLlBtnWrite.setVisibility(View.GONE);
				}else {
					mLlBtnWrite.setVisibility(View.VISIBLE);
				}
				mModuleID = board_module_id;

				mTxtTopTitle.setText(board_name);

				// With tabs of ids 5 and 7, clicking id 7 unchecks tab 5 and checks tab 7; if two
				// tabs share an id, both end up checked.
				for(int i=0; i<board_temp_list.size(); i++) {
					TabDTO dto = board_temp_list.get(i);
					JSONObject json = dto.getJson();
					final int dto_id = JSONUtil.getInteger(json,"id", 0);
					if(mModuleID == dto_id) {
						dto.setChecked(true);
					}else {
						dto.setChecked(false);
					}
				}

				tabAdapter.notifyDataSetChanged();

				getData();
			}

		});
		// Checks the first tab, matching init, which sets mModuleID from the first tab.
		if(board_temp_list.size()> 0) { //첫 번째 탭을 선택 상태로 
			board_temp_list.get(0).setChecked(true);
		}


		tabAdapter.notifyDataSetChanged();

	}

	@Override
	protected void findView() {
		mLlBtnWrite = (LinearLayout) findViewById(R.id.baseBottom);
	}

	@Override
	protected void init() {
		LogUtil.e("mComponentType : "+mComponentType);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		// The flag is fixed at 0, so the back button's background is always cleared.
		int back_button_bg_yn = 0;
		if(back_button_bg_yn == 0) {
			mBtnTopLeftImg.setBackground(null);
		}
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_refresh);


		mTxtWrite.setText(LangUtil.getStringFromRes(this, R.string.photo_regist));

		mTxtTopTitle.setText(mTitle);

		//화면 너비 -30dp 를 4로 나눈 값이 이미지 한 변의 크기 
		getDisplaySize();

		// Example: a width of 1080 px at density 3 gives 30dp = 90 px, and (1080 - 90) / 4 =
		// 247.5, truncated to 247 px per side.
		int height = (int) ((mDeviceSize[0]-ImageUtil.dipToPixel(this, 30))/4.0);
		mImgParams = new LinearLayout.LayoutParams(height, height);

		// 3dp left and right margins add 6dp per image, or 24dp across four, which fits inside the
		// 30dp taken off the width.
		mImgParams.setMargins( (int)ImageUtil.dipToPixel(this, 3), (int)ImageUtil.dipToPixel(this, 4), (int)ImageUtil.dipToPixel(this, 3), (int)ImageUtil.dipToPixel(this, 4));

		//16:9 비율 
		mImgContentHeight = (int) (ImageUtil.getDisplaySize(this)[0]* 0.5625);

		// Only the first tab sets mModuleID, but each iteration overwrites the write button's
		// visibility, so it ends up following the last tab's authority until module info answers.
		for(int i=0; i<board_temp_list.size(); i++) {
			TabDTO dto = board_temp_list.get(i);
			JSONObject tabJson = dto.getJson();
			final int dto_id = JSONUtil.getInteger(tabJson,"id", 0);
			if(i==0) {
				mModuleID = dto_id;
			}
			LogUtil.d("json_ttt: "+tabJson);

			JSONObject object = JSONUtil.createObject(JSONUtil.getString(tabJson, "properties", "", false));

			int authority_int = JSONUtil.getInteger(object, "authority",1);

			if(authority_int==1) {
				mLlBtnWrite.setVisibility(View.GONE);
			}else {
				mLlBtnWrite.setVisibility(View.VISIBLE);
			}
		}

		// The document list is loaded only after module info answers (see getData() in its result
		// and failed handlers).
		callApi_getModuleInfo();

	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Passes the current mModuleID, which may come from a tab click; request code 1004
		// triggers a reload in onActivityResult.
		mLlBtnWrite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LogUtil.d("mBtnWrite");
				Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_COMPONENT_ID", mComponentId);
				intent.putExtra("EXTRAS_COMPONENT_TYPE", mComponentType);

				startActivityForResult(intent, 1004);
			}
		});



		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}


	/**
	 * type selects the post-load step: "RELOAD" attaches a fresh adapter, and "MORE" only updates
	 * not_more_data.
	 */
	private void callApi_getDocumentList(final boolean isMy, final String type) {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/document");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));

		// Status 401 shows a toast, 400 and 500 are only logged, and any other status shows the
		// generic system alert; every branch then closes the activity.
		client.addHandler(new GFailedHandler() { //error 핸들러
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(),
							"등록된 모듈이  없습니다.");
				} 
				else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				finish();
			}
		});
		client.addHandler(new IHttpHandler() { //성공핸들러
			@Override
			public GBean handle(GBean bean) {
				// A null "entity" skips the packing loop, leaving datalist empty.
				JSONArray talkArray = (JSONArray)bean.get("entity"); 

				Log.i("게시판 글 데이터 ",  String.valueOf(talkArray));

				// 한 줄에 4개씩 묶어서 추가 
				for(int i=0; talkArray!=null && i<talkArray.length(); i+=4) { 
					// Rows are always four slots wide; for 10 entries, rows start at indices 0, 4
					// and 8, and the last row's slots 10 and 11 get whatever
					// JSONUtil.getJSONObject returns for those indices.
					DocumentDTO[] dto = new DocumentDTO[4];
					for(int j=0; j<4; j++) {
						JSONObject json = JSONUtil.getJSONObject(talkArray, i+j);
						DocumentDTO dtotemp = new DocumentDTO();
						dtotemp.setId(JSONUtil.getInteger(json, "id", 0));
						dtotemp.setJson(json);
						dto[j] = dtotemp;
					}

					datalist.add(dto);

					Log.i("받은 게시물 배열추가 ", Integer.toString(i)+"번째 ");
				}

				// The new adapter wraps the same datalist, so the rows added above are already in
				// it.
				if("RELOAD".equals(type)) {
					not_more_data=false;
					Log.i("리스트뷰 셋팅 ", "RELOAD");
					listAdapter = new DocumentListAdapter(AtvTalkTotalList.this, datalist, mHandler1);
					list.setAdapter(listAdapter);
				} else if("MORE".equals(type)){

					Log.i("리스트 데이터 더 가져오기 ", "MORE");
					if(talkArray==null || talkArray.length()<=0){ // 데이터 없을때 
						not_more_data=true;
					}else  {
						not_more_data=false;
					}
				}

				Log.i("게시물 데이터 배열 사이즈 ", Integer.toString(datalist.size()));
				// Runs after either branch; for "MORE" it relies on an adapter that an earlier
				// RELOAD created.
				listAdapter.notifyDataSetChanged(); 

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Fetches the module's name and authority; because both the failure and success handlers call
	 * getData, the document list loads either way.
	 */
	private void callApi_getModuleInfo() { 
		String url = "/api/v1/module/%s";

		GPClient client = new GPClient(this);
		client.setUri("https://server.example"+ String.format(url, Integer.valueOf(mModuleID)));

		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() { //error 핸들러
			@Override
			public void failedExecute(GBean bean) {
				getData();
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
				JSONObject json = (JSONObject)bean.get("entity");

				JSONObject module_json =  JSONUtil.getJSONObject(json, "module");

				JSONUtil.getJSONObject(json, "entities");

				String module_name =  JSONUtil.getString(module_json, "name", "");
				Log.i("다큐ㄴㅌ리스트 이름 ", module_name);

				// The module's name replaces the title set from the intent in init.
				mTxtTopTitle.setText(module_name);

				JSONObject object = JSONUtil.createObject(JSONUtil.getString(module_json, "properties", "", false));

				// This runs after init's tab loop, so the module's own authority decides the write
				// button's final visibility.
				int authority_int = JSONUtil.getInteger(object, "authority",1);

				if(authority_int==1) {
					mLlBtnWrite.setVisibility(View.GONE);
				}else {
					mLlBtnWrite.setVisibility(View.VISIBLE);
				}
				getData();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	/**
	 * Clearing first stops a reload from appending duplicate rows to the old ones.
	 */
	public void getData() {
		datalist.clear();
		
		callApi_getDocumentList(false, "RELOAD");
	}

	/**
	 * Passed to the adapter as its handler; handleMessage only defers to the base class.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * A result is ignored unless it is RESULT_OK; both the detail screen (2004) and the write
	 * screen (1004) then reload the grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2004) {
				getData();
			} else if (requestCode == 1004) {
				getData();
			}
		}

	}




	/**
	 * getCount is the number of rows, not documents; each row view shows the four entries of one
	 * DocumentDTO array.
	 */
	public class DocumentListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<DocumentDTO[]> moduleItems;

		DocumentListAdapter listAdapter ; 

		/**
		 * These shadow the activity's fields of the same names, so the click handler reads the
		 * outer ones through AtvTalkTotalList.this.
		 */
		private int mEventID = 0;
		private int mModuleID = 0;
		Handler mHandler;

		ImageLoader imageLoader;
		ImageLoader imageLoader2;
		DisplayImageOptions options;

		public DocumentListAdapter(Context context, ArrayList<DocumentDTO[]> moduleItems, Handler handler) { 
			this.context = context;
			this.moduleItems = moduleItems;
			mHandler = handler;

			// Both fields hold the same ImageLoader.getInstance() singleton; setImage uses
			// imageLoader.
			imageLoader = ImageLoader.getInstance();
			imageLoader2 = ImageLoader.getInstance();
			// Images are cached in memory and on disk, scaled to the view's exact size, and
			// decoded as RGB_565 (2 bytes per pixel).
			options = new DisplayImageOptions.Builder() 
					.resetViewBeforeLoading(false)
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

		}  

		@Override
		public int getCount() {
			return moduleItems.size();
		}

		@Override
		public DocumentDTO[] getItem(int position) {
			return moduleItems.get(position); 
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout; only the images, params and listeners are
			// rebound below.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

				convertView = inflater.inflate(R.layout.row_photo_main, null); //한 줄에 4개의 이미지 

			}

			final DocumentDTO[] item = moduleItems.get(position);

			convertView.findViewById(R.id.baseImgContent);

			GImageView imgContent0 = (GImageView) convertView.findViewById(R.id.img0);
			GImageView imgContent1 = (GImageView) convertView.findViewById(R.id.img1);
			GImageView imgContent2 = (GImageView) convertView.findViewById(R.id.img2);
			GImageView imgContent3 = (GImageView) convertView.findViewById(R.id.img3);

			imgContent0.setLayoutParams(mImgParams);
			imgContent1.setLayoutParams(mImgParams);
			imgContent2.setLayoutParams(mImgParams);
			imgContent3.setLayoutParams(mImgParams);

			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.baseContent);

			// The switch maps slot index i to its image view, so slot 0 always fills img0.
			for(int i=0; i<4; i++) {

				JSONObject json = item[i].getJson();

				switch (i) {
				case 0:
					setImage(imgContent0, json);
					break;
				case 1:
					setImage(imgContent1, json);
					break;
				case 2:
					setImage(imgContent2, json);
					break;
				case 3:
					setImage(imgContent3, json);
					break;
				default:
					break;
				}
			}

			return convertView;

		}

		/**
		 * Shows the slot only when its JSON is non-null, loads the image from the server host plus
		 * the "photo_1" path, and opens the detail screen on tap.
		 */
		public void setImage(GImageView image, JSONObject object) {
			if(object != null) {
				image.setVisibility(View.VISIBLE);

			} else {
				image.setVisibility(View.INVISIBLE);
			}
			String content_photo_url = "https://server.example"+JSONUtil.getString(object, "photo_1", "", false);

			imageLoader.displayImage(content_photo_url, image, 
					options, new SimpleImageLoadingListener() { 

				@Override 
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null; 
					// The failure reason is turned into text for the log only; the image view is
					// left unchanged.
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
					default:
						break;
					}
					Log.i("이미지로딩결과message",message);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});

			// The listener is set again on every bind because row views are reused; this way a tap
			// always opens the current row's document.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(AtvTalkTotalList.this, AtvTalkDetail.class);
					intent.putExtra("EXTRAS_JSON_STRING", object.toString());
					// Qualified with AtvTalkTotalList.this to read the activity's ids rather than
					// the adapter's shadowing fields, which stay 0.
					intent.putExtra("EXTRAS_EVENT_ID", AtvTalkTotalList.this.mEventID);
					intent.putExtra("EXTRAS_MODULE_ID", AtvTalkTotalList.this.mModuleID);

					startActivityForResult(intent, 2004);
				}
			}); 
		}
	
	}

}
