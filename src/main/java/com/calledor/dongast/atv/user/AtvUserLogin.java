/*
 * Login screen activity that asks for an employee number and password and requires consent to two
 * privacy texts before logging in. When the screen opens it fetches both consent texts and titles
 * from the server and shows them in scrollable views; if that fetch fails, the screen closes.
 * Tapping the check image toggles isAgree, which both the finish button and callApi_login test
 * before any request is sent. A successful login stores the cookies and user fields through SPUtil
 * and finishes with RESULT_OK. A separate event path clears the local event table, downloads
 * events, sorts them newest-first by begin_at, saves them, records the first id in the application
 * and opens the main screen.
 */
package com.calledor.dongast.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.atv.module.AtvAgree;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.CommonUtil;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 사용자로그인.
 */
public class AtvUserLogin extends AtvBase {
	/**
	 * Outer scroll view. Touches on the consent texts stop it from intercepting, so the inner
	 * texts can scroll on their own.
	 */
	private ScrollView        mainscroll                = null;
	private EditText          mEdtEmail0				  = null;
	private EditText          mEdtEmail1				  = null;
	private ImageView         mImgEmail				  = null;
	private EditText          mEdtPW					  = null;
	private Button            mBtnFinish				  = null;
	private Button            mBtnCancel                = null;
	private TextView          mTxtPWFind                = null;
	private EditText		  edtName                   = null;
	private EditText		  edtPhone                  = null;    // 사원번호 Edittext
	// 약관동의
	private TextView          tvprivacy1                = null;    // 개인정보수집 Text
	private ImageView         ivAgree                   = null;    // 동의 Check 이미지
	private TextView          tvAgree                   = null;
	private TextView          tvAgree2                  = null;
	private TextView          privacydetail1            = null;	 // 개인정보수집 동의문
	private TextView          privacydetail2            = null;
	// 항목을 누르면 목록상세설명화면으로 넘어가 표시한다
	private TextView          tvprivacylist1            = null;
	private TextView          tvprivacylist2            = null;
	/**
	 * Filled by callApi_getAppInfo from privacy_1_title and privacy_2_title. Until that reply
	 * arrives both entries are null, and the list click handlers pass them to AtvAgree as they
	 * are.
	 */
	private String[]          privacy_title             = new String[2];    // privacy_1_title, privacy_2_title 서버로부터 수신
	/**
	 * Reloaded from the email array each time the picker opens; the close listener indexes it with
	 * the chosen position.
	 */
	private String[] mItems 		  					= null;
	/**
	 * Position of the free-input entry in the email array. Choosing it clears the domain field for
	 * typing instead of copying the item text.
	 */
	private int itemNum									= 1;	//  선택 팝업의 "직접입력" 항목
	private DBHelper mDbHelper		  					= null;
	
	/**
	 * Creates the helper lazily on first use and reuses that one instance after that.
	 */
	private DBHelper getDBHelper() {
		if( mDbHelper == null ) {
			mDbHelper = new DBHelper( this );
		}
		return mDbHelper;
	}

	/**
	 * Consent flag, flipped only by the check image. It is the sole gate on the finish button and
	 * is tested again inside callApi_login.
	 */
	boolean isAgree = false; //개인정보 동의 항목 체크 변수  

	@Override
	protected void setView() {
		setView(R.layout.atv_user_login);
	}

	@Override
	protected void findView() {
		mainscroll				  = (ScrollView)findViewById(R.id.mainscroll);
		mEdtEmail0				  = (EditText)findViewById(R.id.edtEmail0);
		mEdtEmail1				  = (EditText)findViewById(R.id.edtEmail1);
		mImgEmail				  = (ImageView)findViewById(R.id.imgEmail);
		mEdtPW        			  = (EditText)findViewById(R.id.edtPW0);
		mBtnFinish				  = (Button)   findViewById(R.id.btnFinish);
		mBtnCancel			      = (Button)   findViewById(R.id.btnCancel);
		mTxtPWFind			      = (TextView) findViewById(R.id.txtPWFind);
		edtName  		          = (EditText) findViewById(R.id.edtName);
		edtPhone  		          = (EditText) findViewById(R.id.edtPhone);         //사원번호 
		tvprivacy1		  		  = (TextView) findViewById(R.id.tvprivacy1);                         //개인정보동의문1
		ivAgree			          = (ImageView) findViewById(R.id.ivAgree);                         
		tvAgree				      = (TextView)findViewById(R.id.tvAgree);
		tvAgree2			      = (TextView)findViewById(R.id.tvAgree2);
		privacydetail1	          = (TextView)findViewById(R.id.privacydetail1);
		privacydetail2	          = (TextView)findViewById(R.id.privacydetail2);
		tvprivacylist1	          = (TextView)findViewById(R.id.tvprivacylist1);
		tvprivacylist2	          = (TextView)findViewById(R.id.tvprivacylist2);
	}

	/**
	 * Uses the view fields assigned in findView, so findView must have run first or the calls
	 * below fail on null.
	 */
	@Override
	protected void init() {

		mBaseTopTitle.setVisibility( View.GONE);
		mTxtTopTitle.setVisibility( View.VISIBLE);
		mTxtTopTitle.setText( LangUtil.getStringFromRes( getContext(), R.string.login));

		mBtnTopLeftImg.setVisibility( View.VISIBLE);
		mBtnTopLeftImg.setImageResource( R.drawable.btn_top_prev);
		//  뒤로가기 버튼, 배경제거를 한다
		int back_button_bg_yn = 0;
		if(back_button_bg_yn==0){
			mBtnTopLeftImg.setBackground(null);
		}
		
		// 동의문 스크롤 시 바깥 ScrollView가 터치를 가로채지 않도록 한다
		privacydetail1.setMovementMethod(new ScrollingMovementMethod());
		privacydetail2.setMovementMethod(new ScrollingMovementMethod());
		privacydetail1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the TextView still handle the touch, so its
				// ScrollingMovementMethod scrolls while the parent is told not to steal the
				// gesture.
				mainscroll.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		privacydetail2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mainscroll.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// If this request fails, its failure handler closes the activity, so the form cannot be
		// used without the consent texts.
		callApi_getAppInfo();   // 서버에서 개인정보 동의 출력항목 수신해서 privacydetail에서 항목을 표시한다
	}

	@Override
	protected void configureListener() {
		//개인정보동의 체크 이벤트
		ivAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable and the flag change together, so the image always reflects isAgree.
				if(isAgree == true){
					ivAgree.setBackgroundResource(R.drawable.ic_pre_select);			        		
					isAgree = false;
				}else{
					ivAgree.setBackgroundResource(R.drawable.ic_select);
					isAgree = true;
				}
			}
		});
		// 개인정보 항목 클릭하면 상세설명 화면에 표시한다
		tvprivacylist1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent( getContext(), AtvAgree.class);
				// Sends the displayed text. Because the view holds HTML already rendered to spans,
				// toString passes plain text with real line breaks, not markup.
				intent.putExtra( "EXTRAS_DATA", privacydetail1.getText().toString());
				intent.putExtra( "EXTRAS_TITLE", privacy_title[0]);
				startActivity( intent);
			}
		});
		tvprivacylist2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent( getContext(), AtvAgree.class);
				intent.putExtra( "EXTRAS_DATA", privacydetail2.getText().toString());
				intent.putExtra( "EXTRAS_TITLE", privacy_title[1]);
				startActivity( intent);
			}
		});
		
		
		
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//  이메일 선택 팝업
		mImgEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItems = getResources().getStringArray(R.array.email);
				
				Alert alert = new Alert();
		    	alert.setOnCloseListener(
		    			new Alert.OnCloseListener() {
		    				@Override
		    				public void onClose(DialogInterface dialog, int which) {
		    					// Only non-negative positions count as a selection; any other
		    					// value leaves both email fields unchanged.
		    					if(which >=0){
			    					if(which ==itemNum){
			    						mEdtEmail1.setText("");
			    						mEdtEmail1.requestFocus();
			    						CommonUtil.hideKeyPad(mEdtEmail1, false);
			    					}
			    					else{
			    						// Copies the chosen domain text into the second email
			    						// field.
			    						mEdtEmail1.setText(mItems[which]);
			    					}
		    					}
		    				}
		    			});
		    	alert.showSelet( v.getContext(), null, -1,  mItems );
			}
		});

		mEdtPW.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluates the finish button after every password edit.
				checkInput();
			}
		});
		
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		            // Without consent no request is made and an alert with a single OK button is
		            // shown instead.
		            if(isAgree){          //개인정보동의 항목에 대해 동의한 경우만 적용됨
						callApi_login();
		            }
		            else{
		            	Alert alert;
						alert = new Alert();
						alert.showAlert(	getContext(), 
								"약관에 동의해주세요.",
								true, new String[]{LangUtil.getStringFromRes( getContext(), R.string.ok )});
		            }
			} 
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Enables the finish button only when the password has at least 4 characters. For example,
	 * "abc" disables it and "abcd" enables it. The name and employee number fields do not affect
	 * the button.
	 */
	private void checkInput() {
		String pwd = mEdtPW.getText().toString();
		String s = 	edtName.getText().toString() +
				SPUtil.getInstance().getAppGuestEmail(getBaseContext());

		boolean isOk = true;
		isOk &= (pwd.length() >= 4) ? true : false;

		mBtnFinish.setEnabled(isOk);
	}
	
	//  로그인 API 호출
	private void callApi_login() {
		// Runs before any validation, so the stored cookie is cleared even when a check below
		// stops the attempt.
		SPUtil.getInstance().removeCookie(getContext());
    	
			String name = edtName.getText().toString();
        	// The login id is the upper-cased employee number with the stored guest email
        	// appended. For example, input "ab12" with suffix S becomes "AB12" followed by S.
        	final String email = edtPhone.getText().toString().toUpperCase() +               // edtPhone
        			SPUtil.getInstance().getAppGuestEmail(getBaseContext());  
			final String password = mEdtPW.getText().toString();
        	String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        	// Checks run in a fixed order: employee number not empty, then password of 4 or more
        	// characters, then consent. Only the first failing check shows a toast, and no request
        	// is sent.
        	if (edtPhone.getText().toString().length() < 1) { 
        		     Toast.makeText( getApplicationContext(), "사원번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
        	} else if((password.length() >= 4 ? false : true )){
   		            	Toast.makeText( getApplicationContext(), "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
            }  
		
		// 개인정보동의 체크
	    else if(!isAgree){
	       	Toast.makeText( getApplicationContext(), "개인정보활용에 동의해주세요.", Toast.LENGTH_SHORT).show(); 
	    } else{
	    		
			// The name is sent as typed, even when it is empty.
			GPClient client = new GPClient( this);
			client.setUri( "https://api.sample.example/api/v1/auth/login");	// 사용자로그인 API
			client.addProgress();
		    	
			client.addParameter( "_method", "POST");
			
			client.addParameter( "email", email);                // 아이디 = 사원번호 + 게스트 이메일
			client.addParameter( "name", name);
			client.addParameter( "password", password); 
			String devicekey = SPUtil.getInstance().getRegistPushFCMKey(getBaseContext());
			// A missing or empty push key is replaced by the literal placeholder, so device_key is
			// never sent empty.
			if(devicekey == null || "".equals(devicekey)){
				devicekey = "no_device_key";
			}
			// phone_key carries the platform ANDROID_ID of this device.
			client.addParameter( "phone_key", android_id);
			client.addParameter( "device_key", devicekey);
			client.addParameter( "device_type", "1");
			client.addParameter( "app_id", 1);

			
			// Decoder argument 1 is paired here with reading entity as a JSONObject; the event
			// list request uses 2 and reads entity as a JSONArray.
			client.setDecoder( new GJSONDecoder( 1 ));
			client.addHandler( new GFailedHandler() {
				@Override
				public void failedExecute(GBean result) {
					LogUtil.d("failedExecute result.getHttpStatus() : "+result.getHttpStatus());
					// Only 401 and 411 show a message to the user. 414, 400 and 500 are only
					// logged, with 500 also logging the response body, and any other status is
					// silent.
					if(result.getHttpStatus() == 401) {
						Alert.toastLong(getContext(), "로그인 정보를 다시 확인해주세요.");

					}else if(result.getHttpStatus() ==411){
						Alert.toastLong(getContext(), "이미 다른 기기에 로그인 기록이 있습니다.");
					
					}else if(result.getHttpStatus() == 414){
					    LogUtil.d("user is have not attached events : 414");
					    
					}else if(result.getHttpStatus() == 400) {
						 LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

					}else if(result.getHttpStatus() == 500) {
						 LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");

						 JSONObject jsonObject = (JSONObject) result.get("entity");
						 LogUtil.json(jsonObject);
					}
				}
			}); 
	 
			client.addHandler(new IHttpHandler() {
				@Override
				public GBean handle(GBean result) {
					JSONObject json = (JSONObject) result.get("entity");
					LogUtil.json(json);
					
					// Only a non-empty JSON object counts as success. A null or empty body leaves
					// the screen open with no message.
					if(json != null && json.length() > 0) {
					    
					    int userNumber = JSONUtil.getInteger(json, "id");  //id = userNumber 
						int userLevel = JSONUtil.getInteger(json, "admin_level"); 
						int userCategoryId = JSONUtil.getInteger(json, "category_id");
						int group_number = JSONUtil.getInteger(json, "group_number");

						LogUtil.d("GResultHandler userNumber : "+userNumber);
						LogUtil.d("GResultHandler userCategoryId : "+userCategoryId);
						LogUtil.d("GResultHandler group_log : "+group_number);  
													
						// Saves the response cookies first, then the user fields. The stored user
						// id is the composed id from above, and the social id is reset to empty.
						SPUtil.getInstance().setCookie( getContext(), (Cookie[])result.get("cookies") );
						
						SPUtil.getInstance().setIsLogin( getContext(), true);
						SPUtil.getInstance().setUserInfo( getContext(), json);
						SPUtil.getInstance().setUserID(  getContext(), email);
						SPUtil.getInstance().setUserFBID(  getContext(), "");
						SPUtil.getInstance().setUserPW( getContext(), password);
						SPUtil.getInstance().setUserNumber( getContext(), userNumber); 
						SPUtil.getInstance().setUserLevel( getBaseContext(), userLevel );   
						SPUtil.getInstance().setUserCategoryId( getBaseContext(), userCategoryId );  
					    SPUtil.getInstance().setGroupNumber( getBaseContext(), group_number );  

						// Reports success to the calling activity before closing.
						setResult(RESULT_OK);
						finish();
					}

					return null;
				}
			});
			GExecutor.getInstance().cancelAndExecute( client);

	    }
	}
	
	/**
	 * Deletes the user's stored events before the request starts, so a failed request leaves that
	 * table empty.
	 */
	private void callApi_getMyEventList() {


		getDBHelper().deleteEventMy();

		GPClient client = new GPClient( this) ;
		client.setUri("https://api.sample.example/api/v1/event");   // app event 접속
		client.addParameter( "_method", "GET");	
		client.setDecoder(new GJSONDecoder( 2 ));
		client.addHandler( new GFailedHandler() {
			@Override
			public void failedExecute(GBean result) {
				LogUtil.d("failedExecute result : "+result.toString());
				LogUtil.d("failedExecute result.getHttpStatus() : "+result.getHttpStatus());
				if(result.getHttpStatus() == 401) {
					Log.i("마이이벤트 가져오기 실패", "401에러");

				}else if(result.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				}else if(result.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Log.i("마이이벤트 가져오기 기타에러","");
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean result) {
				JSONArray jsonArray = (JSONArray) result.get("entity");
				LogUtil.d("jsonArray : "+jsonArray.toString());

		    	// addSortList does the storing and the navigation, so this handler only hands over
		    	// the array.
		    	addSortList( jsonArray);


				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute( client);
	}

	/**
	 * Copies each object into a list, sorts it by begin_at in descending string order, writes the
	 * result to the database, stores the first id in the application, then opens the main screen
	 * and closes this one.
	 */
	private void addSortList( JSONArray input) {
		JSONArray sortedJsonArray = new JSONArray();

		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		for (int i = 0; i < input.length(); i++) {
			try{
				jsonValues.add( input.getJSONObject(i));
			} catch(JSONException e) {
				Log.e("Json exception", e.toString());
			}
		}

		// begin_at 기준 내림차순 정렬
		Collections.sort( jsonValues, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				// The arguments are swapped to get descending order, and the strings are compared
				// as text, not as numbers. For example, "9" sorts ahead of "10". A missing
				// begin_at becomes "" and sorts last.
				return JSONUtil.getString(rhs, "begin_at", "").compareTo(JSONUtil.getString(lhs, "begin_at", ""));
			}	
		});

		for (int i = 0; i < input.length(); i++){
			sortedJsonArray.put(jsonValues.get(i));          //정렬시킨 JsonArray
		}

		getDBHelper().insertEventList_My( sortedJsonArray );

		LogUtil.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray "+sortedJsonArray.toString());
		// Index 0 after sorting is the entry with the greatest begin_at string, and that entry
		// becomes the main event id.
		int id = JSONUtil.getInteger( JSONUtil.getJSONObject( sortedJsonArray, 0), "id");
		MainApplication myApp = (MainApplication)this.getApplication();
		myApp.setMainEventId(id);

		Intent i = new Intent( getApplicationContext(), AtvOneAppMain.class);
		// SINGLE_TOP reuses the main screen if it is already on top, and finish removes this login
		// screen from the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	//서버에서 개인정보 동의문 수신
	private void callApi_getAppInfo() {

		GPClient client = new GPClient( this);
		client.setUri(
				"https://api.sample.example/api/v1/app/1");            //개인정보폼 API
		client.addParameter( "_method", "GET");
		client.setDecoder(new GJSONDecoder( 1 ));
		client.addHandler( new GFailedHandler() {
			@Override
			public void failedExecute(GBean result) {
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				finish();	// 동의문 없이 동의하고 로그인하지 않도록
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean result) {
				JSONObject json = (JSONObject) result.get("entity");

				String privacy_1_title= JSONUtil.getString(json, "privacy_1_title");
				String privacy_2_title= JSONUtil.getString(json, "privacy_2_title");
				String privacy_1_content= JSONUtil.getString(json, "privacy_1_content");
				String privacy_2_content= JSONUtil.getString(json, "privacy_2_content");


				// Kept so the list click handlers can pass the titles to the detail screen.
				privacy_title[0]=privacy_1_title;
				privacy_title[1]=privacy_2_title;

				// Only the first title is shown in the consent sentence; the second title is used
				// only by the second list item.
				tvprivacy1.setText("본인은 회사의 "+privacy_1_title+"에 관한 설명을 모두 이해하였고,");
				// Newlines are turned into <br/> first, because Html.fromHtml treats raw newlines
				// as whitespace and would merge the lines.
				privacydetail1.setText(new SpannableString(Html.fromHtml( toHtml(privacy_1_content))));
				privacydetail2.setText(new SpannableString(Html.fromHtml( toHtml(privacy_2_content))));

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute( client);
	}

	/**
	 * Replaces each newline with <br/> and leaves all other characters, including any markup,
	 * unchanged.
	 */
	private String toHtml(String text) {
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);

		// Walks from the end so that growing one character into five does not shift the positions
		// still to be checked. For example, "a\nb" becomes "a<br/>b".
		for(int i=ssBuilder.length()-1; i >= 0; i--) {
			if(ssBuilder.charAt(i) == '\n') {
				ssBuilder.replace(i, i+1, "<br/>");
			}
		}
		return ssBuilder.toString();
	}

}
