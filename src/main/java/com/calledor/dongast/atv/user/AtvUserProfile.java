/*
 * Shows one member's profile screen in one of three modes: the member editing their own profile, a
 * viewer of level 20 or below editing another member, or a higher-level viewer seeing another
 * member read-only with message and block buttons. getBundle reads the member number, event id and
 * launch flags from the intent. init then sets up the chosen mode and calls callApi_getUserInfo,
 * whose handler stores the server JSON in mUserInfo and fills the form through initInfo and
 * setImageView. Up to five photos sit in mImgPhoto, and each view's tag holds its image path; the
 * photo dialog, the crop callback and callApi_updateUser all read and write those tags. A local
 * DBHelper keeps per-member memos and starred flags alongside the server calls.
 */
package com.calledor.dongast.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.crop.Crop;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;

import java.util.ArrayList;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvUserProfile extends AtvBase {
	private GImageView mImgProfile = null;
	private TextView mTxtName = null;
	private EditText mEdtGreeting = null;
	/**
	 * Event id from the intent, 0 when absent; sent with every profile update, but added to the
	 * profile fetch only when positive.
	 */
	private int eventId=0;

	/**
	 * The five photo slots in display order; a null or empty tag marks a slot as empty for the
	 * dialog, refresh, crop and upload logic.
	 */
	private GImageView[] mImgPhoto = null;
	private EditText mEdtName = null;
	private EditText mEdtPhone = null;
	private EditText mEdtEmail = null;

	private EditText mEdtHosName = null;
	private EditText edtgradenow = null;
	private EditText edtgradetarget = null;
	private EditText mEdtMediSubj = null;
	private EditText mEdtHosCall = null;
	private EditText mEdtHosAddr = null;
	private EditText mEdtHosarea = null;
	private EditText edtUserMemo = null;
	private TextView mTxtNumber = null;

	private EditText mEdtIntroduction = null;
	private TextView mTxtHosName = null;
	private TextView txtphone = null;
	/**
	 * Set by the phone-reset confirmation dialog; while true, the next update sends an empty
	 * phone_key.
	 */
	private boolean isRemove=false;


	/**
	 * Intent flag; when true, init makes the llpart section visible.
	 */
	boolean isPart = false;

	private ImageButton btnStarred = null;

	private JSONObject mUserInfo = null;

	/**
	 * Image path from the intent, used for the profile picture only while setImageView has not yet
	 * found a photo.
	 */
	private String eventIcon="";

	/**
	 * Server photo paths in slot order, filled by setImageView and passed to AtvShowPhoto when a
	 * viewer taps a picture.
	 */
	private ArrayList<String> mImgList = new ArrayList<String>();
	private Crop mCrop = null;
	/**
	 * Slot to replace with the next cropped image, or -1 to put it in the first empty slot.
	 */
	private int mSelectIvIdx = -1;

	/**
	 * Member shown, compared with SPUtil's logged-in number throughout. A missing extra gives 0,
	 * which fails every mUserNumber>0 test: init then uses its own-profile setup, while
	 * configureListener uses the viewer photo clicks.
	 */
	private int mUserNumber = 0;
	private boolean mIsBlock = false;
	private boolean mIsStarred = false;
	private String type="";
	/**
	 * Message buttons are shown only when this extra equals "on".
	 */
	String letter_enable = null;

	private LinearLayout llpart =null;

	int part1=0;
	int part2=0;
	String trans = "KTX";

	/**
	 * Creates the DBHelper on first use, so all memo and starred calls share one instance.
	 */
	private DBHelper getDBHelper() {
		if (this.mDbHelper == null) {
			this.mDbHelper = new DBHelper(this);
		}
		return this.mDbHelper;
	}
	private DBHelper mDbHelper = null;
	/**
	 * "Y" means the screen came from the start flow: back and cancel do nothing, and a save
	 * finishes with result 101. A missing extra makes getStringExtra return null, which every
	 * "Y".equals check treats as not from start.
	 */
	private String start_yn = "N";
	private RadioGroup group1 = null;
	private RadioGroup group3 = null;
	private RadioButton rd1_1 = null;
	private RadioButton rd1_2 = null;
	private RadioButton rd4_1 = null;
	private RadioButton rd4_2 = null;
	private RadioButton rd4_3 = null;
	private RadioButton rd4_4 = null;

	@Override
	protected boolean getBundle() {
		mUserNumber = this.getIntent().getIntExtra("EXTRAS_ID", 0);
		letter_enable = this.getIntent().getStringExtra("letter_enable");
		isPart = this.getIntent().getBooleanExtra("isPart",false);
		eventId = this.getIntent().getIntExtra("eventId", 0);
		eventIcon = this.getIntent().getStringExtra("eventIcon");

		LogUtil.d("eventIdpro: " +eventId);
		LogUtil.d("isPartisPart: " +isPart);
		LogUtil.d("letter_enable_pro: " +letter_enable);
		LogUtil.d("eventIcon: " +eventIcon);
		try {
			this.start_yn = this.getIntent().getStringExtra("START");
		} catch (Exception e) {
			Log.e("시작화면에서 왔는지 여부", this.start_yn);
			this.start_yn = "N";
		}
		try {
			this.type = this.getIntent().getStringExtra("EXTRAS_TYPE");
			LogUtil.d("type_event: " +type);
		} catch (Exception e) {
			this.type = "";
		}
		return true;
	}

	@Override
	protected void setView() {
		this.setView(R.layout.atv_user_profile);
	}

	@Override
	protected void findView() {
		mImgProfile = (GImageView) findViewById(R.id.imgProfile);
		mTxtName = (TextView) findViewById(R.id.txtName);
		mEdtGreeting = (EditText) findViewById(R.id.edtGreeting);
		txtphone = (TextView) findViewById(R.id.txtphone);

		mImgPhoto = new GImageView[] {
				(GImageView) findViewById(R.id.imgPhoto1),
				(GImageView) findViewById(R.id.imgPhoto2),
				(GImageView) findViewById(R.id.imgPhoto3),
				(GImageView) findViewById(R.id.imgPhoto4),
				(GImageView) findViewById(R.id.imgPhoto5) };

		mEdtName = (EditText) findViewById(R.id.edtName);
		mEdtPhone = (EditText) findViewById(R.id.edtPhone);
		mEdtEmail = (EditText) findViewById(R.id.edtEmail);

		mEdtHosName = (EditText) findViewById(R.id.edtHosName);
		edtgradenow = (EditText) findViewById(R.id.edtgradenow);
		edtgradetarget = (EditText) findViewById(R.id.edtgradetarget);
		mEdtMediSubj = (EditText) findViewById(R.id.edtMediSubj);
		mTxtNumber = (TextView) findViewById(R.id.txtNumber);
		mEdtHosCall = (EditText) findViewById(R.id.edtHosCall);
		mEdtHosAddr = (EditText) findViewById(R.id.edtHosAddr);
		mEdtIntroduction = (EditText) findViewById(R.id.edtIntroduction);
		btnStarred = (ImageButton) findViewById(R.id.btnStarred);
		edtUserMemo = (EditText) findViewById(R.id.edtUserMemo);
		mTxtHosName = (TextView) findViewById(R.id.txtHosName);
		mEdtHosarea = (EditText) findViewById(R.id.edtHosarea);
		llpart = (LinearLayout) findViewById( R.id.llpart);
		group1 = (RadioGroup) this.findViewById( R.id.radioGroup1);
		group3 = (RadioGroup) this.findViewById( R.id.radioGroup3);
		rd1_1 = (RadioButton) this.findViewById( R.id.radio1_1);
		rd1_2 = (RadioButton) this.findViewById( R.id.radio1_2);
		rd4_1 = (RadioButton) this.findViewById( R.id.radio4_1);
		rd4_2 = (RadioButton) this.findViewById( R.id.radio4_2);
		rd4_3 = (RadioButton) this.findViewById( R.id.radio4_3);
		rd4_4 = (RadioButton) this.findViewById( R.id.radio4_4);
	}

	@Override
	protected void init() {

		// 버튼 상태 값 설정
		this.mBtnTopLeftTxt.setVisibility(View.VISIBLE);
		this.mBtnTopLeftTxt.setText( LangUtil.getStringFromRes(this.getContext(),
				R.string.cancel) );
		mBtnTopLeftTxt.setBackgroundResource(R.drawable.btn_white_bg);

		this.mBtnTopRightTxt2.setVisibility( View.VISIBLE );
		this.mBtnTopRightTxt2.setText( LangUtil.getStringFromRes(this.getContext(),
				R.string.complte) );
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		// Default radio choices; initInfo may check a different transport button once server data
		// arrives.
		rd1_2.setChecked(true);
		rd4_1.setChecked(true);

		// 버튼 배경이미지 지움
		int back_button_bg_yn = 0;
		if (back_button_bg_yn == 0) {
			this.mBtnTopRightTxt.setBackground( null );
			this.mBtnTopLeftImg.setBackground( null );
		}

		if(isPart){
			llpart.setVisibility(View.VISIBLE);
		}

		// 상단 타이틀 표시
		this.mTxtTopTitle.setVisibility(View.VISIBLE);
		this.mTxtTopTitle.setText(LangUtil.getStringFromRes(this.getContext(),
				R.string.title_profile));

		// Crop helper used by the photo dialog for camera and gallery; its results come back
		// through onActivityResult.
		mCrop = new Crop( this, 200 );

		// Linkify marks phone numbers and addresses in these fields as links; the own-profile
		// branch below turns link clicking off with setLinksClickable(false).
		Linkify.addLinks(this.mEdtHosCall, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(this.mEdtPhone, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(this.mEdtEmail, Linkify.EMAIL_ADDRESSES);

		// Another member viewed at level 20 or below gets editable fields with save and cancel.
		// Another member viewed at a higher level gets read-only fields, with block and message
		// shown only when letters are on. The own profile, or no member number, gets editable
		// fields with hints.
		if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(this.getContext())){

			if (SPUtil.getInstance().getUserLevel(getApplicationContext())<=20) {
				this.mBtnTopRightTxt2.setVisibility(View.VISIBLE);
				this.mBtnTopRightTxt2.setText( LangUtil.getStringFromRes(getContext(), R.string.complte ) );
				this.mBtnTopLeftTxt.setVisibility(View.VISIBLE);
				this.mBtnTopLeftTxt.setText(LangUtil.getStringFromRes(this.getContext(),
						R.string.cancel));
				if ( "on".equals(letter_enable)){
					this.mBtnTopRightTxt.setVisibility( View.VISIBLE );
					this.mBtnTopRightTxt.setText( LangUtil.getStringFromRes(getContext(), R.string.message ) );
				} else {
					this.mBtnTopRightTxt.setVisibility( View.GONE );
				}

				// Confirming only sets isRemove, with which==1 counting as confirm and any other
				// value clearing it; nothing is sent until the save button calls
				// callApi_updateUser.
				this.txtphone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Alert alert = new Alert();
						alert.setOnCloseListener(new Alert.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								if(which==1){
									isRemove=true;
								}else {
									isRemove=false;
								}
							}
						});
						alert.showAlert(AtvUserProfile.this.getContext(),"핸드폰 고유 번호를 초기화 하시겠습니까? 확인을 누르시고 저장버튼을 누르시면 핸드폰 고유번호가 초기화 됩니다. ",true,
								new String[]{
										LangUtil.getStringFromRes(AtvUserProfile.this.getContext(),R.string.confirm),
										LangUtil.getStringFromRes(AtvUserProfile.this.getContext(),R.string.cancel)});

					}
				});

				//타인이 본 본인 페이지 hint
				mEdtHosName.setHint(LangUtil.getStringFromRes(this, R.string.hint_hosname));
				mEdtMediSubj.setHint(LangUtil.getStringFromRes(this, R.string.hint_medicalsubj));
				mEdtHosCall.setHint(LangUtil.getStringFromRes(this, R.string.hint_hoscall));
				mEdtHosAddr.setHint(LangUtil.getStringFromRes(this, R.string.hint_hosaddr));
				mEdtHosarea.setHint(LangUtil.getStringFromRes(this, R.string.hint_hosarea));
				edtUserMemo.setHint(LangUtil.getStringFromRes(this, R.string.hint_user_memo));
				edtUserMemo.setFocusableInTouchMode(true);


				mEdtHosName.setFocusableInTouchMode(true);
				mEdtPhone.setFocusableInTouchMode(false);

			} else {
				this.mBtnTopLeftTxt.setVisibility(View.GONE);
				this.mBtnTopLeftImg.setVisibility(View.VISIBLE);
				this.mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
				this.mBtnTopRightTxt2.setVisibility(View.GONE);
				this.mBtnTopRightTxt.setVisibility(View.GONE);
				this.mBtnTopRightTxt2.setText( LangUtil.getStringFromRes(getContext(), R.string.block ) );
				this.mBtnTopRightTxt.setText( LangUtil.getStringFromRes(getContext(), R.string.message ) );
				if ( "on".equals(letter_enable)){
					this.mBtnTopRightTxt2.setVisibility( View.VISIBLE );
					this.mBtnTopRightTxt.setVisibility( View.VISIBLE );
				} else {
					this.mBtnTopRightTxt2.setVisibility(View.GONE);
					this.mBtnTopRightTxt.setVisibility(View.GONE);
				}

				this.mTxtNumber.setVisibility(View.GONE);
				this.mEdtGreeting.setHint("");
				this.mEdtName.setHint("");
				this.mEdtPhone.setHint("");
				this.mEdtEmail.setHint("");

				this.mEdtHosName.setHint("");
				this.mEdtMediSubj.setHint("");
				this.mEdtHosCall.setHint("");
				this.mEdtHosAddr.setHint("");
				this.mEdtHosarea.setHint("");
				this.mEdtIntroduction.setHint("");
				this.edtUserMemo.setHint("");

				// Looking the same ids up again returns the views already bound in findView.
				this.mEdtName = (EditText) findViewById(R.id.edtName);
				this.mEdtPhone = (EditText) findViewById(R.id.edtPhone);
				this.mEdtEmail = (EditText) findViewById(R.id.edtEmail);

				this.mEdtHosName = (EditText) findViewById(R.id.edtHosName);
				this.mEdtMediSubj = (EditText) findViewById(R.id.edtMediSubj);
				this.mEdtHosCall = (EditText) findViewById(R.id.edtHosCall);
				this.mEdtHosAddr = (EditText) findViewById(R.id.edtHosAddr);
				this.mEdtHosarea = (EditText) findViewById(R.id.edtHosarea);

				this.mEdtGreeting.setFocusableInTouchMode(false);
				this.mEdtName.setFocusableInTouchMode(false);
				this.mEdtPhone.setFocusableInTouchMode(false);
				this.mEdtEmail.setFocusableInTouchMode(false);

				this.mEdtHosName.setFocusableInTouchMode(false);
				this.mEdtMediSubj.setFocusableInTouchMode(false);
				this.edtgradenow.setFocusableInTouchMode(false);
				this.edtgradetarget.setFocusableInTouchMode(false);
				this.mEdtHosCall.setFocusableInTouchMode(false);
				this.mEdtHosAddr.setFocusableInTouchMode(false);
				this.mEdtHosarea.setFocusableInTouchMode(false);

				this.mEdtIntroduction.setFocusableInTouchMode(false);
				this.edtUserMemo.setHint(LangUtil.getStringFromRes(this, R.string.hint_user_memo));
				this.edtUserMemo.setFocusableInTouchMode(true);

				this.btnStarred.setVisibility( View.GONE);
			}
		} else {
			// 본인 프로필이거나 회원번호가 없을 경우
			this.mEdtName.setFocusableInTouchMode(false);
			this.mEdtPhone.setFocusableInTouchMode(false);

			this.mEdtGreeting.setHint(LangUtil.getStringFromRes(this, R.string.hint_greeting));
			this.mEdtName.setHint(LangUtil.getStringFromRes(this, R.string.hint_name));
			this.mEdtHosName.setHint(LangUtil.getStringFromRes(this, R.string.hint_hosname));

			this.mEdtMediSubj.setHint(LangUtil.getStringFromRes(this, R.string.hint_medicalsubj));
			this.mEdtHosCall.setHint(LangUtil.getStringFromRes(this, R.string.hint_hoscall));
			this.mEdtHosAddr.setHint(LangUtil.getStringFromRes(this, R.string.hint_hosaddr));
			this.mEdtHosarea.setHint(LangUtil.getStringFromRes(this, R.string.hint_hosarea));
			this.mEdtIntroduction.setHint(LangUtil.getStringFromRes(this, R.string.hint_introduction));
			this.mEdtPhone.setHint(LangUtil.getStringFromRes(this, R.string.hint_phone));

			this.mEdtHosCall.setLinksClickable( false );
			this.mEdtEmail.setLinksClickable( false );
			this.mEdtPhone.setLinksClickable( false );

			// Hidden on the own profile, because memos are stored per other member.
			this.edtUserMemo.setVisibility(View.GONE);
			this.edtUserMemo.setHint("");
			this.edtUserMemo.setHint(LangUtil.getStringFromRes(this, R.string.hint_user_memo));
			this.edtUserMemo.setFocusableInTouchMode(false);

			this.btnStarred.setVisibility( View.GONE);
		}

		// 회원 정보 호출
		this.callApi_getUserInfo();
		LogUtil.d("mUserNumber" + mUserNumber + "getUserNumbrt" +SPUtil.getInstance().getUserNumber(getContext()));

	}

	/**
	 * Copies mUserInfo into the form; it is called only from the fetch handler after mUserInfo is
	 * assigned. Keys pair with fields as in callApi_updateUser: greeting holds the hospital name,
	 * introduction the medical subject, introduction_en the hospital phone, greeting_en the email,
	 * institution the address, institution_en the area.
	 */
	private void initInfo() {
		LogUtil.d("mUserInfo13: "+mUserInfo.toString());

		String name = JSONUtil.getString(mUserInfo, "name", "");
		String hosName = JSONUtil.getString(mUserInfo, "greeting", "");
		String mediSubj = JSONUtil.getString(mUserInfo, "introduction", "");
		String hosCall = JSONUtil.getString(mUserInfo, "introduction_en", "");
		String email = JSONUtil.getString(mUserInfo, "greeting_en", "");
		String hosAddr = JSONUtil.getString(mUserInfo, "institution", "");
		String phone = JSONUtil.getString(mUserInfo,"phone","");
		String area=JSONUtil.getString(mUserInfo, "institution_en", "");
		String transport=JSONUtil.getString(mUserInfo, "transport", "");
		// Both grades are indexes into the selete_grade array; a missing key gives 0, the first
		// entry.
		int gradenow=JSONUtil.getInteger(mUserInfo, "grade_2", 0);
		int gradetarget=JSONUtil.getInteger(mUserInfo, "grade_3", 0);
		// The transport text is matched against the radio labels; a value matching none leaves the
		// default rd4_1 checked.
		if ( transport.equals( rd4_1.getText() )){
			rd4_1.setChecked( true );
		} else if ( transport.equals( rd4_2.getText() )){
			rd4_2.setChecked( true );
		} else if ( transport.equals( rd4_3.getText() )){
			rd4_3.setChecked( true );
		} else if ( transport.equals( rd4_4.getText() )){
			rd4_4.setChecked( true );
		}
		// 이메일 앞부분을 *로 가린 값 (화면에는 사용되지 않음)
		int email_at_pos = email.indexOf("@");
		int email_id_length = email.indexOf("@",0);
		String hidden_email = "";
		Log.i("이메일 @ 위치", Integer.toString(email_at_pos));
		Log.i("이메일 아이디 길이", Integer.toString(email_id_length));

		// Example: "abcd@x" has its @ at 4, so hidden_email becomes "**" followed by "d@x".
		if( email_id_length > 2) {
			String at_latter = email.substring(3);
			hidden_email = "**"+at_latter;
		}

		if ("Y".equals(this.start_yn)) {
			this.mBtnTopLeftImg.setVisibility(View.GONE);
		}
		this.mTxtName.setText(name);
		this.mEdtName.setText(name);
		this.mEdtHosName.setText(hosName);

		String[] grade = getResources().getStringArray(R.array.selete_grade);
		// Shows the labels for the stored indexes; on save, comparegrade maps each label back to
		// its index.
		this.edtgradenow.setText( grade[gradenow]);
		this.edtgradetarget.setText( grade[gradetarget]);
		this.mEdtMediSubj.setText(mediSubj);
		this.mEdtHosCall.setText(hosCall);
		this.mEdtHosAddr.setText(hosAddr);
		this.mEdtHosarea.setText(area);
		this.mEdtEmail.setText(email);
		this.mEdtPhone.setText(phone);


		this.mTxtHosName.setText(hosName);

		// Block state is read only when viewing another member at a level above 25.
		if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(this.getContext())){
			if (SPUtil.getInstance().getUserLevel(getApplicationContext())>25) {

				this.mIsBlock = JSONUtil.getBoolean(mUserInfo, "squelched");
				this.initTopButton();

			}
		}
		// Applying the server's starred flag also syncs the local starred table through
		// initStarredButton on every load.
		if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(this.getContext())) {
			this.mIsStarred = JSONUtil.getBoolean(this.mUserInfo, "starred");
			this.initStarredButton();
		}
		if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(this.getContext())) {
			// db에 저장된 메모 표시
			String user_memo = getDBHelper().getUserMemo(mUserNumber);
			this.edtUserMemo.setText(user_memo);
		}
	}

	private void initTopButton() {
	}

	// 즐겨찾기 버튼 이미지 교체 및 sqlite에 insert(mIsStarred true일 경우)/delete
	private void initStarredButton() {

		if(mIsStarred) {
			this.btnStarred.setBackgroundResource(R.drawable.fav_star_select);
			getDBHelper().insertUserStarred(this.mUserNumber);
		} else {
			this.btnStarred.setBackgroundResource(R.drawable.fav_star_deselect);
			getDBHelper().deleteUserStarred(this.mUserNumber);
		}
	}
	/**
	 * Walks keys photo_1 to photo_5 and places each non-empty one into the next free slot, so the
	 * first photo found also becomes the profile image.
	 */
	private void setImageView() {
		int count = 0;
		for (int i = 1; i <= 5; i++) {
			String photo = JSONUtil.getString(mUserInfo, "photo_" + i, "");
			if(FormatUtil.isNullorEmpty( photo )){
				photo = JSONUtil.getString(mUserInfo, "photo_" + i, "");
			}
			if (!FormatUtil.isNullorEmpty(photo)) {
				this.mImgList.add(photo);
				if (count == 0) {
					this.setImageViewServer(this.mImgProfile, photo);
				}
				// count, not i, picks the slot, so gaps close: with photo_1 empty and photo_2 set,
				// photo_2 goes into slot 0 and onto the profile view.
				this.setImageViewServer(this.mImgPhoto[count], photo);
				count++;


			} else if (count == 0) {
				// Reached for each empty key before the first photo; it falls back to eventIcon,
				// or to the launcher icon when none was given, and a later photo overwrites it.
				if (FormatUtil.isNullorEmpty(eventIcon)) {
					this.mImgProfile.setImageResource(R.drawable.ic_launcher);
				} else {
					this.setImageViewServer(this.mImgProfile, eventIcon);

				}
			}
		}
	}

	/**
	 * Compacts the slots after a delete by collecting the non-empty tags in order, redrawing them
	 * from slot 0 and clearing the rest. Example: tags a, empty, b become a, b and three empty
	 * slots.
	 */
	private void refreshImageView() {
		ArrayList<String> tagList = new ArrayList<String>();
		for (int i = 0; i < this.mImgPhoto.length; i++) {
			if (!FormatUtil.isNullorEmpty((String) this.mImgPhoto[i].getTag())) {
				String tag = (String) this.mImgPhoto[i].getTag();
				tagList.add(tag);
			}
		}

		for (int i = 0; i < tagList.size(); i++) {
			String tag = tagList.get(i);
			// A tag equal to one of the server photo values is reloaded through the server cache;
			// any other tag is shown from its local URI. In both cases, slot 0's tag also goes to
			// the profile image through the server loader.
			boolean isServer = false;
			for (int j = 1; j <= 5; j++) {
				String photo = JSONUtil.getString(this.mUserInfo, "photo_" + j, "");
				if (tag.equals(photo)) {
					isServer = true;
					break;
				}
			}
			LogUtil.d("iconnn: "+eventIcon );
			if (isServer) {
				if (i == 0) {
					this.setImageViewServer(this.mImgProfile, tag);
				}
				this.setImageViewServer(this.mImgPhoto[i], tag);

			} else {
				if (i == 0) {
					this.setImageViewServer(this.mImgProfile, tag);
				}
				this.setImageViewLocal(this.mImgPhoto[i], tag);
			}
		}

		for (int i = tagList.size(); i < 5; i++) {
			this.setImageViewEmpty(this.mImgPhoto[i]);
		}
	}

	/**
	 * Loads a server-relative path through GImageView's cache under the path's file name. Here the
	 * tag is set only in the callback, to the cache file path, when a bitmap arrives. A null or
	 * empty path shows the add-image placeholder and leaves the tag as it was.
	 */
	private void setImageViewServer(GImageView v, String url) {
		if (!FormatUtil.isNullorEmpty(url)) {
			final String fileName = FileUtil.getFileName(url);
			final GImageView imgView = v;

			v.setCallback(new GImageView.Callback() {

				@Override
				public void callback(int flag, Object tag, Bitmap bmp) {
					if (bmp != null) {
						String dirPath = AtvUserProfile.this.getContext().getCacheDir().getAbsolutePath();
						String imgLocalPath = dirPath + "/" + fileName;

						imgView.setImageBitmap(bmp);
						imgView.setTag(imgLocalPath);
					}
				}
			});

			v.setImageURLCache("https://app-server.example" + url, fileName);
		} else {
			v.setImageResource(R.drawable.img_write_addimg);
		}
	}

	/**
	 * Shows a local file URI and records it as the tag, which callApi_updateUser later uploads.
	 */
	private void setImageViewLocal(GImageView v, String url) {
		v.setImageURI(Uri.parse(url));
		v.setTag(url);
	}

	/**
	 * Clearing the tag is what marks the slot empty for refresh, crop and upload.
	 */
	private void setImageViewEmpty(GImageView v) {
		v.setTag(null);
		v.setImageResource(R.drawable.img_write_addimg);
	}

	@Override
	protected void configureListener() {


		// Each change calls setEnabled(false) on the group; part1 and part2 are only logged here.
		this.group1.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId ) {
				group.setEnabled(false);
				LogUtil.d("group1: "+part1+""+part2);
			}
		});
		this.group3.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId ) {
				group.setEnabled( false );
			}
		});

		// Only the logged-in member on their own profile gets the add, replace and delete photo
		// dialog; everyone else taps through to the photo viewer.
		if(mUserNumber>0&&mUserNumber== SPUtil.getInstance().getUserNumber(this.getContext())){
			for (int i = 0; i < this.mImgPhoto.length; i++) {
				final int idx = i;
				this.mImgPhoto[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Alert alert = new Alert();
						alert.setOnCloseListener(new Alert.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								// The ownership test is repeated when the dialog closes. which 1
								// opens the camera, 2 opens the gallery, and 3 empties the slot
								// and compacts the rest through refreshImageView.
								if(mUserNumber>0&&mUserNumber== SPUtil.getInstance().getUserNumber(getContext())) {
									switch (which) {
										case 1:
											// Tapping a filled slot replaces it in place; tapping
											// an empty one stores -1, so onActivityResult fills
											// the first empty slot instead.
											if (!FormatUtil.isNullorEmpty((String) mImgPhoto[idx].getTag())) {
												mSelectIvIdx = idx;
											} else {
												mSelectIvIdx = -1;
											}
											mCrop.takeCamera();
											break;
										case 2:
											if (!FormatUtil.isNullorEmpty((String) mImgPhoto[idx].getTag())) {
												mSelectIvIdx = idx;
											} else {
												mSelectIvIdx = -1;
											}
											mCrop.takeGallery();
											break;
										case 3:
											mSelectIvIdx = -1;
											setImageViewEmpty(mImgPhoto[idx]);
											refreshImageView();
											break;
									}
								}
							}
						});
						alert.showSeletPhoto(AtvUserProfile.this.getContext(),
								!FormatUtil.isNullorEmpty((String) mImgPhoto[idx].getTag()) );
					}
				});
			}
		}else {
			// The profile image is a sixth tap target; all six open the same list in AtvShowPhoto.
			GImageView[] imgPhoto = {
					mImgProfile,
					(GImageView) findViewById(R.id.imgPhoto1),
					(GImageView) findViewById(R.id.imgPhoto2),
					(GImageView) findViewById(R.id.imgPhoto3),
					(GImageView) findViewById(R.id.imgPhoto4),
					(GImageView) findViewById(R.id.imgPhoto5)};
			for (int i = 0; i < imgPhoto.length; i++) {
				final int idx = i;
				imgPhoto[idx].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
						intent.putExtra("EXTRAS_DATA", mImgList);
						startActivity(intent);
					}
				});
			}
		}
		this.mEdtIntroduction.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 1000; for example, 42 characters shows
				// (42/1000).
				mTxtNumber.setText( "(" + String.valueOf(mEdtIntroduction.getText().toString().length()) + "/1000)");

			}
		});

		//상단 버튼

		this.mBtnTopLeftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the start flow, cancel does nothing; otherwise another member's memo is
				// saved locally before the screen closes.
				if ( "Y".equals( AtvUserProfile.this.start_yn ) )		// 시작화면에서 왔으면 취소 동작 없음
				{
				}

				else
				{
					if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(getContext())) {
						String user_memo = edtUserMemo.getText().toString().trim();
						getDBHelper().updateUserMemo(mUserNumber, user_memo);
					}
					finish();
				}
			}
		});

		// Same rule as the cancel text button: nothing from the start flow, otherwise save the
		// memo for another member and finish.
		this.mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( "Y".equals( AtvUserProfile.this.start_yn ) ) {}
				else {
					if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(getContext())) {
						String user_memo = edtUserMemo.getText().toString().trim();
						getDBHelper().updateUserMemo(mUserNumber, user_memo);
					}
					finish();
				}
			}
		});


		// On another member's profile, the right buttons are message and either save or block; on
		// the own profile, the second one always saves.
		if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(getContext())) {
			this.mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 메시지 수신자 생성
					mUserInfo = JSONUtil.put(mUserInfo, "sender_id",
							JSONUtil.getInteger(mUserInfo, "id"));

					// 메시지 고유번호 생성
					mUserInfo = JSONUtil.put(mUserInfo, "message_id",
							JSONUtil.getInteger(mUserInfo, "id"));

					mUserInfo = JSONUtil.put(mUserInfo, "sender_name",
							JSONUtil.getString(mUserInfo, "name"));

					// AtvMessageTalk receives the whole profile JSON with sender_id, message_id
					// and sender_name copied from this member's id and name; those keys remain in
					// mUserInfo afterwards.
					Intent intent = new Intent(AtvUserProfile.this,
							AtvMessageTalk.class);
					intent.putExtra("EXTRAS_JSON_STRING",
							mUserInfo.toString());
					startActivity(intent);
				}
			});
			this.mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (SPUtil.getInstance().getUserLevel(getApplicationContext())<=20)	// 회원에게는 차단 버튼이므로 남의 프로필은 고치지 않는다
						callApi_updateUser();
					// The memo is saved locally on every press, whether or not the update was
					// sent.
					String user_memo = edtUserMemo.getText().toString().trim();
					getDBHelper().updateUserMemo(mUserNumber, user_memo);
				}
			});
		}else{


			this.mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callApi_updateUser();
				}
			});
		}

		// 회원 즐겨찾기 버튼 click
		this.btnStarred.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The starred state changes only when the server call succeeds, since both failure
				// handlers are empty.
				if(mIsStarred) {
					callApi_UnStarredUser(mUserNumber);
				} else {
					callApi_StarredUser(mUserNumber);
				}
			}
		});

		this.edtgradenow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Grade pickers respond only on the own profile; a non-negative choice writes the
				// label into the field.
				if( mUserNumber > 0&&mUserNumber == SPUtil.getInstance().getUserNumber(getContext()) ) {

				String[] list = getResources().getStringArray( R.array.selete_grade );
				Alert alert = new Alert();
				alert.setOnCloseListener( new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						if (which >= 0) {
							edtgradenow.setText( list[which] );
						}
					}
				} );
				alert.showSelet( AtvUserProfile.this.getContext(), null, -1, list );
			}
			}
		});

		this.edtgradetarget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( mUserNumber > 0&&mUserNumber == SPUtil.getInstance().getUserNumber(getContext()) ) {

				String[] list = getResources().getStringArray( R.array.selete_grade );
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						if (which >= 0) {
							edtgradetarget.setText(list[which]);
						}
					}
				});
				alert.showSelet( AtvUserProfile.this.getContext(), null, -1, list );
			}
			}
		});

	} // end of configureListener
	@Override
	public void onBackPressed() {
		if ( "Y".equals( this.start_yn ) ){ }	 // 시작하기에서 왔으면 뒤로가기 버튼 없음
		else {

			// Same memo rule as the cancel buttons: save it only for another member, then finish.
			if(mUserNumber>0&&mUserNumber!=SPUtil.getInstance().getUserNumber(getContext())) {
				String user_memo = edtUserMemo.getText().toString().trim();
				getDBHelper().updateUserMemo(mUserNumber, user_memo);
			}																	// 나머지는 뒤로가기 버튼 사용함.
			this.finish();
		}

	}

	/**
	 * Linear search for the label's index; an unmatched label returns 0. Example: with labels X,
	 * Y, Z, "Z" gives 2 and "W" gives 0.
	 */
	private int comparegrade(String text) {
		String grade[] = getResources().getStringArray(R.array.selete_grade);
		int number = 0;
		for(int i=0; i<grade.length;i++){
			if(text.equals(grade[i])){
				number=i;
				break;
			}
		}
		return number;
	}
	/**
	 * Sends the form to the member's resource with a PUT method override. Name, phone, hospital
	 * name and area are checked in that order; the first empty one shows a toast and nothing is
	 * sent. The request is built and run only when all four are filled.
	 */
	private void callApi_updateUser() { //프로필 갱신

		mTxtName.getText().toString();

		GPClient client = new GPClient(AtvUserProfile.this);

		client.setUri("https://app-server.example/api/v1/user/" + this.mUserNumber);
		client.addParameter("_method",	"PUT");
		if(mEdtName.getText().toString().length()<1 ){
			Toast.makeText(getContext(), "성명을 입력하세요.", Toast.LENGTH_SHORT).show();
		}
		else if(mEdtPhone.getText().toString().length()<1 ){
			Toast.makeText(getContext(), "휴대폰번호를 입력하세요.", Toast.LENGTH_SHORT).show();
		}
		else if(mEdtHosName.getText().toString().length()<1 ){
			Toast.makeText(getContext(), "병원명을 입력하세요.", Toast.LENGTH_SHORT).show();
		}
		else if(mEdtHosarea.getText().toString().length()<1 ){
			Toast.makeText(getContext(), "병원소속지역을 입력하세요.", Toast.LENGTH_SHORT).show();
		}
		else {
			client.addParameter("name", mEdtName.getText().toString());
			client.addParameter("name_en", mEdtName.getText().toString());
			client.addParameter("country", "");
			client.addParameter("event_id", eventId);
			client.addParameter("institution", mEdtHosAddr.getText().toString());
			client.addParameter("institution_en", mEdtHosarea.getText().toString());
			client.addParameter("position", "");
			client.addParameter("position_en", "");
			//폰 번호 뒤에 guest 이메일을 붙여 넣음.
			client.addParameter("email", mEdtPhone.getText().toString()+SPUtil.getInstance().getAppGuestEmail(getBaseContext()));
			client.addParameter("greeting", mEdtHosName.getText().toString());
			client.addParameter("greeting_en", mEdtEmail.getText().toString());
			client.addParameter("introduction", mEdtMediSubj.getText().toString());
			client.addParameter("introduction_en", mEdtHosCall.getText().toString());
			client.addParameter("facebook_id", "");
			client.addParameter("twitter_id", "");
			client.addParameter("phone", mEdtPhone.getText().toString());
			client.addParameter("grade_2", comparegrade(edtgradenow.getText().toString()));
			client.addParameter("grade_3", comparegrade(edtgradetarget.getText().toString()));
			// An empty phone_key is sent only after the reset dialog was confirmed.
			if(isRemove){
				client.addParameter("phone_key","");
			}

			// Filled slots are renumbered from photo_1, so tags a, empty, b are sent as photo_1
			// and photo_2.
			int count = 1;
			for (int i = 0; i < this.mImgPhoto.length; i++) {
				String imagePath = (String) this.mImgPhoto[i].getTag();
				if (!FormatUtil.isNullorEmpty(imagePath)) {
					client.addParameter("photo_" + count,
							ImageUtil.toFile(imagePath));
					count++;
				}
			}
			client.addProgress();
			client.setDecoder(new GJSONDecoder(1));
			// Failures only toast or log, and the screen stays open for another attempt.
			client.addHandler(new GFailedHandler() {
				@Override
				public void failedExecute(GBean gBean) {
					LogUtil.d("failedExecute bean : " + gBean.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : " + gBean.getHttpStatus());
					// API 파라미터 오류처리
					// bean.getHttpStatus() : 400
					// bean.getHttpStatus() : 412
					// bean.getHttpStatus() : 414

					if (gBean.getHttpStatus() == 401) {
						// 로그인 필요
						Alert.toastLong(AtvUserProfile.this.getContext(), "로그인 이후에 이용 바랍니다.");

					} else if (gBean.getHttpStatus() == 400) {
						// API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					} else if (gBean.getHttpStatus() == 412) {
						// API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
						Alert.toastLong(AtvUserProfile.this.getContext(), "이미 존재하는 이메일 입니다.");

					} else if (gBean.getHttpStatus() == 413) {

						// event_id가 요청되지 않았을 시
						LogUtil.d("event_id not sent : 413");

					} else if (gBean.getHttpStatus() == 414) {

						// 행사 시작까지 10일 미만
						LogUtil.d("Less 10 days of the event  beginning : 414");
						Alert.toastLong(AtvUserProfile.this.getContext(), "상기 내용 변경시 행사 Agency로 연락해주시면 감사하겠습니다.");

					} else if (gBean.getHttpStatus() == 500) {

						// 이메일이 중복됨.
						Alert.toastLong(AtvUserProfile.this.getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");

					} else {

						Alert.toastLong(AtvUserProfile.this.getContext(), LangUtil.getStringFromRes(
								AtvUserProfile.this.getContext(), R.string.alert_system));

					}
				}
			});

			// On success, the returned profile is stored locally only when it is the logged-in
			// member's own. The confirmation dialog then finishes with result 101 from the start
			// flow and 1001 otherwise.
			client.addHandler(new GResultHandler() {
				@Override
				public GBean result(GBean bean, Object result, int statusCode, String message, JSONObject json) {

					JSONObject result_json = (JSONObject) result;

					int userNumber = JSONUtil.getInteger(result_json, "id");
					JSONUtil.getString(result_json, "greeting_en");
					LogUtil.d("GResultHandler userNumber : " + userNumber);


					// 본인 프로필이면 저장된 회원정보 갱신
					if(mUserNumber==SPUtil.getInstance().getUserNumber(getContext())){
						SPUtil.getInstance().setUserInfo(getContext(), result_json);
					}


					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							if ( "Y".equals( AtvUserProfile.this.start_yn ) )	{	// 시작화면 사용자정보 입력부터 올 때
								Intent intent = new Intent( );
								AtvUserProfile.this.setResult(101, intent);		// putExtra없음
								AtvUserProfile.this.finish();
							}
							else{
								AtvUserProfile.this.setResult(1001);
								AtvUserProfile.this.finish();
							}

						}
					});

					alert.showAlert(AtvUserProfile.this.getContext(),
							LangUtil.getStringFromRes(AtvUserProfile.this.getContext(),
							R.string.edit_ok1));

					return null;
				}
			});
			// 작업 수행..
			GExecutor.getInstance().cancelAndExecute(client);


		}
	}

	/**
	 * Stars the member on the server; only on success are mIsStarred, the button and the local
	 * table updated, followed by a toast.
	 */
	private void callApi_StarredUser(int userNumber) {
		GPClient client = new GPClient(this);

		client.setUri("https://app-server.example" + String.format("/api/v1/user/%s/starred", userNumber));
		client.addParameter("_method",
				"GET");

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {

			}
		});

		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int statusCode, String message, JSONObject json) {
				mIsStarred = true;
				initStarredButton();

				Toast toast = Toast.makeText(AtvUserProfile.this,
						LangUtil.getStringFromRes(AtvUserProfile.this.getContext(),
						R.string.favorite_user_ok), Toast.LENGTH_SHORT);
				toast.show();

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Mirror of callApi_StarredUser: on success it clears mIsStarred, which deletes the local
	 * starred row.
	 */
	private void callApi_UnStarredUser(int userNumber) {
		GPClient client = new GPClient(this);

		client.setUri("https://app-server.example" + String.format("/api/v1/user/%s/unstarred", userNumber));
		client.addParameter("_method",
				"GET");

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {

			}
		});

		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int statusCode, String message, JSONObject json) {
				mIsStarred = false;
				initStarredButton();

				Toast toast = Toast.makeText(AtvUserProfile.this,
						LangUtil.getStringFromRes(AtvUserProfile.this.getContext(),
						R.string.unfavorite_user_ok), Toast.LENGTH_SHORT);
				toast.show();

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Forwards every result to Crop; when it calls back with a path, size and rotation, the scaled
	 * image is placed. With mSelectIvIdx below 0 it fills the first slot with an empty tag, and
	 * nothing happens when all five are filled. Otherwise it replaces the chosen slot, and slot 0
	 * also updates the profile image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCrop.onActivityResult(requestCode, resultCode, data, new Crop.ICropCallBack() {
			@Override
			public void onResult(String imgPath, int width, int height, int rotate) {
				if (AtvUserProfile.this.mSelectIvIdx < 0) {
					for (int i = 0; i < AtvUserProfile.this.mImgPhoto.length; i++) {
						String url = (String) mImgPhoto[i].getTag();
						if (FormatUtil.isNullorEmpty(url)) {
							if (i == 0) {
								AtvUserProfile.this.mImgProfile.setTag(imgPath);
								mImgProfile.setImageBitmap(mCrop.getScaleBitmap(imgPath, width, height, rotate));
							}
							AtvUserProfile.this.mImgPhoto[i].setTag(imgPath);
							mImgPhoto[i].setImageBitmap(mCrop.getScaleBitmap(imgPath, width, height, rotate));
							break;
						}
					}
				} else {
					if (AtvUserProfile.this.mSelectIvIdx == 0) {
						AtvUserProfile.this.mImgProfile.setTag(imgPath);
						mImgProfile.setImageBitmap(mCrop.getScaleBitmap(imgPath, width, height, rotate));
					}
					AtvUserProfile.this.mImgPhoto[mSelectIvIdx].setTag(imgPath);
					mImgPhoto[mSelectIvIdx].setImageBitmap(mCrop.getScaleBitmap(imgPath, width, height, rotate));
				}
			}
		});
	}

	/**
	 * Fetches the member, sending the logged-in user id as email and the event id only when
	 * positive. The success handler assigns mUserInfo before initInfo and setImageView, which both
	 * read it; a failure leaves mUserInfo as it was.
	 */
	private void callApi_getUserInfo() {
		GPClient client = new GPClient(this, 200);

		client.setUri("https://app-server.example/api/v1/user/" + this.mUserNumber);
		client.addParameter("_method",
				"GET");

		client.addParameter("email",
				SPUtil.getInstance().getUserID( getApplicationContext() ));
		if (this.eventId > 0) {
			client.addParameter("event_id", this.eventId);
		}

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean gBean) {
				LogUtil.d("failedExecute bean : " + gBean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + gBean.getHttpStatus());
				if (gBean.getHttpStatus() == 411) {
					// email not sent.
					Alert.toastLong(AtvUserProfile.this.getContext(), "email not sent.");

				}
				else if (gBean.getHttpStatus() == 412) {
					// 회원 정보 없음
					Alert.toastLong(AtvUserProfile.this.getContext(), "회원정보가 없습니다.");

				} else if (gBean.getHttpStatus() == 413) {

					// wrong admin level. if user's admin level != 40
					LogUtil.d("wrong admin level. if user's admin level != 40");

				} else if (gBean.getHttpStatus() == 500) {

					// API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");

				} else {

					Alert.toastLong(AtvUserProfile.this.getContext(), LangUtil.getStringFromRes(
							AtvUserProfile.this.getContext(), R.string.alert_system));

				}
			}
		});


		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean data) {
				// The member object is taken from the entity entry of the decoded result.
				AtvUserProfile.this.mUserInfo = (JSONObject) data.get("entity");
				LogUtil.e("mUserInfo : " + mUserInfo.toString());
				AtvUserProfile.this.initInfo();
				AtvUserProfile.this.setImageView();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

}
