/*
 * Shows the main event screen as a ViewPager of AtvModuleMainFragment pages, one per event, with
 * arrow icons and a row of page-mark dots. init creates the adapter and starts two requests: app
 * info, which fills store URLs, the history link and an update prompt, and module counts, whose
 * success handler then loads either the single event at event/2 (when mEventID is 2) or the user's
 * full event list. The list path stores events through DBHelper, adds unseen events to the device
 * calendar, and builds pages through setEventFragment and initPageMark. Users above level 25 get a
 * page per event, while others only get the page whose id matches EXTRAS_ID. Static activity
 * references let logout close the other main screens, and a result from AtvEventList with request
 * code 1111 reloads the list.
 */
package com.calledor.dongast.atv.module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentStatePagerAdapter;
import com.calledor.dongast.atv.AtvFragmentBase;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.atv.event.AtvEventList;
import com.calledor.dongast.atv.event.AtvEventMyEvent;
import com.calledor.dongast.atv.event.AtvEventSettingMain;
import com.calledor.dongast.atv.message.AtvMessage;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.atv.module.talk.AtvTalkDetail;
import com.calledor.dongast.atv.user.AtvUserLogin;
import com.calledor.dongast.atv.user.AtvUserLoginGate;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.CommonUtil;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleMainNew extends AtvFragmentBase {
	
	/**
	 * Static count of the events last loaded: -1 until a response arrives, then the list length,
	 * or 1 on the single-event path. It is sent to AtvEventList as the "myEventLength" extra.
	 */
	static int myEventLength = -1;

	/**
	 * Set in setView so that callApi_logout can call superFinish on this screen through a static
	 * path; it stays null before setView runs.
	 */
	public static AtvModuleMainNew moduleMainNewActivity = null;	
	/**
	 * Copied from AtvUserLoginGate's static field when this class is initialized, so it keeps
	 * whatever value that field had then. The event-list handler closes the gate screen through it
	 * and swallows any exception, including a null reference.
	 */
	public static AtvUserLoginGate userLoginGateActivity = AtvUserLoginGate.userLoginGateActivity;
	
	// 이벤트 ...
	private ViewPager mPager = null;
	/**
	 * Created in init before any request starts, because both the list handler and the
	 * single-event handler add pages to it.
	 */
	private MyFragmentStatePagerAdapter mAdapter = null;
	/**
	 * Holds one 20dp dot per entry of myEventArray; initPageMark rebuilds it from scratch.
	 */
	private LinearLayout mPageMark;
	ImageView ivLeft;
	ImageView ivRight;
	/**
	 * Index of the highlighted dot. onPageSelected resets that child before highlighting the new
	 * one, so it must stay below mPageMark's child count.
	 */
	private int mPrevPosition; 					// 마지막으로 선택된 gallery의 포지션
	
	/**
	 * Taken from the EXTRAS_ID extra, or 0 when absent. It decides whether checkPush runs, which
	 * single page lower-level users see, and whether the event/2 request replaces the list
	 * request.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;	
	private JSONObject mJsonModule = null;
	/**
	 * The array last passed to setEventFragment. The arrow logic and page marks read its length,
	 * so it must be set before initPageMark runs or a page is selected.
	 */
	private JSONArray myEventArray = null;

	/**
	 * Placed between brackets at the start of the invite text. It is not assigned in this class,
	 * so the text shows empty brackets unless other code sets this public field.
	 */
	public String eventName = "";

	private Button mBtnLogout = null;
	private Button mBtnViewMine = null;
	private Button mBtnJoin = null;
	
	
	/**
	 * Filled by callApi_getAppInfo and filled again from SPUtil each time the invite button is
	 * tapped.
	 */
	String android_store_url ="";
	String iphone_store_url = "";
	
	/**
	 * Either the server's my_history_link with the user number appended, or the marker "test",
	 * which makes the view-mine button show a not-ready dialog instead of opening a page.
	 */
	String linkaddr = "";

	/**
	 * Read once, when this activity object is built, from the other classes' static fields; logout
	 * calls superFinish on each of them inside its own try block.
	 */
	AtvEventMyEvent myeventActivity = AtvEventMyEvent.myeventActivity;
	AtvModuleMain moduleMainActivity = AtvModuleMain.moduleMainActivity;
	AtvModuleMainGrid moduleMainGridActivity = AtvModuleMainGrid.moduleMainGridActivity;

	boolean flg = true;

	private DBHelper mDbHelper = null;
	/**
	 * Creates the helper lazily on first use, with this activity as its context, and reuses it on
	 * every later call.
	 */
	private DBHelper getDBHelper() {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}
		
		return mDbHelper;
	}

	// ================================================================= Override

	@Override
	protected boolean getBundle() {
		// Returns true only when EXTRAS_ID is 1 or more, and only then runs checkPush; a missing
		// extra gives 0, so the result is false and no push handling happens.
		boolean ret = false;
		
		getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
		
		if (mEventID >= 1) {
			checkPush();
			ret = true;
		}
		
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_main_new);

		// Publishes this instance so that callApi_logout can finish it through the static field.
		moduleMainNewActivity = this;
	}

	@Override
	protected void findView() {
		mPager			= (ViewPager)findViewById(R.id.pager);
		mPageMark		= (LinearLayout)findViewById(R.id.page_mark);
		
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		
		mBtnLogout = (Button)findViewById(R.id.btnLogout);
		mBtnViewMine = (Button)findViewById(R.id.btnViewMine);
		mBtnJoin = (Button)findViewById(R.id.btnJoin);
	}

	@Override
	protected void init() {
		
		Log.i("AtvModuleMainNew","init()");
		
		// 타이틀 설정
  		mImgTopTitle.setVisibility(View.GONE);
  		mTxtTopTitle.setVisibility(View.VISIBLE);
  		
  		MainApplication myApp = (MainApplication)getApplication();
  		
  		// The title comes from MainApplication rather than a resource, and setEventFragment sets
  		// the same title again.
  		mTxtTopTitle.setText(myApp.getAppTitle());

  		// 메뉴버튼 구성
  		llTopLeftMessage.setVisibility(View.GONE);
  		txtTopLeftMessageCount.setVisibility(View.GONE);
  		imgTopLeftMessage.setVisibility(View.GONE);
  		mBtnTopLeftImg2.setVisibility(View.GONE);
  		
  		mBtnTopLeftImg2.setImageResource(R.drawable.btn_top_search);
  		mBtnTopLeftImg.setVisibility(View.GONE);
  		mBtnJoin.setVisibility(View.GONE);
  		
  		mBtnTopRightTxt.setVisibility(View.GONE);
  		mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.invite));
  		mBtnTopRightTxt.setBackgroundDrawable(null);
  		
  		// Only users above level 25 have the settings and search buttons made visible; for
  		// everyone else this method leaves their visibility unchanged.
  		if(SPUtil.getInstance().getUserLevel(getContext())>25) {
	  		mBtnTopRightImg2.setVisibility(View.VISIBLE);
	  		mBtnTopRightImg3.setVisibility(View.VISIBLE);
  		}
  		mBtnTopRightImg2.setBackgroundResource(R.drawable.btn_top_setting);
  		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_search);  
  		        

  		getDisplaySize();
  		
  		// 프래그먼트 어댑터 선언 (slide up)
		mAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());
		
		// Both requests go through GExecutor independently, so their responses can arrive in
		// either order; only the module-count success leads on to loading events.
		callApi_getAppInfo();

  		callApi_getMyEventModuleCount();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Rebuilds the pager from jsonArray. Users above level 25 get one page per event, each built
	 * with that event's module list read from DBHelper. Other users get only the page whose id
	 * equals mEventID, and the arrows and dots are hidden for them. For example, with ids 3, 5 and
	 * 8 and mEventID 5, a lower-level user sees one page.
	 */
	public void setEventFragment(JSONArray jsonArray) {

		// Clears the adapter and notifies the pager first, so the old fragments are dropped before
		// the new ones are added.
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		
		myEventArray = new JSONArray();

		myEventArray = jsonArray;
		
		// 타이틀 설정
  		MainApplication myApp = (MainApplication)getApplication();
		
		mTxtTopTitle.setText(myApp.getAppTitle());
		
		if(SPUtil.getInstance().getUserLevel(getApplicationContext())>25) {
		
			for (int i=0; i<myEventArray.length(); i++) {
				JSONObject json = JSONUtil.getJSONObject(myEventArray, i);
				
				String name = JSONUtil.getString(json, "name", "");
				int event_id = JSONUtil.getInteger(json, "id", 0);
				JSONArray module_json = getDBHelper().getEventModuleList(event_id);
				
				mAdapter.addItem( new AtvModuleMainFragment(json,module_json,event_id) );
				
			}
		}
		else {
			for (int i=0; i<myEventArray.length(); i++) {
				JSONObject json = JSONUtil.getJSONObject(myEventArray, i);
				
				int event_id = JSONUtil.getInteger(json, "id", 0);
				LogUtil.e("myEventArray test " + event_id + ", " + mEventID);
				
				// 홈에서 클릭한 이벤트만 출력
				if(event_id == mEventID) {
					ivLeft.setVisibility(View.GONE);
					ivRight.setVisibility(View.GONE);	
					mPageMark.setVisibility(View.GONE);
					
					JSONArray module_json = getDBHelper().getEventModuleList(event_id);
					mAdapter.addItem( new AtvModuleMainFragment(json,module_json,event_id) );
				}
			}
		}

		// The check uses the full list length, not the number of pages added. A lower-level user
		// whose mEventID matches no event therefore still gets an adapter with zero pages.
		if (myEventArray.length() > 0) {
			mPager.setAdapter( mAdapter );
			// Keeps two pages on each side of the current page alive.
			mPager.setOffscreenPageLimit(2);
		}

		// The dots are rebuilt from myEventArray's length, which can differ from the number of
		// pages for lower-level users; for those users the dot row is hidden above.
		initPageMark();
	}
	
	@Override
	public void onBackPressed() {
		
		// Users above level 25 get a confirmation dialog, and "yes" moves the task to the back and
		// then finishes. Everyone else leaves this screen at once.
		if(SPUtil.getInstance().getUserLevel(getApplicationContext())>25) {
			String alertTitle = getResources().getString(R.string.app_name);
		    String buttonMessage = "앱을 종료하시겠습니까?";
		    String buttonYes = "네";
		    String buttonNo = "아니오";
		     

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(alertTitle);
		        builder.setMessage(buttonMessage);
		     
		        // A null listener on "no" only dismisses the dialog.
		        builder.setNegativeButton(buttonNo, null);
		        builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                moveTaskToBack(true);
		                finish();
		            }
		        });
		         
		        builder.show();
		}
		else {
			finish();
		}
	}
	
	// ------------------------------------------------------------------------------------- listener
	
	@Override
	protected void configureListener() {
		
		// This button is hidden in init but still has its handler attached, so the handler runs if
		// the button is ever shown.
		mBtnJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvModuleMainNew.this, AtvUserLogin.class);
					
				startActivity(intent);
			}
		});
		
		// The logout request runs only when the user confirms the dialog.
		mBtnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(AtvModuleMainNew.this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle("로그아웃")
		        .setMessage("다른교육 접속을 위해 로그아웃 하시겠습니까?")
		        .setPositiveButton("네", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						callApi_logout();
		            }
		        })
		        .setNegativeButton("아니오", null)
		        .show();
			}
		});
		
		
		mBtnViewMine.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
							
				// Until callApi_getAppInfo succeeds, linkaddr is "", so the web view receives an
				// empty link.
				if("test".equals(linkaddr)) {
					new AlertDialog.Builder(AtvModuleMainNew.this)
								.setMessage("준비중 입니다.")
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int which) {
								  }
								})
								.show();						
				} else {
					Intent intent = new Intent(AtvModuleMainNew.this, AtvWebViewCust.class);
										
					intent.putExtra("linkaddr", linkaddr);
										
					startActivity(intent);
				}
			}
		});
		

		// Opens event settings for mEventID. CLEAR_TOP with SINGLE_TOP reuses an existing instance
		// of that screen in the task instead of stacking a new one.
		mBtnTopLeftImg2.setOnClickListener(new View.OnClickListener() {
			
  			@Override
  			public void onClick(View arg0) {
  				Intent intent = new Intent(AtvModuleMainNew.this, AtvEventSettingMain.class);
  				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  				intent.putExtra("EXTRAS_ID", mEventID);
  				startActivity(intent);
  				
  			}
		});
		
		//초대하기
		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
			
  			@Override
  			public void onClick(View v) {
  				String content = "";
				// The store URLs are read from SPUtil at tap time and replace the values set by
				// callApi_getAppInfo.
				android_store_url = SPUtil.getInstance().getMarketUrl(getContext());
				iphone_store_url = SPUtil.getInstance().getMarketUrlIOS(getContext());
				String strSubject = "[" + eventName + "]"+"에서 귀하를 초대합니다.\n" + "구글플레이에서 다운받기>";
				content = content + android_store_url + "\n" + "앱스토어에서 다운받기>\n" + iphone_store_url;
			
				Intent msg = new Intent(android.content.Intent.ACTION_SEND);
				// With this flag, the chooser's target is dropped from the task when the task is
				// reset.
				msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				msg.putExtra(Intent.EXTRA_TEXT, strSubject + "\n" + content);
				msg.setType("text/plain");
				
				startActivity(Intent.createChooser(msg, LangUtil.getStringFromRes(getContext(), R.string.invite))); 
  				
  			}
		});
		
  		// 이벤트 관리
  		mBtnTopRightImg2.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				Intent intent = new Intent(AtvModuleMainNew.this, AtvEventSettingMain.class);
  				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  				intent.putExtra("EXTRAS_ID", mEventID);
  				startActivity(intent);
  			}
  		});
    
  		// 이벤트 리스트
  		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				// Opens the event list for a result. onActivityResult reloads the event list on
  				// request code 1111 whatever the result code is.
  				Intent intent = new Intent(AtvModuleMainNew.this, AtvEventList.class);
  				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  				intent.putExtra("EXTRAS_ID", 11);
  				intent.putExtra("myEventLength", myEventLength);

  				startActivityForResult(intent, 1111);
  			}
  		});
  		
		// 메시지 화면 이동
  		imgTopLeftMessage.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				Intent intent = new Intent(AtvModuleMainNew.this, AtvMessage.class);
  				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

  				startActivity(intent);
  				
  			}
  		});
  		
  		
  		// 갤러리가 선택 되었을 때 ...
  		// OnPageChangeListener 를 상속 받았을 경우 각각의 함수를 오버라이딩 해줍니다.
  		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
  			@Override
  			public void onPageSelected(int position) {  				
  				// 이전 포지션의 페이지마크를 기본 상태로 돌린다
  				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.page_not);
  				// 현재 포지션의 페이지마크를 선택 상태로 표시한다
  				mPageMark.getChildAt(position).setBackgroundResource(R.drawable.page_select);
  				mPrevPosition = position;
  				
  				// Arrow rule: the first page shows only the right arrow, the last page only the
  				// left, and middle pages show both. With three events, page 0 shows the right
  				// arrow, page 1 both, and page 2 the left. One event, or a user at level 25 or
  				// below, shows none.
  				if(SPUtil.getInstance().getUserLevel(getApplicationContext())>25) {
	  				
	  				if(myEventArray.length()>1) {
	  				
	  					if(position == 0) {
	  						ivLeft.setVisibility(View.GONE);
	  						ivRight.setVisibility(View.VISIBLE);
	  						
	  					} else if(position == myEventArray.length()-1) {
	  						ivLeft.setVisibility(View.VISIBLE);
	  						ivRight.setVisibility(View.GONE);
	  						
	  					} else {
	  						ivLeft.setVisibility(View.VISIBLE);
	  						ivRight.setVisibility(View.VISIBLE);
	  					}
	  				} else {
	  					ivLeft.setVisibility(View.GONE);
	  					ivRight.setVisibility(View.GONE);
	  				}
  				} else {
  					ivLeft.setVisibility(View.GONE);
  					ivRight.setVisibility(View.GONE);
  				}
  			}
  			
  			@Override
  			public void onPageScrolled(int arg0, float arg1, int arg2) {
  			}
  			
  			@Override
  			public void onPageScrollStateChanged(int arg0) {
  			}
  		});
  		
	}
	
	// ------------------------------------------------------------------------------------------------- function
	
	/**
	 * 페이지마크 초기화
	 */
	private void initPageMark() {

		// Sets the arrows from the current mPrevPosition using the same rule as onPageSelected. It
		// then rebuilds the dots with index 0 selected and resets mPrevPosition to 0, so the next
		// page change clears dot 0.
		if(SPUtil.getInstance().getUserLevel(getApplicationContext())>25) {
			if(myEventArray.length()>1) {
				if(mPrevPosition == 0) {
					ivLeft.setVisibility(View.GONE);
					ivRight.setVisibility(View.VISIBLE);
					
				} else if(mPrevPosition == myEventArray.length()-1) {
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.GONE);
					
				} else {
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.VISIBLE);
				}
			} else {
				ivLeft.setVisibility(View.GONE);
				ivRight.setVisibility(View.GONE);
			}
		} else {
			ivLeft.setVisibility(View.GONE);
			ivRight.setVisibility(View.GONE);
		}
		

		// Any exception while clearing the old dots is logged, and the dots are still rebuilt.
		try {
			mPageMark.removeAllViews();
		} catch (Exception e) {
			Log.e("페이지마크 초기화 에러", e.toString());
		}
		

		// One 20dp square dot per event; only index 0 starts highlighted, matching the pager's
		// first page.
		for (int i=0; i<myEventArray.length(); i++) {
			ImageView iv = new ImageView(getApplicationContext());
  			iv.setLayoutParams(new LinearLayout.LayoutParams((int)ImageUtil.dipToPixel(getContext(), 20), (int)ImageUtil.dipToPixel(getContext(), 20)));
  			
  			if (i==0) {
  				iv.setBackgroundResource(R.drawable.page_select);
  			} else {
  				iv.setBackgroundResource(R.drawable.page_not);
  			}
  			
  			mPageMark.addView(iv);
		}		
		
		// 초기하이라이트 카테고리 설정하기 위해서 0을 세팅하게 됨.
		 mPrevPosition = 0;
	}
	
	/**
	 * 내 이벤트 목록을 받아 저장하고 이벤트 프래그먼트를 구성한다
	 */
	private void callApi_getMyEventList() {
		// The stored own-event rows are deleted before the request, so a failed request leaves
		// them empty while the pages on screen stay as they were.
		getDBHelper().deleteEventMy();

		
		GPClient client = new GPClient(this, 200);
  		client.setUri("https://api.eventapp.example/api/v1/event");
  		
  		client.addParameter("_method", "GET");
  		client.setDecoder(new GJSONDecoder(2));
  		
		// check zone
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				// 토큰없음 또는 만료
  		    	if((bean.getHttpStatus())==401) {
  		    		Log.i("마이이벤트 가져오기 실패", "401에러");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==400) {
  		    		LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==500) {
  		    		LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500"); 
  		    	}
  		    	
  		    	else {
  		    		Log.i("마이이벤트 가져오기 기타에러", "");
  		    	}
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
		    	// Success runs these steps in order: calendar insert, copy, store in the database,
		    	// set the main event id, rebuild the pages, close the login gate.
		    	JSONArray jsonArray = (JSONArray)bean.get("entity");
		    	
		    	LogUtil.e("callApi_getMyEventList jsonArray " + jsonArray.toString());
		    	
		    	// Calendar errors are caught, so the list is still stored and shown.
		    	try {
					insertCalendar(jsonArray);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		    	
		    	// Copies each object into a new array in the same order; no reordering happens.
		    	JSONArray sortedJsonArray = new JSONArray();

				List<JSONObject> jsonValues = new ArrayList<JSONObject>();			
				for (int i = 0; i < jsonArray.length(); i++) {			        
			        try {
						jsonValues.add(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
						Log.e("Json exception", e.toString());
					}			
			    }
				

				myEventLength = jsonArray.length();
			    
			    for (int i = 0; i < jsonArray.length(); i++) {
					sortedJsonArray.put(jsonValues.get(i));
				}
			    
			    LogUtil.i("callApi_getMyEventList 이벤트정보 sortedJsonArray " + sortedJsonArray.toString());
			    
			    // 이벤트목록 저장
			    getDBHelper().insertEventList_My(sortedJsonArray);
			    getDBHelper().insertEventList(sortedJsonArray);

				// 이벤트 첫번째 번호 뽑기
			    JSONObject json = JSONUtil.getJSONObject(sortedJsonArray,0);
				
				int id = JSONUtil.getInteger(json, "id");
				int app_admin_id = JSONUtil.getInteger(json, "app_admin_id");
				
				// 첫번째 번호를 '현재이벤트번호'로 저장
				MainApplication myApp = (MainApplication)getApplication();
				myApp.setMainEventId(id);
				
				// setEventFragment already calls initPageMark, so the dots are built twice here
				// with the same result.
				setEventFragment(sortedJsonArray);
				
				initPageMark();
				
				
				try {
					userLoginGateActivity.superFinish();
				} catch(Exception e) {
					
				}	    	
				
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	private void callApi_getMyEventInsertList() {
		// Clears the stored own-event rows like the list path does, but this path writes none
		// back, so they stay empty until the list path runs.
		getDBHelper().deleteEventMy();

		GPClient client = new GPClient(this, 200);
  		client.setUri("https://api.eventapp.example/api/v1/event/2");
  		
  		client.addParameter("_method", "GET");
  		client.setDecoder(new GJSONDecoder(1));
  		
		// check zone
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				// 토큰없음 또는 만료
  		    	if((bean.getHttpStatus())==401) {
  		    		Log.i("마이이벤트 가져오기 실패", "401에러");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==400) {
  		    		LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==500) {
  		    		LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500"); 
  		    	}
  		    	
  		    	else {
  		    		Log.i("마이이벤트 가져오기 기타에러", "");
  		    	}
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
		    	JSONObject jsonobject = (JSONObject)bean.get("entity");
				
				// Fixed at 1 because this path always shows exactly one event.
				myEventLength = 1;

				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			    
			    int event_id = JSONUtil.getInteger(jsonobject, "id", 0);
				JSONArray module_json = getDBHelper().getEventModuleList(event_id);
				// Builds the page from the module list DBHelper holds for this event's id, or for
				// id 0 if the entity has no id.
				mAdapter.addItem( new AtvModuleMainFragment(jsonobject,module_json,event_id) );
				
				mPager.setAdapter( mAdapter );
				mPager.setOffscreenPageLimit(2);
				
			    
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	/**
	 * 아직 캘린더에 등록하지 않은 이벤트만 기기 캘린더에 추가한다
	 */
	private void insertCalendar(JSONArray array) throws JSONException {
		JSONArray notsave = new JSONArray();
		// The key is the user number as text; after a logout that number is -1.
		String userId = SPUtil.getInstance().getUserNumber(getContext())+"";
		JSONArray array_id = new JSONArray();
		JSONObject subobj = new JSONObject();
		for(int index = 0; index < array.length(); index ++) {
			JSONObject json = JSONUtil.getJSONObject(array, index);
			String event_id = JSONUtil.getString(json, "id");
			array_id.put(event_id);
			
		}
		subobj.put(userId, array_id);
		
		String strsavedata = SPUtil.getInstance().getMapFirst(getContext());
		JSONObject savedata = null;
		// A missing or empty saved string starts from a new empty object.
		if(strsavedata != null && strsavedata.length() > 0) {
			savedata = JSONUtil.createObject(strsavedata);
		} else {
			savedata = new JSONObject();
		}
		
		if(savedata.has(userId)) {
			// Re-parses the raw saved string for this user's array; it holds the same content as
			// savedata's entry.
			JSONArray data = JSONUtil.getJSONArray(strsavedata, userId);
			for(int index = 0; index < array_id.length(); index ++) {
				String id = (String)array_id.get(index);
				boolean isSave = false;
				for(int index2 = 0; index2 < data.length(); index2 ++) {
					String data_id = (String)data.get(index2);
					if(data_id.equals(id)) {
						isSave = true;
						break;
					}
				}
				if(!isSave) {
					notsave.put(id);
					data.put(id);
				}
			}
			
			// Remove then put replaces the user's entry with the extended array.
			savedata.remove(userId);
			savedata.put(userId, data);
		} else {
			JSONArray data = new JSONArray();
			for(int index = 0; index < array_id.length(); index ++) {
				String id = (String)array_id.get(index);
				notsave.put(id);
				data.put(id);
			}
			savedata.put(userId, data);
		}
		// The record is saved before any calendar insert, so an id whose insert fails is still
		// marked as added and is not retried later.
		SPUtil.getInstance().setMapFirst(getContext(), savedata.toString());
		for(int index = 0; index < notsave.length(); index ++) {
			String notsave_id = (String)notsave.get(index);
			for(int index2 = 0; index2 < array.length(); index2 ++) {
				JSONObject json = JSONUtil.getJSONObject(array, index2);
				String event_id = JSONUtil.getString(json, "id");
				if(notsave_id.equals(event_id)) {
					String begin_at = JSONUtil.getString(json, "begin_at");
					String end_at = JSONUtil.getString(json, "end_at");
					String event_name = JSONUtil.getString(json, "name");
					try {
						// begin_at and end_at are expected as year-month-day text: characters 0–4
						// are the year, 5–7 the month, and everything from index 8 is the day. Any
						// extra suffix such as a time makes Integer.valueOf throw, and the catch
						// skips only that event.
						int beginYear = Integer.valueOf(begin_at.substring(0, 4));
						int endYear = Integer.valueOf(end_at.substring(0, 4));
						int startMonth = Integer.valueOf(begin_at.substring(5, 7));
						int endMonth = Integer.valueOf(end_at.substring(5, 7));
						int startDate = Integer.valueOf(begin_at.substring(8, begin_at.length()));
						int endDate = Integer.valueOf(end_at.substring(8, end_at.length()));
						
						Uri eventUriString;
						
						// Older platform versions expose the calendar provider under a different
						// authority, so the URI is chosen by SDK level.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							eventUriString = Uri.parse("content://com.android.calendar/events");
						} else {
							eventUriString = Uri.parse("content://calendar/events");
						}
	
						ContentValues eventValues = new ContentValues();
						
						Calendar beginTime = Calendar.getInstance();
						// The month is reduced by one because Calendar months start at zero. The
						// event runs from 12:00 on the start day to 23:59 on the end day in the
						// default time zone, and seconds keep the current time's value.
						beginTime.set(beginYear, startMonth - 1, startDate, 12, 0);
						Calendar endTime = Calendar.getInstance();
						endTime.set(endYear, endMonth - 1, endDate, 23, 59);
						
						long startMillis = beginTime.getTimeInMillis();
						long endMillis = endTime.getTimeInMillis();
	
						eventValues.put("calendar_id", 1);
						
						eventValues.put("title", event_name);
						eventValues.put("dtstart", startMillis);
						eventValues.put("dtend", endMillis);
						eventValues.put("eventTimezone", TimeZone.getDefault().getID());
						
						eventValues.put("eventStatus", 1);
						eventValues.put("hasAlarm", 0);
	
						// A null result makes the Long.parseLong line throw; that and any other
						// failure are caught per event, so the loop carries on.
						Uri eventUri = getContentResolver().insert(eventUriString,
								eventValues);
	
						long eventId  = Long.parseLong(eventUri.getLastPathSegment());
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Stops at the first matching object, so a duplicate id in the response
					// produces only one calendar entry.
					break;
				}
			}
		}
	}
	
	private void callApi_logout() {
		
		GPClient client = new GPClient(this);
		client.setUri("https://api.eventapp.example/api/v1/auth/logout");
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(3));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				// On failure the handler only logs, and the local login data stays in place.
				if((bean.getHttpStatus())==401) {
  		    		Log.i("이미 로그아웃처리", "");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==400) {
  		    		LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==500) {
  		    		LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500"); 
  		    	}
				
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				
				// Clears the stored session: ID and password become empty, the user number becomes
				// -1, and INIT_ACCESS_CODE in spu.sys becomes 0.
				SPUtil.getInstance().logOut(getContext());
				
				// 로그아웃처리
				SPUtil.getInstance().setUserID(getContext(), "");
				SPUtil.getInstance().setUserPW(getContext(), "");
				SPUtil.getInstance().setUserNumber(getContext(), -1);
				
				SPUtil.getInstance().writeInt(getContext(), "spu.sys", "INIT_ACCESS_CODE", 0);
				
				 // Each superFinish has its own try block, so a null or failing reference does not
				 // stop the other screens from closing.
				 try {
					 moduleMainActivity.superFinish();    
				} catch(Exception e) {
					LogUtil.e("moduleMainActivity finish 에러 " + e.toString());
				}	    	
		    		
		  		try {
		  			moduleMainNewActivity.superFinish();  		             
				} catch(Exception e) {
					LogUtil.e("moduleMainNewActivity finish 에러 " + e.toString());
				}
				    	
		  		try {
		  			moduleMainGridActivity.superFinish();  		             
	            } catch(Exception e) {
	            	LogUtil.e("moduleMainGridActivity finish 에러 " + e.toString());
	            }
				// 로그인 화면으로 보냄
				Intent intent = new Intent(AtvModuleMainNew.this, AtvUserLogin.class);
				startActivity(intent);				
				finish();
				
				LogUtil.d("IHttpHandler bean : " + bean.toString());
				
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	
	// 앱 정보 조회 Api
	private void callApi_getAppInfo() {
		// Reads the app record; the failure handler is empty, so on failure the links and store
		// URLs keep their defaults.
		GPClient client = new GPClient(this);
  		client.setUri("https://api.eventapp.example/api/v1/app/1");
  		client.addParameter("_method", "GET");
  		client.setDecoder(new GJSONDecoder(1));
  		
		// check zone
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				JSONObject json = (JSONObject)bean.get("entity");

				// 최신버전 체크
				String version_android = JSONUtil.getString(json, "version_android");
				String href_android = JSONUtil.getString(json, "href_android");
				
				LogUtil.d("version_android : " + version_android);
				String version = CommonUtil.getCurrentVersion(getContext());
				
				// The dot-stripped version is only logged; the comparison below runs
				// CommonUtil.versionNumber on the raw strings.
				version_android = version_android.replace(".", "");
				
				LogUtil.d("version_android : " + version_android);
				LogUtil.d("version : " + version);
				
				int versionIntS = CommonUtil.versionNumber(JSONUtil.getString(json, "version_android"));
		        
		        int versionInt = CommonUtil.versionNumber(version);
		        
				android_store_url = JSONUtil.getString(json, "href_android");
				
				linkaddr = JSONUtil.getString(json, "my_history_link");
				
				int user_number = SPUtil.getInstance().getUserNumber(getApplicationContext());
				
				String str_user_number = String.valueOf(user_number);
				
				// The user number is appended straight to the link, e.g. a link ending in "=" and
				// user 42 gives a link ending in "=42".
				if (!"test".equals(linkaddr)) // "test": 준비중, 번호를 붙이지 않는다
					linkaddr = linkaddr.concat(str_user_number);
				
				LogUtil.d("linkaddr_main: " + linkaddr);
				
				iphone_store_url = JSONUtil.getString(json, "href_iphone");

				// When the server's version number is higher than the installed one, a dialog with
				// only "yes" opens android_store_url; a failure such as no app being able to
				// handle the URL is logged.
				if (versionIntS > versionInt) {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(AtvModuleMainNew.this);
					aDialog.setTitle("알림")
						.setMessage("업데이트가 존재합니다.\n새 버전을 설치하세요.")
						.setPositiveButton("네", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(android_store_url));
									  
			                        startActivity(intent);
								} catch (Exception e) {
									LogUtil.e("ACTION_VIEW 에러: " + e.toString());
								}
								
							}
						})
						.show();
				}

				// Defaults to 0 when the field is missing, and that 0 is stored as well.
				int app_admin_id = JSONUtil.getInteger(json, "app_admin_id", 0);

				SPUtil.getInstance().setAppAdminNumber(getBaseContext(), app_admin_id);
				
		  		// 마켓 URL 저장
				if(!FormatUtil.isNullorEmpty(href_android)) {
					SPUtil.getInstance().setMarketUrl(getContext(), href_android);
				}
				
				JSONArray etc_info = JSONUtil.getJSONArray(json, "events");
				
				JSONObject json2 = JSONUtil.getJSONObject(etc_info, 0);
				
				String contact_phone = JSONUtil.getString(json2, "phone");
				
				String contact_web = JSONUtil.getString(json, "contact_phone");
				
				String contact_email = JSONUtil.getString(json, "contact_email");
				
				String contact_website = JSONUtil.getString(json, "contact_website");
				
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	
	/**
	 * 푸쉬에서 실행됐는지 여부 확인
	 */
	private void checkPush() {
		
		Log.i("체크 푸쉬 인벤트", "호출");
		LogUtil.intent("checkPush", getIntent());
		
		// 발송된 푸쉬인지 여부
		if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
			String push_type_id = getIntent().getStringExtra("push_type_id");
			
			// 톡이 입력되었을때
			if ("1".equals(push_type_id)) {
				Intent intent = new Intent();
		   		 intent.setAction("ACTION_NOTIFY");
	    		 // getExtras is not null here, because getBundle calls this method only after
	    		 // finding EXTRAS_ID of 1 or more among the extras.
	    		 intent.putExtras(getIntent().getExtras());
	    		 intent.setClass(this, AtvTalkDetail.class);
	    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    		 
	    		 startActivity(intent);
			}
			
			// 요청처리가 되었을때
			else if ("2".equals(push_type_id)) {
				Intent intent = new Intent();
		   		 intent.setAction("ACTION_NOTIFY");
	    		 intent.putExtras(getIntent().getExtras());
	    		 intent.setClass(this, AtvTalkDetail.class);
	    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    		 
	    		 startActivity(intent);
			}
			
			// 메세지컴포즈
			else if ("3".equals(push_type_id)) {
				Intent intent = new Intent();
		   		 intent.setAction("ACTION_NOTIFY");
	    		 intent.putExtras(getIntent().getExtras());
	    		 intent.setClass(this, AtvMessageTalk.class);
	    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    		 
	    		 startActivity(intent);
			}
		}
	}
	
	
	/*
	 * 이벤트 변경 받기
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only request code 1111 from the event-list screen is handled; resultCode and data are
		// ignored.
		switch(requestCode) {
		case 1111:
			callApi_getMyEventList();
			break;
		}
	}
	
	
	/**
	 * Stores the latest id per module, then starts the event load. For example, an entry with
	 * module_id "4" and id "120" writes "120" under key "module_id:4-last_id" in spu.sys.
	 */
	private void callApi_getMyEventModuleCount() {
		GPClient client = new GPClient(this);
  		client.setUri("https://api.eventapp.example/api/v1/event/moduleCount");		
  		client.addParameter("_method", "GET");
  		client.setDecoder(new GJSONDecoder(2));
  		
		// check zone
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
  		    	// 토큰없음 또는 만료
  		    	if((bean.getHttpStatus())==401) {
  		    		Log.i("실패", "401에러");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==400) {
  		    		LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
  		    	}
  		    	
  		    	else if((bean.getHttpStatus())==500) {
  		    		LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500"); 
  		    	}
  		    	
  		    	else {
  		    		Log.i("기타에러", "");
  		    	}
				
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				
				JSONArray jsonArray = (JSONArray)bean.get("entity");
				
				// 모듈 카운트
				if (jsonArray != null){
					
					int json_obj_cnt = jsonArray.length();
					
					Log.i("모듈 카운트 데이터 수", Integer.toString(json_obj_cnt));
					for (int i1=0; i1<json_obj_cnt; i1++) {
						JSONObject json2 = JSONUtil.getJSONObject(jsonArray, i1);
		
						if (json2 != null){
							
		    				String obj_module_id = JSONUtil.getString(json2, "module_id");
		    				String obj_last_id = JSONUtil.getString(json2, "id");
		    				
		    				SPUtil.getInstance().readString(AtvModuleMainNew.this, "spu.sys", "module_id:" + obj_module_id + "-last_id", "0");
		    				SPUtil.getInstance().readString(AtvModuleMainNew.this, "spu.sys", "module_id:" + obj_module_id + "-prev_last_id", "0");
		    				
		    				// 모듈별 마지막 id 저장
		    				SPUtil.getInstance().writeString(AtvModuleMainNew.this, "spu.sys", "module_id:" + obj_module_id + "-last_id", obj_last_id);
						}
					}			
				}  
				 
				// mEventID 2 takes the single-event request; every other value loads the full
				// list.
				if(mEventID == 2) { 
					callApi_getMyEventInsertList();
				}
				else {
					callApi_getMyEventList();
				}
				
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
}
