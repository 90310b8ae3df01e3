/*
 * Activity that finishes a participant registration. It shows event details and consent images,
 * collects two yes/no consents and a handwritten signature drawn on a DrawLine canvas, then posts
 * the registration data and the signature image to the server. getBundle parses the launching
 * Intent's JSON strings and flags into fields, which init and callApi_insertUser read later. The
 * signature is drawn into the static DrawLine.bitmap and DrawLine.canvas. getImageUri saves that
 * bitmap to a file, and the file's URI string travels as signImage's tag into callApi_insertUser.
 * Each of the three file-touching buttons checks storage permission first; when it is missing,
 * Permission_Location records which button asked so that onRequestPermissionsResult can resume
 * that action.
 */
package com.calledor.dongast.atv.module.regist;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleRegistSign extends AtvBase {
	/**
	 * One request code is shared by all three permission requests, so onRequestPermissionsResult
	 * tells the callers apart only by Permission_Location.
	 */
	private static final int REQUEST_PERMISSION = 100;

	/**
	 * Assigned in setView, so other screens can reach the currently shown instance through this
	 * static.
	 */
	public static AtvModuleRegistSign moduleRegistSign = null;
	private Button btnClear;
	private Button btnFinish;
	/**
	 * Created lazily in onWindowFocusChanged once llCanvas has a size. While it is still null, the
	 * load-signature action does nothing.
	 */
	private DrawLine drawLine = null;
	private LinearLayout llCanvas = null;
	private Button btnload = null;
	private int temp = 0;
	/**
	 * Holds either the decoded last-saved signature or, after a clear, an alias of DrawLine.bitmap
	 * itself.
	 */
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	
	int first;
	int mEventID = 0;
	private JSONObject modulejson = null;
	private JSONObject eventjson = null;
	private JSONObject registobj = null;
	int second = -1;
	private boolean isPart = false;
	private boolean code = false;
	private boolean flgfinish = true;
	/**
	 * These three are read from the other screens' static fields once, when this activity object
	 * is constructed, not when it is shown.
	 */
	AtvModuleRegist moduleRegist = AtvModuleRegist.moduleRegist;
	AtvModuleRegistAgree1 moduleRegistAgree1 = AtvModuleRegistAgree1.moduleRegistAgree1;
	AtvModuleRegistAgree2 moduleRegistAgree2 = AtvModuleRegistAgree2.moduleRegistAgree2;

	@Override
	protected boolean getBundle() {
		// Defaults to 0 when the extra is absent. The value 2 changes which fields
		// callApi_insertUser sends.
		mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
		// isPart adds transport and accommodation to the upload. flgfinish defaults to true; false
		// hides the first sub-agreement and adds the call-time fields.
		isPart = getIntent().getBooleanExtra("isPart", false);
		code = getIntent().getBooleanExtra("code", false);
		flgfinish = getIntent().getBooleanExtra("flgfinish", true);

		// Only non-empty strings are parsed, so a missing extra leaves modulejson, eventjson or
		// registobj null.
		String json = getIntent().getStringExtra("EXTRAS_JSON_STRING_regist");
		if (json != null && json.length() > 0) {
			modulejson = JSONUtil.createObject(json);
		}
		String json2 = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		if (json2 != null && json2.length() > 0) {
			eventjson = JSONUtil.createObject(json2);
		}

		LogUtil.e("getIntent modulejson " + modulejson);
		LogUtil.e("getIntent eventjson " + eventjson);
		LogUtil.e("getIntent mEventID " + mEventID);

		// registobj carries the form values entered on earlier screens; callApi_insertUser copies
		// its keys one by one into the request.
		String registobjstr = getIntent().getStringExtra("registobj");
		if (registobjstr != null && registobjstr.length() > 0) {
			registobj = JSONUtil.createObject(registobjstr);
		}
		return true;
	}

	@Override
	protected void setView() {
		super.setView(R.layout.atv_regist_sign);
		moduleRegistSign = this;
	}

	private TextView txtEventName = null;
	private TextView txtAgency = null;
	private TextView txtCall = null;
	private LinearLayout llsubagree1 = null;
	private LinearLayout llsubagree2 = null;
	private ImageView agree1 = null;
	private ImageView agree2 = null;
	private ImageView agree3 = null;
	private ImageView agree4 = null;
	private TextView textView1 = null;
	private TextView textView2 = null;
	private TextView textView3 = null;
	private TextView textView4 = null;
	private TextView tvsubagree = null;
	private ImageView imageView1 = null;
	private ImageView imageView2 = null;
	private boolean check1 = false;
	private boolean check2 = false;
	ImageView signImage = null;
	private TextView mTxtAgree = null;
	private ImageView imageView3 = null;
	private TextView textView5 = null;

	@Override
	protected void findView() {
		txtEventName = (TextView) findViewById(R.id.txtEventName);
		txtAgency = (TextView) findViewById(R.id.txtAgency);
		txtCall = (TextView) findViewById(R.id.txtCall);
		llsubagree1 = (LinearLayout) findViewById(R.id.llsubagree1);
		llsubagree2 = (LinearLayout) findViewById(R.id.llsubagree2);
		agree1 = (ImageView) findViewById(R.id.imgAgree1);
		agree2 = (ImageView) findViewById(R.id.imgAgree2);
		agree3 = (ImageView) findViewById(R.id.imgAgree3);
		agree4 = (ImageView) findViewById(R.id.imgAgree4);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		tvsubagree = (TextView) findViewById(R.id.tvsubagree);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		// Not taken from the layout. It is built in code only as a holder whose tag carries the
		// saved signature URI string to callApi_insertUser.
		signImage = new ImageView(AtvModuleRegistSign.this);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnload = (Button) findViewById(R.id.btnload);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		textView5 = (TextView) findViewById(R.id.textView5);
		mTxtAgree = (TextView) findViewById(R.id.txtAgree);

		llCanvas = (LinearLayout) findViewById(R.id.llCanvas);
	}

	@Override
	protected void init() {
		// 문구 이미지
		if (flgfinish && modulejson != null) {
			imageView3.setVisibility(View.VISIBLE);
			textView5.setVisibility(View.VISIBLE);
			Glide.with(AtvModuleRegistSign.this).load("https://event-server.example" + JSONUtil.getString(modulejson, "photo_3")).into(imageView3);
		} else {
			imageView3.setVisibility(View.GONE);
			textView5.setVisibility(View.INVISIBLE);
		}
		// When flgfinish is false, the first sub-agreement block and the event name are hidden,
		// and the consent sentence is replaced with a shorter wording.
		if (!flgfinish) {
			llsubagree1.setVisibility(View.GONE);
			txtEventName.setVisibility(View.GONE);
			tvsubagree.setText("본인은 회사의 개인정보의 취급위탁에 관한 설명을 이해하였고, 이에");
		}

		if (eventjson != null) {
			txtEventName.setText("[행사명 : " + JSONUtil.getString(eventjson, "name") + "]");
			txtAgency.setText("[대행사명 : " + JSONUtil.getString(eventjson, "agency_name") + "]");
			txtCall.setText("[전화번호 : " + JSONUtil.getString(eventjson, "phone") + "]");
		}

		// Photo values from the module JSON are relative paths, appended to the server's base
		// address.
		Glide.with(AtvModuleRegistSign.this).load("https://event-server.example" + JSONUtil.getString(modulejson, "photo_1")).into(imageView1);
		Glide.with(AtvModuleRegistSign.this).load("https://event-server.example" + JSONUtil.getString(modulejson, "photo_2")).into(imageView2);

		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText("참가자 등록");
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);
		
		mBtnTopRightTxt2.setVisibility(View.VISIBLE);
		mBtnTopRightTxt2.setText("문헌");
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		// The top-right button is 60dp wide on tablets and 40dp otherwise, converted to pixels
		// before being set on its layout params.
		if (getResources().getBoolean(R.bool.isTablet)) {
			mBtnTopRightTxt2.getLayoutParams().width = (int) (ImageUtil.dipToPixel(getApplicationContext(), 60));
		}else{
			mBtnTopRightTxt2.getLayoutParams().width = (int) (ImageUtil.dipToPixel(getApplicationContext(), 40));
		}
	}

	@Override
	protected void configureListener() {
		// Document button. It saves the current signature to the last-sign file, then opens a web
		// view whose query carries the stored user number and the URL-encoded user ID as email.
		mBtnTopRightTxt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int permissionCheck = ContextCompat.checkSelfPermission(AtvModuleRegistSign.this.getContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int permissionCheck2 = ContextCompat.checkSelfPermission(AtvModuleRegistSign.this.getContext(),
						Manifest.permission.READ_EXTERNAL_STORAGE);
				// The action proceeds only when neither storage permission reports
				// PERMISSION_DENIED.
				if(permissionCheck!=PackageManager.PERMISSION_DENIED && permissionCheck2!=PackageManager.PERMISSION_DENIED) {
					getImageUri(getApplicationContext(), DrawLine.bitmap);
					String doc_addr = "https://event-server.example/web/product/product_list";
					doc_addr += "?id=" + SPUtil.getInstance().getUserNumber(getApplicationContext()) + "&email=" + Uri.encode(SPUtil.getInstance().getUserID(getApplicationContext()));
					Intent intent = new Intent(getApplicationContext(), AtvWebViewCust.class);
					intent.putExtra("linkaddr", doc_addr);
					intent.putExtra("EXTRAS_TITLE", "문헌");
					intent.putExtra("EXTRAS_TYPE_end", true);
					startActivity(intent);
				}else{
					// Value 1 makes onRequestPermissionsResult repeat the save and reopen the
					// document page after the grant.
					Permission_Location = 1;
					ActivityCompat.requestPermissions(AtvModuleRegistSign.this.getContext(),
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
							REQUEST_PERMISSION);
				}
			}
		});

		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int permissionCheck = ContextCompat.checkSelfPermission(AtvModuleRegistSign.this.getContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int permissionCheck2 = ContextCompat.checkSelfPermission(AtvModuleRegistSign.this.getContext(),
						Manifest.permission.READ_EXTERNAL_STORAGE);

				if(permissionCheck!=PackageManager.PERMISSION_DENIED && permissionCheck2!=PackageManager.PERMISSION_DENIED) {
					// check1 and check2 are true only if agree1 and agree3 were the last taps in
					// their pairs; any other state shows the consent toast and sends nothing.
					if (check1 && check2) {
						try {
							// If saving throws, signUri keeps its earlier value, which is null on
							// a first attempt. The tag then becomes an empty string and the upload
							// skips photo_sign.
							signUri = getImageUri(getApplicationContext(), DrawLine.bitmap);

							LogUtil.d("imagePathsign1: " + String.valueOf(signUri));
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("imagePath error");
						}
						signImage.setImageBitmap(DrawLine.bitmap);
						signImage.setTag(signUri != null ? signUri.toString() : "");
						callApi_insertUser();
					} else {
						Toast.makeText(getApplicationContext(), "개인정보 수집 및 이용에 동의해주세요.", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Value 2 makes a grant replay this whole click through performClick, so the
					// consent check runs again before upload.
					Permission_Location = 2;
					ActivityCompat.requestPermissions(AtvModuleRegistSign.this.getContext(),
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
							REQUEST_PERMISSION);
				}

			}
		});

		// 마지막으로 저장한 서명 불러오기
		btnload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int permissionCheck = ContextCompat.checkSelfPermission(AtvModuleRegistSign.this.getContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int permissionCheck2 = ContextCompat.checkSelfPermission(AtvModuleRegistSign.this.getContext(),
						Manifest.permission.READ_EXTERNAL_STORAGE);

				if(permissionCheck!=PackageManager.PERMISSION_DENIED && permissionCheck2!=PackageManager.PERMISSION_DENIED) {
				// Loading needs both the canvas and a saved file. If either is missing, the tap
				// does nothing.
				if (drawLine != null) {
					File signFile = new File(getFilesDir(), "pfizer_lastsign.jpg");
					boolean isok = signFile != null && signFile.exists();
					if (isok) {
						String imgPath = signFile.getPath();
						LogUtil.e("btnload path : " + imgPath);
						mBitmap = BitmapFactory.decodeFile(imgPath);
						// The saved bitmap is drawn at the top-left of the shared canvas over any
						// current strokes. isSigned is set so the canvas counts as signed without
						// new drawing.
						DrawLine.canvas.drawBitmap(mBitmap, 0, 0, new Paint());
						drawLine.invalidate();
						drawLine.isSigned = true;
					}
				}
				}else{
					Permission_Location = 3;
					ActivityCompat.requestPermissions(AtvModuleRegistSign.this.getContext(),
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
							REQUEST_PERMISSION);
				}
			}
		});

		mTxtAgree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mBitmap aliases the shared DrawLine.bitmap, so erasing it clears the visible
				// canvas directly. Resetting the path and isSigned returns the pad to its unsigned
				// state.
				mBitmap = DrawLine.bitmap;
				// 음영효과 회색 #F2F2F2 로 초기화
				mBitmap.eraseColor(Color.parseColor("#F2F2F2"));
				DrawLine.path.reset();
				drawLine.invalidate();
				drawLine.isSigned = false;

			}

		});
		mBtnTopLeftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// agree1 and agree2 act as a yes/no pair for check1: tapping one selects it and deselects
		// the other. agree3 and agree4 do the same for check2.
		agree1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check1 = true;
				agree1.setImageResource(R.drawable.ic_select);
				agree2.setImageResource(R.drawable.ic_pre_select);
			}
		});
		
		agree2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check1 = false;
				agree1.setImageResource(R.drawable.ic_pre_select);
				agree2.setImageResource(R.drawable.ic_select);
			}
		});
		agree3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check2 = true;
				agree3.setImageResource(R.drawable.ic_select);
				agree4.setImageResource(R.drawable.ic_pre_select);
			}
		});
		agree4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check2 = false;
				agree3.setImageResource(R.drawable.ic_pre_select);
				agree4.setImageResource(R.drawable.ic_select);
			}
		});
		// Photo viewer: the list gets one entry when the path is non-empty and stays empty
		// otherwise. Nothing opens when getString returns null.
		imageView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = JSONUtil.getString(modulejson, "photo_1");
				if (url != null) {
					ArrayList<String> data = new ArrayList<String>();
					if(!FormatUtil.isNullorEmpty(url))
						data.add(url);
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", data);
					startActivity(intent);
				}
			}
		});
		imageView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = JSONUtil.getString(modulejson, "photo_2");
				if (url != null) {
					ArrayList<String> data = new ArrayList<String>();
					if(!FormatUtil.isNullorEmpty(url))
						data.add(url);
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", data);
					startActivity(intent);
				}
			}
		});
		
		imageView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = JSONUtil.getString(modulejson, "photo_3");
				if (url != null) {
					ArrayList<String> data = new ArrayList<String>();
					if(!FormatUtil.isNullorEmpty(url))
						data.add(url);
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", data);
					startActivity(intent);
				}
			}
		});
		
	}

	// 비트맵을 PNG Base64 문자열로 변환하는 메소드
	public String bitMapToString(Bitmap bitmap) {
		// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the output
		// with line breaks.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// llCanvas has a non-zero width and height only after layout, and first window focus is a
		// point where both are known. The null check stops a second pad from being added each time
		// focus returns.
		if (hasFocus) {
			if (this.drawLine == null) {
				this.drawLine = new DrawLine(this, llCanvas.getWidth(), llCanvas.getHeight());
				llCanvas.addView(this.drawLine);
			}
		}
		super.onWindowFocusChanged(hasFocus);

	}

	private int Permission_Location = 0;
	private String mImgUrl = "";
	private Uri signUri = null;

	// 서명을 파일로 저장하고, 실패하면 갤러리에 저장한 뒤 그 Uri 를 돌려준다
	public Uri getImageUri(Context inContext, Bitmap inImage) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The file name is fixed, so each save overwrites the previous signature, and btnload
		// always restores the most recent one.
		File signFile = new File(getFilesDir(), "pfizer_lastsign.jpg");

		FileOutputStream fo = null;
		try {
			// createNewFile returns false when the file already exists; the stream below then
			// truncates and overwrites it.
			signFile.createNewFile();
			fo = new FileOutputStream(signFile);
			// JPEG at quality 100; JPEG has no alpha channel, so any transparent pixels are
			// flattened.
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			LogUtil.e("getImageUri success");
		} catch (Exception e) {
			LogUtil.e("getImageUri error");
			e.printStackTrace();
			// Fallback when the private file cannot be written: the bitmap is inserted into the
			// shared MediaStore images with the title "Title", and that content URI is returned
			// instead of a file URI.
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
			return Uri.parse(path);
		} finally {
			// The stream is closed on both paths. The return inside catch completes only after
			// this finally block runs.
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return Uri.fromFile(signFile);
	}

	/**
	 * Queries the content URI, reads the first row's MediaStore DATA column as a filesystem path,
	 * and wraps it as a file URI. The cursor is closed in finally even when a step throws.
	 */
	public static Uri convertContentToFileUri(Context ctx, Uri uri) throws Exception {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, null, null, null, null);
			cursor.moveToNext();
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			File fileIn = new File(path);
			return Uri.fromFile(fileIn);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private void callApi_insertUser() {
		GPClient client = new GPClient(this);
		client.setUri("https://event-server.example/api/v1/user");
		// The HTTP verb is passed as a "_method" form field alongside the other parameters.
		client.addParameter("_method", "POST");
		client.addParameter("app_id", 1);

		String imagePath = ((String)signImage.getTag()).replace("file://", "");
		LogUtil.e("imagePath : "+imagePath);
		if (imagePath != null && imagePath.length() > 0) {
			client.addParameter("photo_sign", ImageUtil.toFile(imagePath));
		}

		client.addParameter("event_id", mEventID);
		client.addParameter("email", JSONUtil.getString(registobj, "email"));
		client.addParameter("name", JSONUtil.getString(registobj, "name"));
		client.addParameter("name_en", JSONUtil.getString(registobj, "name_en"));
		client.addParameter("phone", JSONUtil.getString(registobj, "phone"));

		client.addParameter("greeting", JSONUtil.getString(registobj, "greeting"));
		client.addParameter("greeting_en", JSONUtil.getString(registobj, "greeting_en"));
		client.addParameter("introduction", JSONUtil.getString(registobj, "introduction"));
		client.addParameter("introduction_en", JSONUtil.getString(registobj, "introduction_en"));
		client.addParameter("institution", JSONUtil.getString(registobj, "institution"));
		client.addParameter("institution_en", JSONUtil.getString(registobj, "institution_en"));
		client.addParameter("interest", JSONUtil.getString(registobj, "interest"));
		// sub_municipal is sent only when registobj has a non-empty value for it.
		if (JSONUtil.getString(registobj, "sub_municipal").length() > 0) {
			client.addParameter("sub_municipal", JSONUtil.getString(registobj, "sub_municipal"));
		}
		// Event 2 omits the attendance classification and go fields; every other event id sends
		// them.
		if (mEventID != 2) {
			client.addParameter("attend_classification", JSONUtil.getString(registobj, "attend_classification"));
			client.addParameter("go", JSONUtil.getString(registobj, "go"));
		}
		if (isPart) {
			client.addParameter("transport", JSONUtil.getString(registobj, "transport"));
			client.addParameter("accommodation", JSONUtil.getString(registobj, "accommodation"));
		}
		if (!flgfinish) {
			client.addParameter("allow_call_day_1", JSONUtil.getString(registobj, "allow_call_day_1"));
			client.addParameter("allow_call_day_2", JSONUtil.getString(registobj, "allow_call_day_2"));
			client.addParameter("allow_call_time_1", JSONUtil.getString(registobj, "allow_call_time_1"));
			client.addParameter("allow_call_time_2", JSONUtil.getString(registobj, "allow_call_time_2"));
		}
		// admin_level is always sent as the fixed string "40", whatever the form held.
		client.addParameter("admin_level", "40");
		client.addParameter("grade_2", JSONUtil.getString(registobj, "grade_2"));
		client.addParameter("grade_3", JSONUtil.getString(registobj, "grade_3"));
		client.addParameter("client_id", JSONUtil.getInteger(registobj, "client_id"));

		client.addProgress();

		client.setDecoder(new GJSONDecoder(1));
		// The failure handler maps the HTTP status to a message: 401 duplicate email, 400 and 500
		// a system alert, 408 event missing, 409 already registered, 412 session expired. A 200
		// arriving here is still treated as success, so the screen closes.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean data) {
				if (data.getHttpStatus() == 401) {
					Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.error_duplicate_email));
				} else if (data.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
				} else if (data.getHttpStatus() == 408) {
					LogUtil.d("Event not found : 408");
					Alert.toastLong(getApplication(), "이벤트를 찾을 수 없습니다.");
				} else if (data.getHttpStatus() == 409) {
					LogUtil.d("Event already added : 409");
					Alert.toastLong(getApplication(), "이미 등록된 선생님 입니다.");
				} else if (data.getHttpStatus() == 412) {
					LogUtil.d("Session ended : 412");
					Alert.toastLong(getApplication(), "로그인이 만료 되었습니다.\n 앱을 다시 실행해주세요.");
				} else if (data.getHttpStatus() == 500) {
					Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
				} else if (data.getHttpStatus() == 200) {
					JSONObject object = (JSONObject) data.get("entity");
					Alert.toastLong(getApplication(), "등록이 완료되었습니다.");

					finish();
				} else {
					Alert.toastLong(getApplication(), LangUtil.getStringFromRes(getApplication(), R.string.alert_system));
				}
			}
		});
		// Success path. CLEAR_TOP returns to an existing AtvModuleMainNew and finishes the
		// activities above it, passing the event id along. This screen is then closed.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean data) {
				Alert.toastLong(getApplication(), "등록이 완료되었습니다.");

				Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRAS_ID", mEventID);
				startActivity(intent);
				finish();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; that is
	 * left to the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION:  //요청한 퍼미션 번호

				// Only grantResults[0], the write permission, is checked. Each branch resumes the
				// action named by Permission_Location.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Permission_Location == 1) {
					// permission was granted

					getImageUri(getApplicationContext(), DrawLine.bitmap);
					String doc_addr = "https://event-server.example/web/product/product_list";
					doc_addr += "?id=" + SPUtil.getInstance().getUserNumber(getApplicationContext()) + "&email=" + Uri.encode(SPUtil.getInstance().getUserID(getApplicationContext()));
					Intent intent = new Intent(getApplicationContext(), AtvWebViewCust.class);
					intent.putExtra("linkaddr", doc_addr);
					intent.putExtra("EXTRAS_TITLE", "문헌");
					intent.putExtra("EXTRAS_TYPE_end", true);
					startActivity(intent);

				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Permission_Location == 2) {
					// performClick reruns the permission check and the consent check before
					// uploading.
					btnFinish.performClick();
				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Permission_Location == 3) {

					// Same steps as btnload's granted path: draw the saved signature onto the
					// canvas and mark it signed, if both exist.
					if (drawLine != null) {
						File signFile = new File(getFilesDir(), "pfizer_lastsign.jpg");
						boolean isok = signFile != null && signFile.exists();
						if (isok) {
							String imgPath = signFile.getPath();
							LogUtil.e("btnload path : " + imgPath);
							mBitmap = BitmapFactory.decodeFile(imgPath);
							DrawLine.canvas.drawBitmap(mBitmap, 0, 0, new Paint());
							drawLine.invalidate();
							drawLine.isSigned = true;
						}
					}


				} else if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getContext(), "서명을 저장하는데 권한이 필요합니다.\n권한을 허용하기전에는 일부 기능을 사용할수 없습니다.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
