/*
 * Event category screen with seven tiles showing participation counts. Tapping a tile opens the
 * event list for that category, and a search box shows matching events with a button to register
 * them. On init it fetches all events from the server, stores them through DBHelper and rebuilds
 * the tile counts from the DB; on failure it still binds from whatever the DB already holds.
 * Search reads only the DB and fills the GListView through makeView. Registering calls the server,
 * marks the event in the DB and reruns the search, while a two-hit counter decides when the
 * progress dialog closes.
 */
package com.calledor.dongast.atv.event;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.ProgressDialogUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvEventCategory extends AtvBase implements GListView.IMakeView {

	/**
	 * These are the message codes mHandler understands; stopDownLoad explains why PROGRESS_STOP is
	 * sent twice.
	 */
	private static final int PROGRESS_SHOW = 1 ;
	private static final int PROGRESS_STOP = 2 ;

	private LinearLayout mTab1 = null;
	private ImageView mImgSearch = null;
	private EditText mEdtSearch = null;
	private ImageView mBtnSearch = null;
	private ScrollView mBaseNodata = null ;
	private GListView mList = null;

	private DBHelper mDbHelper = null ;
	/**
	 * Bitmaps keyed by the "RS" + size + file name string from setImageView_Icon. Rows scrolling
	 * back into view reuse a downloaded image instead of fetching it again.
	 */
	private HashMap<String, Bitmap> mImgMap = new HashMap<String, Bitmap>();
	/**
	 * Seven tiles; index i stands for category id i+1, both when binding counts and in the click
	 * intent.
	 */
	private ArrayList<LinearLayout> mBaseList = null ;

	private Dialog mProgressDownLoad = null;
	/**
	 * Counts the PROGRESS_STOP messages received since the dialog was last shown.
	 */
	private int mProgressHitCount = 0;

	/**
	 * Creates one helper on first use and reuses it for the rest of the activity.
	 */
	private DBHelper getDBHelper(){
		if(mDbHelper == null){
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper ;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_event_category);
	}

	@Override
	protected void findView() {

		// 검색영역
		View view = InflateUtil.inflate(getContext(), R.layout.item_search_category, null);
		mBaseTop.addView(view);

		mList = (GListView) findViewById(R.id.list);
		mBaseNodata  = (ScrollView) findViewById(R.id.baseNodata);

		mBaseList = new ArrayList<LinearLayout>();
		mBaseList.add((LinearLayout) findViewById(R.id.base0));
		mBaseList.add((LinearLayout) findViewById(R.id.base1));
		mBaseList.add((LinearLayout) findViewById(R.id.base2));
		mBaseList.add((LinearLayout) findViewById(R.id.base3));
		mBaseList.add((LinearLayout) findViewById(R.id.base4));
		mBaseList.add((LinearLayout) findViewById(R.id.base5));
		mBaseList.add((LinearLayout) findViewById(R.id.base6));

		// 검색영역 Holding
		mTab1 = (LinearLayout) findViewById(R.id.tab1);
		mImgSearch = (ImageView) findViewById(R.id.imgSearch);
		mEdtSearch = (EditText) findViewById(R.id.edtSearch);
		mBtnSearch = (ImageView) findViewById(R.id.btnSearch) ;

	}

	@Override
	protected void init() {

		// TOP영역 Setting
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_event_search));

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		InterfaceSet.IRefresh txtCategory = (InterfaceSet.IRefresh) findViewById(R.id.txtCategory);
		txtCategory.refresh();

		// 검색영역
		mEdtSearch.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_event_search));

		// LIST 설정
		mList.setViewMaker(R.layout.row_event, this);
		mList.setNoData(mBaseNodata);
		// The no-data view starts visible; searchEvent hides it once results arrive.
		mList.setNoDataVisibility(true);

		// Runs on every init, so each onRefresh also fetches from the server again.
		callApi_eventList_All();

	}

	private void callApi_eventList_All(){

		// Client 작성
		GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example/api/v1/event/all");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));

		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				// Failure still binds from the DB, so the tiles show counts saved by an earlier
				// successful fetch, or zeros.
				initDataBinding();
			}
		});

		client.addHandler(new GResultHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {

				// The decoded result is used as an array of events. Rows are written to the DB
				// before binding, so initDataBinding reads the fresh data.
				JSONArray jsonArray = (JSONArray) result ;
				LogUtil.e("jsonArray : " + jsonArray.length());

				// 01. DB Insert
				getDBHelper().insertEventList(jsonArray);

				// 02. 화면 설정
				initDataBinding();

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);

	}

	// 화면 설정
	private void initDataBinding(){

		// 01. DB 인원조사
		JSONArray jsonArray = getDBHelper().getEventGroupByCount();

		// 02. 화면 Count 설정
		int i = 0;
		// Every tile is first reset to zero so a category missing from the DB shows no stale
		// count. Tile 6 also gets an event count next to the participant count.
		for (i=0;i<mBaseList.size();i++) {
			setCount(mBaseList.get(i), 0);

			// 06 : 이벤트 수도 함께 표시
			if(i == 6){
				String event_count = String.format(LangUtil.getStringFromRes(getContext(), R.string.event_count), FormatUtil.toPriceFormat(0.0));
				String people_count = String.format(LangUtil.getStringFromRes(getContext(), R.string.participation), FormatUtil.toPriceFormat(0.0));
				((TextView) mBaseList.get(i).findViewById(R.id.txtPerson)).setText(event_count+" / "+people_count);
			}
		}

		// Each DB row carries category_id, counts (the number of events) and num_user (the number
		// of participants).
		for (i = 0; i < jsonArray.length(); i++) {

			JSONObject json = JSONUtil.getJSONObject(jsonArray, i) ;
			int category_id = JSONUtil.getInteger(json, "category_id", 0);
			int counts = JSONUtil.getInteger(json, "counts", 0);
			int num_user = JSONUtil.getInteger(json, "num_user", 0);

			// Ids are 1-based: category_id 1 maps to index 0 and 7 maps to index 6. A missing or 0
			// id becomes -1, and ids of 8 or more fall outside the list; both are skipped.
			category_id = category_id -1;

			if( category_id >= 0 ){
				if( (category_id > -1) && (category_id < mBaseList.size()) ) {

					// 06 : 이벤트 수도 함께 표시
					if(category_id == 6){
						String event_count = String.format(LangUtil.getStringFromRes(getContext(), R.string.event_count), FormatUtil.toPriceFormat(counts));
						String people_count = String.format(LangUtil.getStringFromRes(getContext(), R.string.participation), FormatUtil.toPriceFormat(num_user));
						((TextView) mBaseList.get(6).findViewById(R.id.txtPerson)).setText(event_count+" / "+people_count);
					}else{
						setCount(mBaseList.get(category_id), num_user);
					}
				}
			}
		}

	}

	/**
	 * Writes the participation text for num_user into the txtPerson view inside the given tile.
	 */
	private void setCount(LinearLayout base, int num_user){
		TextView tv = (TextView) base.findViewById(R.id.txtPerson);
		tv.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.participation), FormatUtil.toPriceFormat(num_user)));
	}

	@Override
	protected void configureListener() {

		initTopButtonConfigureListener();

		for (int i = 0; i < mBaseList.size(); i++) {

			// A final copy is made per iteration so each tile's listener sends its own 1-based
			// category id.
			final int id = i+1 ;
			mBaseList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AtvEventCategory.this, AtvEventList.class);
					intent.putExtra("EXTRAS_ID", id);
					// Request code 1111 pairs with onActivityResult, which closes this screen when
					// the list screen returns RESULT_OK.
					startActivityForResult(intent, 1111);
				}
			});
		}

		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String searchValue = mEdtSearch.getText().toString() ;
				// Empty input only shows a toast; searchEvent reads the field again itself.
				if(FormatUtil.isNullorEmpty(searchValue)){
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_search));
				}else{

					// 검색 요청
					searchEvent();
				}

			}
		});

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AtvEventCategory.this.finish();
			}
		});

	}

	private void searchEvent(){

		String searchValue = mEdtSearch.getText().toString() ;
		// The search only sees events already stored by callApi_eventList_All during this run or
		// an earlier one.
		JSONArray jsonArray = getDBHelper().getEventList_All_Search(searchValue);

		// A null or empty result keeps the current list and only shows a toast; otherwise the list
		// is cleared and refilled.
		if( (jsonArray == null) || (jsonArray != null && jsonArray.length() < 1) ){
			Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));
		}else{
			mList.removeAll();
			mList.addItems(jsonArray);
			mList.setNoDataVisibility(false);
		}

	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {

		final JSONObject json = (JSONObject) adapter.getItem(position) ;
		final GImageView imgProfile = (GImageView) convertView.findViewById(R.id.imgProfile);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtPlace = (TextView) convertView.findViewById(R.id.txtPlace);
		Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);

		String imgUrl = JSONUtil.getString(json, "icon", "", false);
		int isMy = JSONUtil.getInteger(json, "isMy", 0);
		final int id = JSONUtil.getInteger(json, "id", 0);
		txtTitle.setText(JSONUtil.getString(json, "name"));
		txtPlace.setText(JSONUtil.getString(json, "location"));

		String begin_at = JSONUtil.getString(json, "begin_at", "", false);
		String end_at = JSONUtil.getString(json, "end_at", "", false);
		// The first five characters of begin_at are removed from end_at wherever they occur, so a
		// shared prefix is not shown twice. For example, begin_at "ABCDE-1" and end_at "ABCDE-2"
		// show as "ABCDE-1 ~ -2". A begin_at shorter than five characters leaves end_at unchanged.
		if (begin_at.length() >= 5) {
			end_at = end_at.replace(begin_at.substring(0, 5), "");
		}
		txtDate.setText(begin_at+" ~ "+end_at);

		// The size "100" goes into both the cache key and the wrapped download URL.
		setImageView_Icon(imgProfile, imgUrl, "100", R.drawable.ic_launcher);

		// For rows where isMy is 1, tapping the row closes the screen. Other rows show btnDelete,
		// which asks to register the event, and drop a row listener left on a recycled view.
		if(isMy == 1){

			btnDelete.setVisibility(View.GONE);
			imgArrow.setVisibility(View.VISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					AtvEventCategory.this.finish();
				}
			});

		}else{

			btnDelete.setVisibility(View.VISIBLE);
			imgArrow.setVisibility(View.GONE);
			convertView.setOnClickListener(null);

		}

		// This listener is set on every row, including rows whose button is hidden. Only which ==
		// 1 from the dialog registers the event with this row's id.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Alert alert = new Alert() ;
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override public void onClose(DialogInterface dialog, int which) {
						if(which == 1){
							callApi_addEvent(id);

						}
					}
				});

				alert.showAlert(getContext(),
								LangUtil.getStringFromRes(getContext(), R.string.event_download), true,
								new String[] { LangUtil.getStringFromRes(getContext(), R.string.confirm),
											   LangUtil.getStringFromRes(getContext(), R.string.cancel) });


			}
		});

		return convertView ;
	}

	private void setImageView_Icon(final GImageView v, final String url, final String size, final int noImgResID){

		// The key is "RS", then the size, then whatever FileUtil.getFileName returns for the url.
		// With size "100", that gives "RS100" followed by the name. The same key tags the download
		// and indexes mImgMap.
		final String fileName = "RS" + size + FileUtil.getFileName(url);
		// The old callback is cleared first so a recycled view does not receive a download started
		// for its previous row.
		v.setCallback(null);

		if(FormatUtil.isNullorEmpty(url)){
			v.setImageResource(noImgResID);
		}else{
			if(mImgMap.containsKey(fileName)){
				v.setImageBitmap(mImgMap.get(fileName));
			}else{
				v.setImageResource(noImgResID);
				v.setCallback(new GImageView.Callback() {

					@Override public void callback(int flag, Object tag, Bitmap bmp) {

						v.setCallback(null);

						// flag 1 : 다운로드 성공
						if (flag == 1 && fileName.equals((String)tag) && bmp != null) {
							v.setImageBitmap(bmp);
							v.setTag(url);
							mImgMap.put(fileName, bmp);
						} else {
							v.setImageResource(noImgResID);
						}
					}
				});
				v.setImageURLCache(ImageUtil.wrapImgUrl(url, size), fileName);
			}
		}

	}


	private void callApi_addEvent(final int id) {

		// The dialog opens now, and a PROGRESS_STOP is queued for 4000 ms later. Together with the
		// stop sent on success or failure, only the second stop dismisses the dialog, so it stays
		// up for about four seconds even when the response is fast.
		mHandler.sendEmptyMessage(PROGRESS_SHOW);
		mHandler.sendEmptyMessageDelayed(PROGRESS_STOP, 4000);

		// Client 작성
		GPClient client = new GPClient(this, 200);
		client.setUri("https://eventapp.example/api/v1/event/" + id + "/register");
		client.addParameter("_method", "GET");
		client.addProgress() ;
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {

			@Override public void failedExecute(GBean bean) {
				mHandler.sendEmptyMessage(PROGRESS_STOP);
			}
		});

		client.addHandler(new IHttpHandler() {

			@Override public GBean handle(GBean bean) {
				// Marks the event as the user's own in the DB, then rebuilds the list from the DB
				// through the same search text.
				getDBHelper().insertEvent_My(id);
				searchEvent();
				mHandler.sendEmptyMessage(PROGRESS_STOP);
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);

	}

	/**
	 * The handler is created on the thread that builds the activity, and both the immediate and
	 * the delayed messages run dialog work there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == PROGRESS_SHOW ){
				showDownLoad();
			}else if ( msg.what == PROGRESS_STOP ){
				stopDownLoad();
			}
		}
	};

	private void showDownLoad() {
		// Reset on each show so the two-stop count starts over.
		mProgressHitCount = 0;
		mProgressDownLoad = ProgressDialogUtil.showCustom(getContext(), mProgressDownLoad);
	}

	private synchronized void stopDownLoad() {
		mProgressHitCount++;
		// Example: a server reply at 1 s brings the count to 1, and the delayed stop at 4 s brings
		// it to 2 and dismisses the dialog.
		if (mProgressHitCount >= 2){
			ProgressDialogUtil.dismiss(mProgressDownLoad);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1111 && resultCode == RESULT_OK){
			finish() ;
		}

	}

	@Override
	protected void onRefresh() {
		// A refresh reruns the whole setup, including a new server fetch.
		init();
	}

}
