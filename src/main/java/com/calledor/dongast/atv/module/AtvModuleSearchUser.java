/*
 * Shows an event's user list in a paged list, with a chart web page in a second tab, and lets
 * staff search, sort, mark send status, delete users and send feedback. getBundle reads the launch
 * extras and picks the mode (event_search, event_my, booth or blank), and init builds the screen
 * from the user's level and group, then calls setdata and getData. getData and getMoreData use the
 * mode to pick one of two list requests, and each response handler filters users by admin_level
 * and appends them to mList. EndlessScrollListener triggers getMoreData as the last row comes into
 * view, and the shared now_page and not_more_data fields tie the scrolling to the requests. Row
 * actions and the status, delete and toggle requests all end by calling getData, which clears the
 * list and reloads page 1.
 */
package com.calledor.dongast.atv.module;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.user.AtvUserProfile;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.ProgressDialogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleSearchUser extends AtvBase {

	private WebView webview = null;

	private Dialog mDialog = null;
	private GListView mList = null;

	private TextView mTxtPlace = null;
	private EditText mEdtSearch = null;
	private Button mBtnSearch = null;
	private LinearLayout llselete = null;
	private TextView tvselete = null;
	private LinearLayout lllist = null;
	private LinearLayout lladdview = null;

	private LinearLayout lltextcode = null;
	private TextView txtcode = null;

	private LinearLayout llset = null;
	private TextView tvset = null;

	private TextView tvtopleft = null;
	private TextView tvtopright = null;

	/**
	 * English event name read from the module JSON in init; for users of level 30 or more it
	 * replaces the title.
	 */
	String eventName_en = "";

	private int mEventID = 0;
	private int mModuleID = 0;

	/**
	 * Event JSON from the launch extras, used for the title, the English name and the photo for
	 * the target tab; it is an empty object when no event id is given, so every has() check on it
	 * fails.
	 */
	private JSONObject mJsonModule = null;

	boolean all_search = true;

	private JSONArray mUserList = null;
	/**
	 * Chooses which name group addSortList puts first and where entries with no name go: 0 puts
	 * the non-Hangul group first, 1 the Hangul group.
	 */
	int mCount = 0;// default 0:eng 1:han
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	/**
	 * Filled from the module properties in each getFinding response and passed on to the profile
	 * screen; it stays null until the first such response arrives.
	 */
	String letter_enable = null;

	private boolean isPart = false;

	String search_text = "";

	/**
	 * Kept as one of these four values by getBundle, so the equals checks later never see null.
	 */
	private String moduletype = ""; // blank | event_search | event_my | booth
	private String booth_title = ""; // 컨트리 이름으로 받기
	private String eventIcon = "";

	/**
	 * Index into the sort choices, sent to the server as the sorting parameter; init sets it to 1
	 * for event_my users of group 12 to 21.
	 */
	private int selete_item = 0;

	/**
	 * Index of the last status choice made in the llset dialog, reopened as the preselected entry.
	 */
	private int selete_check = 0;

	private int userCount = 0;
	private int check_count = 0;

	/**
	 * True while the search box holds text; EndlessScrollListener does not load more pages while
	 * it is set.
	 */
	public boolean isSearch = false;

	/**
	 * Text for the feedback screen, refreshed from each list response; it is empty until the first
	 * response.
	 */
	private String lms_content = "";

	/**
	 * Page number sent with each list request: getData sets it back to 1 and getMoreData adds one.
	 */
	int now_page = 1;

	/**
	 * Stops EndlessScrollListener from asking for another page; the two list requests set it from
	 * the size of each response.
	 */
	boolean not_more_data = false;

	private AlertDialog dialog = null;

	private String targetimage = "";

	/**
	 * Reads the extras that fix mode, event and module for this screen, and always returns true.
	 * booth takes its module id from main_app.contact_module_id in place of the extra, event_my
	 * sets it to 0 because that mode calls the subscribers request and does not use a module, and
	 * any other or missing type becomes the empty string.
	 */
	@Override
	protected boolean getBundle() {

		String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

		isPart = getIntent().getBooleanExtra("isPart", false);
		eventIcon = getIntent().getStringExtra("eventIcon");

		try {
			moduletype = getIntent().getStringExtra("EXTRAS_TYPE");

			if ("booth".equals(moduletype)) {

				booth_title = getIntent().getStringExtra("EXTRAS_TITLE");
				mModuleID = main_app.contact_module_id;

			} else if ("event_search".equals(moduletype)) {

				booth_title = getIntent().getStringExtra("EXTRAS_TITLE");

			} else if ("event_my".equals(moduletype)) {

				booth_title = getIntent().getStringExtra("EXTRAS_TITLE");
				mModuleID = 0;

			} else {
				moduletype = "";
			}

		} catch (Exception e) {
			moduletype = "";
		}

		// Only parsed when an event id came in; with 0, mJsonModule stays empty and init falls
		// back to blank names and no photo.
		if (mEventID > 0) {
			mJsonModule = JSONUtil.createObject(jsonStr);

		} else {
			mJsonModule = new JSONObject();
		}

		return true;
	}

	@Override
	protected void setView() {

		setView(R.layout.atv_list_paging);
	}

	@Override
	protected void findView() {

		mList = (GListView) findViewById(R.id.list);

		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
		webview = (WebView) findViewById(R.id.webview);
		lllist = (LinearLayout) findViewById(R.id.lllist);

		lladdview = (LinearLayout) findViewById(R.id.lladdview);

	}

	@Override
	protected void init() {
		// group_number and user level together decide which tabs and buttons appear: level 25 with
		// group 0 gets the chart tab and the target button.
		JSONObject userinfo = SPUtil.getInstance().getUserInfo(getContext());
		LogUtil.e("userinfo " + userinfo.toString());
		int group_number = JSONUtil.getInteger(userinfo, "group_number");

		// The header holding the two tab labels; tvtopleft and tvtopright are looked up from it
		// further down.
		View v = InflateUtil.inflate(getContext(), R.layout.item_doublebutton,
				null);
		mBaseTop.addView(v);

		// Loads the chart page into webview straight away, so webview must already have been found
		// in findView.
		webviewsetting();

		// 타겟별 보기탭 끄기
		if (!(SPUtil.getInstance().getUserLevel(getContext()) == 25 && group_number == 0)) {
			LinearLayout lldoubletop = (LinearLayout) findViewById(R.id.lldoubletop);
			lldoubletop.setVisibility(View.GONE);

			lllist.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}

		// The search bar, the code row and the count row are added to lladdview before the
		// findViewById calls below, because those ids only resolve once the inflated views are in
		// the window.
		View search = InflateUtil
				.inflate(getContext(), R.layout.item_search, null);
		lladdview.addView(search);

		View code = InflateUtil.inflate(getContext(), R.layout.item_text, null);
		lladdview.addView(code);

		View counts = InflateUtil.inflate(getContext(), R.layout.item_counts,
				null);
		lladdview.addView(counts);

		mBaseTop.setBackgroundColor(Color.WHITE);

		mEdtSearch = (EditText) findViewById(R.id.edtSearch);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mTxtPlace = (TextView) findViewById(R.id.txtPlace);

		llselete = (LinearLayout) findViewById(R.id.llselete);
		tvselete = (TextView) findViewById(R.id.tvselete);

		lltextcode = (LinearLayout) findViewById(R.id.lltextcode);
		txtcode = (TextView) findViewById(R.id.txtcode);

		llset = (LinearLayout) findViewById(R.id.llset);
		tvset = (TextView) findViewById(R.id.tvset);

		tvtopleft = (TextView) findViewById(R.id.tvtopleft);
		tvtopright = (TextView) findViewById(R.id.tvtopright);
		tvtopleft.setSelected(true);
		getDisplaySize();

		// Feedback needs level 20 or lower and is never offered in event_my; the same rule is
		// applied again when the list tab is chosen.
		if (!moduletype.equals("event_my")
				&& SPUtil.getInstance().getUserLevel(getContext()) <= 20) {
			mBtnTopRightTxt2.setVisibility(View.VISIBLE);// 피드백버튼
		}
		mBtnTopRightTxt2.setText("Feedback 발송");
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);

		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		int back_button_bg_yn = 0;
		if (back_button_bg_yn == 0) {
			mBtnTopLeftImg.setBackground(null);
		}

		// Looks for a photo first on the module itself (when it carries a type) and otherwise in
		// the first modules entry of type finding; it is only kept as targetimage for the level
		// 25, group 0 user.
		String photo_1 = "";
		if (mJsonModule.has("type")) {
			photo_1 = JSONUtil.getString(mJsonModule, "photo_1");
		} else if (mJsonModule.has("modules")) {
			JSONArray modules = JSONUtil.getJSONArray(mJsonModule, "modules");
			for (int i = 0; i < modules.length(); i++) {
				JSONObject obj = JSONUtil.getJSONObject(modules, i);

				if (JSONUtil.getString(obj, "type").equals("finding")) {
					photo_1 = JSONUtil.getString(obj, "photo_1");
					break;
				}
			}
		}

		if (SPUtil.getInstance().getUserLevel(getContext()) == 25
				&& group_number == 0 )
		{
			// 목표인원 설정 버튼 보이게 하기
			mBtnTopRightTxt3.setVisibility(View.VISIBLE);
			targetimage = photo_1;
		}
		mBtnTopRightTxt3.setText("목표인원 설정");
		mBtnTopRightTxt3.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		// Pins the target button to the right edge and centres it vertically, with wrap_content
		// height.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnTopRightTxt3.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		mEdtSearch.setHint(LangUtil.getStringFromRes(getContext(), R.string.search_input_find_user));
		mBtnSearch.setText(LangUtil.getStringFromRes(getContext(), R.string.search));

		eventName_en = JSONUtil.getString(mJsonModule, "name_en");

		// The title comes from the EXTRAS_TITLE extra in the two event modes and from the module
		// name otherwise; the level check just below overrides both.
		if ("event_search".equals(moduletype)) {

			mTxtTopTitle.setText(booth_title);

		} else if ("event_my".equals(moduletype)) {
			mTxtTopTitle.setText(booth_title);

			// For groups 12 to 21 the sort label and selete_item are preset to the second choice
			// before the first request, so the first page already comes back sorted that way.
			if (group_number >= 12 && group_number <= 21) {
				tvselete.setText("본인초청");
				selete_item = 1;
			}

		} else {
			String eventName = JSONUtil.getString(mJsonModule, "name");
			mTxtTopTitle.setText(eventName);
		}

		if (SPUtil.getInstance().getUserLevel(getApplicationContext()) >= 30) {
			mTxtTopTitle.setText(eventName_en);
		}

		// The bulk status setting is shown only to level 20 or lower and only in blank mode, not
		// in the booth or event modes.
		if (SPUtil.getInstance().getUserLevel(getApplicationContext()) <= 20
				&& moduletype.equals("")) {// 내가 보는 리스트에서는 이기능 안되게.
			llset.setVisibility(View.VISIBLE);
		}

		// setdata must come before getData so the row maker and scroll listener are in place when
		// the first page arrives.
		setdata();

		getData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 when a screen returns result code 1001; the request code is not
		// checked, so this applies to the profile screen and to any other screen that returns that
		// code.
		if (resultCode == 1001) {
			getData();
		}

	}

	@Override
	protected void configureListener() {

		// 종료
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 검색
		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only used to decide between the two cases; the request itself re-reads and
				// encodes the raw text from mEdtSearch.
				String searchValue = mEdtSearch.getText().toString()
						.toLowerCase();

				// 키보드 내리기
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);

				// Both branches reload page 1; the only difference is isSearch, which turns off
				// paging while a search term is set.
				if (FormatUtil.isNullorEmpty(searchValue)) {
					isSearch = false;
					getData();

				} else {

					isSearch = true;
					getData();

				}
			}
		});

		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands over the last lms_content from a list response, so before any response
				// arrives the feedback screen gets an empty string.
				Intent intent = new Intent(getContext(),AtvSendFeedback.class);
				intent.putExtra("EXTRAS_DATA", lms_content);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);

				startActivity(intent);

			}
		});

		mBtnTopRightTxt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 목표인원설정

				String link_url = "https://server.example"
						+ "/chart/personal_setting"
						+ "?id=" + SPUtil.getInstance().getUserNumber(getContext())
						+ "&email=" + SPUtil.getInstance().getUserID(getContext())
						+ "&event_id=" + mEventID;

				Intent i = new Intent(getContext(), AtvWebViewCust.class);
				i.putExtra("linkaddr", link_url);

				startActivity(i);
			}
		});

		llselete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONUtil.getInteger(SPUtil.getInstance()
						.getUserInfo(getContext()), "group_number");

				// which is the index the alert reports; a negative value means no choice was made
				// and nothing changes.
				final String[] list = getResources().getStringArray(
						R.array.selete_item_11);

				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {

					@Override
					public void onClose(DialogInterface dialog, int which) {

						if (which >= 0) {
							selete_item = which;
							tvselete.setText(list[which]);

							getData();
						}
					}
				});
				alert.showSelet(getContext(), null, selete_item, list);

			}
		});

		llset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String[] list;
				list = getResources().getStringArray(R.array.selete_check);

				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {

					@Override
					public void onClose(DialogInterface dialog, int which) {

						if (which >= 0) {
							selete_check = which;
							tvset.setText(list[which]);
							// Choice 1 sets every status to 1, choice 2 sets every status to 0,
							// and choice 0 only updates the label and sends no request.
							switch (which) {
							case 1:
								callApi_change_check_for_send_status(1);
								break;

							case 2:
								callApi_change_check_for_send_status(0);
								break;

							default:
								break;
							}

						}
					}
				});
				alert.showSelet(getContext(), null, selete_check, list);

			}
		});

		// Chart tab: hides the list and both top buttons except the target button, and shows the
		// web view that webviewsetting has already loaded.
		tvtopleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tvtopleft.setSelected(true);
				tvtopright.setSelected(false);

				mBtnTopRightTxt2.setVisibility(View.GONE);
				mBtnTopRightTxt3.setVisibility(View.VISIBLE);

				lllist.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			}
		});

		// List tab: hides the web view and brings back the feedback button under the same level
		// and mode rule used in init.
		tvtopright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tvtopleft.setSelected(false);
				tvtopright.setSelected(true);

				mBtnTopRightTxt2.setVisibility(View.GONE);
				mBtnTopRightTxt3.setVisibility(View.GONE);

				if (!moduletype.equals("event_my")
						&& SPUtil.getInstance().getUserLevel(getContext()) <= 20) {
					mBtnTopRightTxt2.setVisibility(View.VISIBLE);// 피드백버튼
				}

				lllist.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Installs the paging scroll listener and the row builder on mList; each row binds to one user
	 * JSON object from the responses.
	 */
	private void setdata() {
		mList.setOnScrollListener(new EndlessScrollListener());
		mList.setViewMaker(R.layout.row_user, new GListView.IMakeView() {

			@Override
			public View makeView(GListView.GListAdapter adapter, int position,
					View convertView, ViewGroup parent) {

				// Captured as final so the click handlers below act on this row's user even after
				// the view is reused for another position.
				final JSONObject json = adapter.getItem(position);

				GImageView imgProfile = (GImageView) convertView
						.findViewById(R.id.imgProfile);
				TextView txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				TextView txtCompany = (TextView) convertView
						.findViewById(R.id.txtCompany);

				TextView txtPosition = (TextView) convertView
						.findViewById(R.id.txtPosition);

				TextView txtInstitution = (TextView) convertView
						.findViewById(R.id.txtInstitution);

				ImageView imgPhone = (ImageView) convertView
						.findViewById(R.id.imgPhone);

				ImageView imgHos = (ImageView) convertView
						.findViewById(R.id.imgHos);

				ImageView ivcheckstatus = (ImageView) convertView
						.findViewById(R.id.ivcheckstatus);

				Button btnEvent = (Button) convertView
						.findViewById(R.id.btnUserEventCount);
				final LinearLayout baseRow = (LinearLayout) convertView
						.findViewById(R.id.baseRow);

				LinearLayout llResponseYn = (LinearLayout) convertView.findViewById(R.id.llResponseYn);

				LinearLayout lldelete = (LinearLayout) convertView
						.findViewById(R.id.lldelete);

				JSONUtil.getString(json, "events");

				String phonecall = JSONUtil.getString(json, "phone");
				String hoscall = JSONUtil.getString(json, "introduction_en");

				// The phone icon shows when the user has a phone value and the hospital icon shows
				// when introduction_en is present; both just reflect whether the string is empty.
				if (phonecall.length() < 1) {
					imgPhone.setVisibility(View.GONE);
				} else {
					imgPhone.setVisibility(View.VISIBLE);
				}

				if (hoscall.length() < 1) {
					imgHos.setVisibility(View.GONE);
				} else {
					imgHos.setVisibility(View.VISIBLE);
				}

				// 참석여부
				String attendance_yn = JSONUtil.getString(json, "attendance_yn");
				if ("Y".equals(attendance_yn)) {
					llResponseYn.setVisibility(View.VISIBLE);
				}
				else {
					llResponseYn.setVisibility(View.GONE);
				}

				String photo_1_thumb = JSONUtil.getString(json, "photo_1_thumb",
						"", false);

				if (FormatUtil.isNullorEmpty(photo_1_thumb)) {
					photo_1_thumb = JSONUtil.getString(json, "photo_1", "",
							false);
				}

				final int id = JSONUtil.getInteger(json, "id");

				imgProfile.setImageResource(R.drawable.ic_launcher);

				final JSONArray events2 = JSONUtil.getJSONArray(json, "events");
				// Looks through the user's events for the one whose id matches mEventID and stops
				// after that first match. Only when its pivot accommodation equals the text
				// checked below does it show an alert, and when the alert reports choice 1 it
				// opens the dialer with the contact phone stored in SPUtil.
				imgProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.e("imgProfile click " + json.toString());

						for (int i = 0; i < events2.length(); i++) {
							JSONObject event = JSONUtil.getJSONObject(events2, i);

							if(mEventID != JSONUtil.getInteger(event, "id")) {
								continue;
							}

							JSONObject pivot = JSONUtil.getJSONObject(event, "pivot");

							String accommodation = JSONUtil.getString(pivot, "accommodation");

							if(accommodation != null && accommodation.equals("숙박"))
							{
								Alert alert = new Alert();
								alert.setOnCloseListener(new Alert.OnCloseListener() {

									@Override
									public void onClose(DialogInterface dialog,
														int which) {

										if (which == 1) {

											String phone = SPUtil.getInstance().getContactPhone(getContext());
											Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
											startActivity(intent);

										}
									}
								});
								alert.showAlert(getContext(), "원활한 행사 진행을 위해서\n숙박취소 및 문의사항은\n준비사무국으로 문의해주세요.", true,
										new String[] {
												getString(R.string.alert_call),
												getString(R.string.cancel) });
							}
							break;

						}
					}
				});

				JSONUtil.getInteger(json, "grade_2", 0);
				JSONUtil.getInteger(json, "grade_3", 0);

				getResources().getStringArray(R.array.selete_grade);

				txtName.setText(JSONUtil.getString(json, "name") + "님");
				// Joins greeting and introduction with a slash when the introduction is present,
				// so greeting "A" and introduction "B" give "A / B", and with no introduction just
				// "A".
				String Institution_EN = JSONUtil.getString(json, "greeting");
				
				String introduction_KR = JSONUtil.getString(json, "introduction");
				if (introduction_KR != null && introduction_KR.length() > 0) {
					Institution_EN += " / " + introduction_KR;
				}
						
				txtInstitution.setText(Institution_EN);

				txtCompany.setText(JSONUtil.getString(json, "greeting"));
				txtPosition.setText( JSONUtil.getString(json, "position"));

				final JSONArray eventarray = JSONUtil.getJSONArray(json, "events");

				// ismy counts the events whose pivot register_admin_id equals the current user's
				// number, meaning the events this user registered; it controls whether the delete
				// action appears.
				int ismy = 0;
				int check_for_send = 0;
				for (int i = 0; i < eventarray.length(); i++) {

					JSONObject obj = JSONUtil.getJSONObject(eventarray, i);

					JSONObject pivot = JSONUtil.getJSONObject(obj, "pivot");

					int register_admin_id = JSONUtil.getInteger(pivot,
							"register_admin_id");

					if (register_admin_id == SPUtil.getInstance()
							.getUserNumber(getContext())) {
						ismy++;
					}

				}

				// Delete is never offered in event_my; in the other modes it needs at least one
				// event this user registered.
				if ("event_my".equals(moduletype)) {
					lldelete.setVisibility(View.GONE);
				} else {
					// 내가 초청한 이벤트가 한개라도 있을 경우에만 삭제기능 보임
					if (ismy > 0) {
						lldelete.setVisibility(View.VISIBLE);
					} else {
						lldelete.setVisibility(View.GONE);
					}
				}

				// A missing check_for_send reads as -1 and hides the icon; 0, 1 and 2 pick the
				// unchecked, checked and cancelled images.
				check_for_send = JSONUtil.getInteger(json, "check_for_send", -1);

				if (check_for_send >= 0) {
					ivcheckstatus.setVisibility(View.VISIBLE);

					switch (check_for_send) {
					case 0:
						ivcheckstatus.setImageResource(R.drawable.btn_check);
						break;
					case 1:
						ivcheckstatus.setImageResource(R.drawable.btn_check_on);
						break;
					case 2:
						ivcheckstatus
								.setImageResource(R.drawable.btn_check_cancel_);
						break;

					default:
						break;
					}
				} else {
					ivcheckstatus.setVisibility(View.GONE);
				}

				ivcheckstatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only level 20 or lower can toggle; the request flips this user's status
						// for mEventID and then reloads the whole list.
						if (SPUtil.getInstance().getUserLevel(getContext()) <= 20) {
							callApi_checkToggle(JSONUtil.getInteger(json,
									"id"));
						}
					}
				});

				// The button shows how many events the user has; tapping it lists each event name
				// with that event's own pivot check_for_send icon.
				btnEvent.setText(eventarray.length() + "");

				btnEvent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext(), android.R.style.Theme_Holo_Dialog);

						View customView = getLayoutInflater().inflate(
								R.layout.dialog_finding_list, null);

						LinearLayout lllist = (LinearLayout) customView
								.findViewById(R.id.lllist);

						for (int i = 0; i < eventarray.length(); i++) {

							JSONObject obj = JSONUtil.getJSONObject(
									eventarray, i);
							LogUtil.e("eventarray (" + i + ") " + obj.toString());

							View Addview = InflateUtil.inflate(getContext(),
									R.layout.row_finding_item, null);

							lllist.addView(Addview);

							TextView txtPosition = (TextView) Addview
									.findViewById(R.id.txtPosition);

							ImageView ivcheckstatus2 = (ImageView) Addview
									.findViewById(R.id.ivcheckstatus);

							txtPosition.setText(JSONUtil.getString(obj, "name"));

							JSONObject pivot = JSONUtil.getJSONObject(obj,
									"pivot");
							int row_check_for_send = JSONUtil.getInteger(pivot,
									"check_for_send");

							switch (row_check_for_send) {
							case 0:
								ivcheckstatus2
										.setImageResource(R.drawable.btn_check);
								break;
							case 1:
								ivcheckstatus2
										.setImageResource(R.drawable.btn_check_on);
								break;
							case 2:
								ivcheckstatus2
										.setImageResource(R.drawable.btn_check_cancel_);
								break;

							default:
								break;
							}

						}

						builder.setView(customView);

						// Kept in the dialog field; the transparent window background lets the
						// custom layout draw its own frame, and a touch outside closes it.
						dialog = builder.show();
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						dialog.setCanceledOnTouchOutside(true);

					}
				});

				baseRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the profile for this row's id with the mode, event and
						// letter_enable from the last response; code 1001 on return reloads the
						// list through onActivityResult.
						Intent it = new Intent(getContext(),
								AtvUserProfile.class);
						it.putExtra("isPart", isPart);
						it.putExtra("EXTRAS_TYPE", moduletype);
						it.putExtra("EXTRAS_ID", id);
						it.putExtra("eventId", mEventID);
						it.putExtra("eventIcon", eventIcon);
						it.putExtra("letter_enable", letter_enable);
						startActivityForResult(it, 1001);
					}
				});

				lldelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Alert alert = new Alert();
						alert.setOnCloseListener(new Alert.OnCloseListener() {

							@Override
							public void onClose(DialogInterface dialog,
									int which) {

								// Deletes only when the alert reports choice 1; the request
								// detaches the user from mEventID and reloads the list on success.
								if (which == 1) {

									callApi_deleteUser(JSONUtil.getInteger(json,
											"id"));

								}
							}
						});
						alert.showAlert(getContext(), JSONUtil.getString(json,
								"name")
								+ "님을 삭제하시겠습니까?\n"
								+ "삭제하시면 리스트에서 사라지고 Agency 담당자 이메일로 취소 안내메일이 전송됩니다.", true, new String[] {
								getString(R.string.ok),
								getString(R.string.cancel) });

					}
				});

				return convertView;
			}
		});
	}

	/**
	 * Starts over from page 1 and clears the rows before the request, so the response handler can
	 * append with addItems in both the RELOAD and MORE cases.
	 */
	public void getData() {
		now_page = 1;
		mList.removeAll();

		if ("event_my".equals(moduletype)) {
			callApi_getSubscribers("RELOAD");
		} else {
			callApi_getFinding("RELOAD");
		}
	}

	/**
	 * Asks for the next page without clearing; the MORE handler appends its rows after the ones
	 * already shown.
	 */
	public void getMoreData() {
		now_page++;

		if ("event_my".equals(moduletype)) {
			callApi_getSubscribers("MORE");
		} else {
			callApi_getFinding("MORE");
		}
	}

	/**
	 * Loads one page of users for mModuleID with the current sorting, search text and page number,
	 * adds those whose admin_level is from 20 to 40 to mList, and updates the code row,
	 * lms_content, letter_enable and counts.
	 */
	private void callApi_getFinding(final String type) {

		GPClient client = new GPClient(AtvModuleSearchUser.this, 200);
		client.setUri("https://server.example/api/v1/module/" + mModuleID);
		client.addParameter("_method", "GET");
		client.addParameter("sorting", selete_item);

		try {
			// Java always supports UTF-8, so the catch will not run in practice; if it did,
			// search_text would keep its previous value.
			search_text = URLEncoder.encode(mEdtSearch.getText()
					.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.addParameter("search", search_text);
		client.addParameter("paging", now_page);
		client.addProgress();

		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());

				// 401 shows a toast that no module is registered, 400 and 500 are only logged, and
				// any other status shows the general system alert.
				if (bean.getHttpStatus() == 401) {// 모듈번호 없음
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(
							getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {

				JSONObject json = (JSONObject) bean.get("entity");

				JSONObject json2 = JSONUtil.getJSONObject(json, "module");
				JSONObject proper = JSONUtil.getJSONObject(json2, "properties");

				letter_enable = JSONUtil.getString(proper, "letter_enable");// 문자메세지
																			// 허용/비허용

				String properties_code = JSONUtil
						.getString(proper, "code");

				// The code row is shown once a response carries a non-empty code and is not hidden
				// again by later responses.
				if ( properties_code != null && properties_code.length() > 0) {
					lltextcode.setVisibility(View.VISIBLE);
					txtcode.setText(properties_code);
				}

				JSONObject entities = JSONUtil.getJSONObject(json, "entities");

				lms_content = JSONUtil.getString(entities, "lms_content");

				LogUtil.e("lms_content " + lms_content);

				mUserList = JSONUtil.getJSONArray(entities, "user");

				userCount = JSONUtil.getInteger(entities, "user_count");
				check_count = JSONUtil.getInteger(entities,
						"user_attendance_count");

				JSONArray jsArray = new JSONArray();
				for(int idx = 0; idx < mUserList.length(); idx++) {
					JSONObject userJson = JSONUtil.getJSONObject(mUserList, idx);
					LogUtil.e("mUserList(" + idx + ") " + userJson.toString());

					int admin_level = JSONUtil.getInteger(userJson, "admin_level", 0);

					// Keeps only levels 20 through 40 inclusive; a user with no admin_level reads
					// as 0 and is dropped.
					if(20 <= admin_level && admin_level <= 40) {
						jsArray.put(userJson);
					}
				}

				if ("RELOAD".equals(type)) {

					mList.addItems(jsArray);

					not_more_data = false;
					// 한 페이지(30개)보다 적으면 더 가져올 데이터 없음
					if (mUserList.length() < 30) {
						not_more_data = true;
					}
				} else if ("MORE".equals(type)) {
					LogUtil.i("리스트 데이터 더 가져오기  MORE");
					// A MORE page with any users, even all filtered out, keeps paging on; only an
					// empty or missing array ends it.
					if (mUserList == null || mUserList.length() <= 0) {
						not_more_data = true;
					} else {
						not_more_data = false;
					}
					mList.addItems(jsArray);
				}

				// Fills the count text with the total user count and the attendance count from
				// this response.
				mTxtPlace.setText(String.format(
						LangUtil.getStringFromRes(getContext(),
								R.string.finding_user_count), "" + userCount,
						check_count));

				return null;
			}
		});

		GExecutor.getInstance().execute(client);

	}

	/**
	 * Loads one page of the current user's subscribers for the event_my mode and keeps only
	 * admin_level 40 entries; unlike getFinding it reads no module properties.
	 */
	private void callApi_getSubscribers(final String type) {

		LogUtil.d("callApi_getSubscribers");

		// Set before the request so the scroll listener cannot ask for more pages while this one
		// is still loading; the handler clears it again.
		not_more_data = true;

		GPClient client = new GPClient(AtvModuleSearchUser.this, 200);
		client.setUri("https://server.example"
				+ String.format("/api/v1/user/get_subscribers"));
		client.addParameter("_method", "GET");
		client.addParameter("sorting", selete_item);

		try {
			search_text = URLEncoder.encode(mEdtSearch.getText()
					.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.addParameter("search", search_text);
		client.addParameter("paging", now_page);
		client.addProgress();

		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());

				// On any failure this screen closes after the toast; status 411 gets its own
				// message.
				if (bean.getHttpStatus() == 411) {// 잘못된 요청
					Alert.toastLong(getContext(),
							"user's admin level !=20 !=25");
				} else {

					Alert.toastLong(
							getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}

				finish();
			}
		});

		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {

				JSONObject json = (JSONObject) bean.get("entity");

				JSONObject entities = JSONUtil.getJSONObject(json, "entities");

				lms_content = JSONUtil.getString(entities, "lms_content");

				mUserList = JSONUtil.getJSONArray(entities, "user");

				userCount = JSONUtil.getInteger(entities, "user_count");
				check_count = JSONUtil.getInteger(entities,
						"user_attendance_count");

				JSONArray jsArray = new JSONArray();

				Log.i("회원 조회 결과", mUserList.toString());
				for(int idx = 0; idx < mUserList.length(); idx++) {
					JSONObject userJson = JSONUtil.getJSONObject(mUserList, idx);

					int admin_level = JSONUtil.getInteger(userJson, "admin_level", 0);

					if(admin_level == 40) {
						jsArray.put(userJson);
					}
				}

				if ("RELOAD".equals(type)) {

					// RELOAD always allows more pages here, whatever the size of the response;
					// only an empty MORE response stops paging.
					not_more_data = false;
					mList.addItems(jsArray);
				} else if ("MORE".equals(type)) {
					LogUtil.i("리스트 데이터 더 가져오기 MORE");
					if (mUserList == null || mUserList.length() <= 0) {
						not_more_data = true;
					} else {
						not_more_data = false;
					}
					mList.addItems(jsArray);
				}

				// Shows only the participant total; this response's attendance count is stored but
				// not displayed.
				mTxtPlace.setText(String
						.format(LangUtil.getStringFromRes(getContext(),
								R.string.participants_count), "" + userCount));

				return null;

			}
		});

		GExecutor.getInstance().execute(client);

	}

	/**
	 * Detaches user_id from mEventID. On success the list reloads from page 1, and on any failure
	 * a toast is shown and the screen closes.
	 */
	private void callApi_deleteUser(int user_id) {

		LogUtil.d("callApi_getSubscribers");

		GPClient client = new GPClient(AtvModuleSearchUser.this, 100);
		client.setUri("https://server.example"
				+ String.format("/api/v1/event/" + mEventID
						+ "/detach_event_from_user"));
		client.addParameter("_method", "POST");
		client.addParameter("user_id", user_id);
		client.addProgress();

		client.setDecoder(new GJSONDecoder(3));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());

				if (bean.getHttpStatus() == 410) {// user_id not sent
					Alert.toastLong(getContext(), "user_id not sent");
				} else if (bean.getHttpStatus() == 411) {// user not found
					Alert.toastLong(getContext(), "user not found");
				} else {

					Alert.toastLong(
							getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}

				finish();
			}
		});

		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {

				getData();

				return null;

			}
		});

		GExecutor.getInstance().execute(client);

	}

	/**
	 * Swaps the list for the no-data panel when isNo is true and swaps them back otherwise.
	 */
	private void setNodata(boolean isNo) {
		if (isNo) {
			mTxtNoData.setText(R.string.nodata_user);
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	/**
	 * The view's tag holds the file name of the image now shown, so a URL whose file name matches
	 * the tag is not loaded again. Before a new load the placeholder is set and the tag cleared,
	 * and the callback removes itself, then stores the bitmap and tag, or shows the placeholder
	 * again when no bitmap arrives.
	 */
	private void setImageView(final GImageView imageView, final String url) {
		imageView.setCallback(null);
		if (FormatUtil.isNullorEmpty(url)) {
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_icon);
		} else {
			final String fileName = FileUtil.getFileName(url);
			if (!fileName.equals((String) imageView.getTag())) {
				imageView.setTag(null);
				imageView.setImageResource(R.drawable.img_icon);
				imageView.setCallback(new GImageView.Callback() {

					@Override
					public void callback(int type, Object tag, Bitmap bmp) {
						imageView.setCallback(null);
						if (bmp != null) {
							imageView.setImageBitmap(bmp);
							imageView.setTag(tag);
						} else {
							imageView.setImageResource(R.drawable.img_icon);
						}
					}
				});
				imageView.setImageURLCache("https://server.example" + url, fileName);
			}
		}
	}

	/**
	 * 정렬
	 */
	private void addSortList(JSONArray array) {

		// Splits the users into two groups by whether the name's first character falls in the
		// Hangul syllable range; in booth mode only level 40 users whose country equals
		// booth_title are kept, and in the other modes only levels 30 and 40.
		ArrayList<JSONObject> originEngList = new ArrayList<JSONObject>();
		ArrayList<JSONObject> originHanList = new ArrayList<JSONObject>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = JSONUtil.getJSONObject(array, i);

			if ("booth".equals(moduletype)) {

				String admin_level = JSONUtil.getString(json, "admin_level", "0");

				if (admin_level.equals("40")) {
					String country = JSONUtil.getString(json, "country", "");

					Log.i("booth_title정보", booth_title);
					Log.i("컨트리정보", country);

					if (booth_title.equals(country)) {
						String name = JSONUtil.getString(json, "name", "");
						boolean isHan = true;

						// An empty name cannot be tested by character, so mCount decides its
						// group: 0 sends it to the non-Hangul group, 1 to the Hangul group.
						if (FormatUtil.isNullorEmpty(name)) {
							switch (mCount) {
							case 0:
								originEngList.add(json);
								break;

							case 1:
								originHanList.add(json);
								break;
							default:
								break;
							}

						} else {
							char c = name.charAt(0);

							if ('가' <= c && c <= '힣') {
								isHan = true;
							} else {
								isHan = false;
							}

							if (isHan) {
								originHanList.add(json);
							} else {
								originEngList.add(json);
							}
						}
					}
				} else {
					Log.i("회원레벨이 40이 아닌 경우", admin_level);
				}
			} else {

				String name = JSONUtil.getString(json, "name", "");
				String admin_level = JSONUtil.getString(json, "admin_level","0");

				if (admin_level.equals("40") || admin_level.equals("30")) {

					if (FormatUtil.isNullorEmpty(name)) {
						switch (mCount) {
						case 0:
							originEngList.add(json);
							break;

						case 1:
							originHanList.add(json);
							break;
						default:
							break;
						}

					} else {
						char c = name.charAt(0);

						boolean isHan = true;

						if ('가' <= c && c <= '힣') {
							isHan = true;
						} else {
							isHan = false;
						}

						if (isHan) {
							originHanList.add(json);
						} else {
							originEngList.add(json);
						}

					}
				}
			}

		}

		// 가나다순정렬
		Collections.sort(originHanList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				return JSONUtil.getString(lhs, "name", "").compareTo(
						JSONUtil.getString(rhs, "name", ""));
			}
		});

		// abcd순정렬
		Collections.sort(originEngList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				return JSONUtil.getString(lhs, "name", "").compareTo(
						JSONUtil.getString(rhs, "name", ""));
			}

		});

		// 추천순 정렬
		Collections.sort(originHanList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				// rhs is compared with lhs here, which gives descending starred order.
				return JSONUtil.getString(rhs, "starred", "").compareTo(
						JSONUtil.getString(lhs, "starred", ""));
			}
		});

		// 추천순 정렬
		Collections.sort(originEngList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				return JSONUtil.getString(rhs, "starred", "").compareTo(
						JSONUtil.getString(lhs, "starred", ""));
			}
		});

		// 회원등급 정렬
		Collections.sort(originHanList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				// admin_level is compared as a string, so "30" sorts before "40"; values with
				// different numbers of digits would follow text order, not numeric order.
				return JSONUtil.getString(lhs, "admin_level", "").compareTo(
						JSONUtil.getString(rhs, "admin_level", ""));
			}
		});
		// 회원등급 정렬
		Collections.sort(originEngList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				return JSONUtil.getString(lhs, "admin_level", "").compareTo(
						JSONUtil.getString(rhs, "admin_level", ""));
			}
		});

		// Replaces what the list showed; mCount 0 puts the non-Hangul group first and 1 the Hangul
		// group, and any other value leaves the list empty.
		mList.removeAll();
		LogUtil.e("mCount : " + mCount);
		switch (mCount) {
		case 0:
			mList.addItems(originEngList);
			mList.addItems(originHanList);

			break;

		case 1:
			mList.addItems(originHanList);
			mList.addItems(originEngList);

			break;
		default:
			break;
		}
	}

	private void callApi_getModuleInfo() {
		// 모듈 정보 가져오기

		GPClient client = new GPClient(AtvModuleSearchUser.this);
		client.setUri("https://server.example"
				+ String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");

		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object result, int returnCode,
					String returnMessage, JSONObject resultData) {

				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	/**
	 * Toggles one user's send status for mEventID and reloads the list on a result; failures are
	 * only logged.
	 */
	private void callApi_checkToggle(int user_id) {

		GPClient client = new GPClient(AtvModuleSearchUser.this, 100);
		client.setUri("https://server.example"
				+ String.format("/api/v1/user/%s/check_toggle", user_id));
		client.addParameter("_method", "POST");
		client.addParameter("event_id", mEventID);

		client.setDecoder(new GJSONDecoder(3));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
			}
		});

		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object result, int returnCode,
					String returnMessage, JSONObject resultData) {
				getData();

				return null;
			}
		});

		GExecutor.getInstance().execute(client);

	}

	/**
	 * Sets the send status of every user in mEventID to the given value and shows a toast for 0 or
	 * 1, with an empty message for any other value, then reloads the list.
	 */
	private void callApi_change_check_for_send_status(final int status) {

		GPClient client = new GPClient(AtvModuleSearchUser.this, 100);
		client.setUri("https://server.example"
				+ String.format(
						"/api/v1/event/%s/change_check_for_send_status",
						mEventID));
		client.addParameter("_method", "POST");
		client.addParameter("status", status);

		client.setDecoder(new GJSONDecoder(3));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
			}
		});

		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object result, int returnCode,
					String returnMessage, JSONObject resultData) {

				// The reply is cast to String and only logged; the toast text depends on status
				// alone.
				String resultstr = (String) bean.get("entity");
				LogUtil.e("callApi_change_check_for_send_status resultstr "
						+ resultstr);

				String message = "";

				if (status == 0) {
					message = "출석 상태가 모두 \n해제(으)로 변경되었습니다.";
				} else if (status == 1) {

					message = "출석 상태가 모두 \n출석(으)로 변경되었습니다.";
				}

				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
						.show();

				getData();
				return null;
			}
		});

		GExecutor.getInstance().execute(client);

	}

	private void webviewsetting() {
		// 웹뷰 설정
		WebSettings webSettings = webview.getSettings();
		// JavaScript, popup windows and zoom are turned on for the chart page; caching is off so
		// every load fetches a fresh chart.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Starts at 35 percent scale with a wide viewport so the whole chart fits on screen at
		// first.
		webview.setInitialScale(35);
		webview.getSettings().setUseWideViewPort(true);
		webview.setWebChromeClient(new WebChromeClient() {

			// Each progress step shows the progress dialog and 100 removes it, so the dialog stays
			// up for the whole page load.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 뷰 진행을 보여준다.
				setVisibilityProgress(true);
				// 진행이 끝났으면 없앤다.
				if (newProgress >= 100) {
					setVisibilityProgress(false);
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("shouldOverrideUrlLoading " + url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});

		String link_url = "https://server.example"
				+ "/chart/show_finding_chart"
				+ "?id=" + SPUtil.getInstance().getUserNumber(getContext())
				+ "&email=" + SPUtil.getInstance().getUserID(getContext());

		// Without an event id the chart page is requested for the user only.
		if (mEventID > 0) {
			link_url += "&event_id=" + mEventID;
		}

		webview.loadUrl(link_url);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
	}

	private void setVisibilityProgress(boolean value) {
		if (value == true) {
			addProgress(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
		} else {
			removeProgress();

		}
	}

	/**
	 * The returned dialog replaces mDialog, and the cancel listener is attached only when one is
	 * given.
	 */
	private void addProgress(DialogInterface.OnCancelListener listener) {
		mDialog = ProgressDialogUtil.show(getContext(), mDialog);
		if (listener != null) {
			mDialog.setOnCancelListener(listener);
		}
	}

	private Dialog getProgress() {
		return mDialog;
	}

	private void removeProgress() {
		ProgressDialogUtil.dismiss(mDialog);
	}

	/**
	 * Fires getMoreData when the last row comes into view, pauses while a page loads, and does
	 * nothing while isSearch is set.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		private int visibleThreshold = 30;
		// 현재 페이지
		private int currentPage = now_page;
		// 이전 카운트를 저장합니다. 만약 카운트가 증가했다면 로드가 완료된 것이므로 로딩중을 알려주는 loading을 false처리해줍니다.
		private int previousTotal = 0;
		// 로딩중임을 알리는 값
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (!isSearch) {

				// 전체 아이템의 수가 없었다가 다시 파싱 될 경우 존재하는 이전 카운트도 0으로 변경
				if (totalItemCount == 0) {
					this.previousTotal = 0;
				}

				// 로딩중이면서 전체 아이템의 수가 이전 카운트 보다 커진 경우 데이터 추가를 완료로 판단
				if (loading && (totalItemCount > previousTotal)) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++; // 로딩 완료시 현재 페이지도 증가해 줍니다.
				}

				// 로딩중이 아니면서(데이터 추가가 완료된 상태이면서)
				// 마지막 아이템까지 보이는 경우
				if (!loading
						&& (firstVisibleItem + visibleItemCount) == totalItemCount) {

					if (not_more_data) {
						LogUtil.i("데이터유무 " + not_more_data);
						// 종료
					} else {
						// 다음페이지 요청
						getMoreData();
					}
					loading = true;
				}
			} else {
				LogUtil.i("데이터유무sms dksla " + not_more_data);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// 현재 페이지 반환
		public int getCurrentPage() {
			return currentPage;
		}
	}

}
