/*
 * Lists an event's speakers, either for a module or for a single schedule entry, by fetching them
 * from the server, and lets the user search them, filter them by bookmark and open each one.
 * getBundle reads the mode and ids from the launching Intent. init then starts
 * callApi_getSpeakerInfo or callApi_getScheduleSpeakerInfo, which store the full array in
 * mJSONArray and show a filtered, id-sorted copy in mList. Two text watchers and the search button
 * filter mJSONArray again, and all_search decides whether a refetch keeps every speaker or only
 * bookmarked ones. makeView binds each row and wires its star, material-link and row clicks.
 */
package com.calledor.dongast.atv.module.speaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.AtvWebView;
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
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Acts as its own row builder: init passes this object to mList.setViewMaker, so makeView is
 * called for the list's rows.
 */
public class AtvSpeaker extends AtvBase implements GListView.IMakeView {

	/**
	 * Mode values compared against EXTRAS_TYPE; any other value, including the default -1, makes
	 * getBundle return false.
	 */
	public static int TYPE_SPEAKER  = 100;
	public static int TYPE_SCHEDULE = 200;

	private GListView mList = null;
	private int mType = -1;
	/**
	 * In speaker mode both ids must be at least 1; in schedule mode they are taken as given,
	 * defaulting to 0, and mScheduleID selects the schedule that is fetched.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;
	private int mScheduleID = 0;
	private JSONObject mJsonEvent = null;
	private JSONObject mJsonModule = null;
	/**
	 * Filled from the Intent in getBundle; the list itself is built from mJSONArray, which the
	 * fetch handlers fill.
	 */
	private JSONArray mSpeakerArray = null;
	private LinearLayout mBaseNodata 	= null; 
	private TextView 	 mTxtNoData 	= null;

    private LinearLayout mTab1 = null;
    private ImageView mImgSearch = null;
   	private EditText mEdtSearch = null;
   	private Button   mBtnSearch = null;


	/**
	 * Returns true only when the Intent carries a usable mode. Speaker mode needs a non-empty
	 * module JSON string plus event and module ids of at least 1, so module id 0 leaves valid
	 * false. Schedule mode parses the extra as an array and succeeds without further checks.
	 */
	@Override
	protected boolean getBundle() {
		boolean valid = false;

		mType = getIntent().getIntExtra("EXTRAS_TYPE", -1);
		if(mType >= 0) {
			if(mType == TYPE_SPEAKER) {
				String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
				mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
				mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

				LogUtil.d("mEventID : " + mEventID);
				LogUtil.d("mModuleID : " + mModuleID);

				if( ! FormatUtil.isNullorEmpty(jsonStr) && mEventID >= 1 && mModuleID >= 1) {
					// Event info comes from stored preferences, not from the Intent.
					mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
					LogUtil.d("mJsonEvent: "+mJsonEvent);
				    mJsonModule = JSONUtil.createObject(jsonStr);
				    mSpeakerArray = JSONUtil.getJSONArray(mJsonModule, "speakers");
				    valid = true;
				}
			} else if(mType == TYPE_SCHEDULE) {
				mSpeakerArray = JSONUtil.createArray(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
				mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
				mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
				mScheduleID = getIntent().getIntExtra("EXTRAS_SCHEDULE_ID", 0);
				valid = true;
			}
		}
		return valid;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		// The search bar is added to the top area first, so the findViewById calls below can reach
		// edtSearch and btnSearch inside it.
		mBaseTop.addView(InflateUtil.inflate(getContext(), R.layout.item_speaker_search, null));

		mList = (GListView)findViewById(R.id.list);
		
		mBaseNodata = (LinearLayout)findViewById(R.id.baseNodata);
		mTxtNoData = (TextView)findViewById(R.id.txtNoData);

		mTab1 = (LinearLayout) findViewById(R.id.tab1);
		mImgSearch = (ImageView) findViewById(R.id.imgSearch);
		mEdtSearch = (EditText) findViewById(R.id.edtSearch);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);


	}

	/**
	 * Sets up the header and search bar, registers this class as row maker, then starts the fetch
	 * that matches mType; it uses views that findView must already have bound.
	 */
	@Override
	protected void init() {
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);

        mEdtSearch.setHint(LangUtil.getStringFromRes(this, R.string.search));
        mBtnSearch.setText(LangUtil.getStringFromRes(this, R.string.search));

        // When the field becomes empty, rebuilds the list from mJSONArray with the same bookmark
        // filter and id sort the fetch handlers use, so clearing a search returns to the last
        // fetched view without a new request.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {		

				if(mEdtSearch.getText().toString().length() == 0)
				{
					mList.removeAll();
					ArrayList<JSONObject> temp_arr = new ArrayList<JSONObject>();
					
					for(int i = 0; i < mJSONArray.length(); i++) {
						JSONObject json = JSONUtil.getJSONObject(mJSONArray, i);

						// With all_search false, only entries whose bookmark flag is true are
						// kept.
						if(all_search || JSONUtil.getBoolean(json, "bookmark"))
							temp_arr.add(json);
					}
					
					// Sorts ascending by id, and a missing id counts as 0. For example, ids 7,
					// missing, 3 sort to missing, 3, 7.
					Collections.sort(temp_arr, new Comparator<JSONObject>() {					
						@Override
						public int compare(JSONObject lhs, JSONObject rhs) {
							Integer id1 = JSONUtil.getInteger(lhs, "id", 0); 
							Integer id2 = JSONUtil.getInteger(rhs, "id", 0); 
							
							return Integer.compare(id1, id2);
						}
					});
					
					mList.addItems(temp_arr);				
				}
			}
		});

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		// With the flag fixed at false, the back button's background is always removed.
		boolean back_button_bg_yn = false;
		if(!back_button_bg_yn)
		{
			mBtnTopLeftImg.setBackground(null);
		}
        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name"));
        // Schedule mode replaces the title with a fixed string resource, since mJsonModule is only
        // filled in speaker mode.
        if(mType == TYPE_SCHEDULE) {
        	mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.speaker));

        }
		mList.setViewMaker(R.layout.row_speaker, this);
		if(mType == TYPE_SCHEDULE) {
			callApi_getScheduleSpeakerInfo();
		} else if(mType == TYPE_SPEAKER) {
			// In speaker mode the favorites toggle is hidden, given a white background and blanked
			// before the fetch.
			mBtnTopRightTxt2.setVisibility(View.GONE);

			mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
			mBtnTopRightTxt2.setText("");
			callApi_getSpeakerInfo();
		}
	}

	/**
	 * Wires back, both search paths and the favorites toggle; every search reads mJSONArray, so it
	 * works on whatever the last fetch returned.
	 */
	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Live search lowercases the query and keeps each entry where the name, institution,
			// phone, greeting or introduction field, or the _en variant of greeting or
			// introduction, contains it. It scans the whole fetched array, so speakers without a
			// bookmark can appear even while favorites are selected.
			@Override
			public void afterTextChanged(Editable arg0) {	
				String searchValue = mEdtSearch.getText().toString().toLowerCase();
				
				// An empty field is handled by the watcher added in init: the sorted list comes back.
				if(searchValue.length() == 0)
				{		
					return;
				}
				
				// Each entry is added at most once, because the else-if chain stops at the first
				// field that matches.
				JSONArray jsonArray = new JSONArray();
				for (int idx = 0; idx < mJSONArray.length(); idx++) {
					JSONObject json = JSONUtil.getJSONObject(mJSONArray, idx);
					LogUtil.i("user json:" + json.toString());
                    String name     = JSONUtil.getString(json, "name", "");
                    String institution     = JSONUtil.getString(json, "institution", "");
                    String mobile     = JSONUtil.getString(json, "phone", "");
                    String greeting     = JSONUtil.getString(json, "greeting", "");
                    String greetingEn     = JSONUtil.getString(json, "greeting_en", "");
                    String introduction     = JSONUtil.getString(json, "introduction", "");
                    String introductionEn      = JSONUtil.getString(json, "introduction_en", "");
                    
                    if (name.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (institution.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (mobile.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (greeting.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (greetingEn.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (introduction.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (mobile.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } else if (introductionEn.toLowerCase().contains(searchValue)) {
                    	jsonArray.put(json);
                    } 


			}
            // Replaces the list with the matches; unlike the fetch handlers, this path does not
            // call setNodata.
            mList.removeAll();
            mList.addItems(jsonArray);
            mList.setNoDataVisibility(false);		


			}
		});
		
		// The button searches a different set of fields: name, position, institution and desc,
		// compared case-insensitively. An empty field shows an alert, and zero matches show a
		// toast while the current list stays as it was.
		mBtnSearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				String searchValue = mEdtSearch.getText().toString();
				if(FormatUtil.isNullorEmpty(searchValue))
				{
					Alert alert = new Alert();
			    	alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.search_input));	
				}
				else
				{
					JSONArray jsonArray = new JSONArray();
				
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject json = JSONUtil.getJSONObject(mJSONArray, i);
						
						String name = JSONUtil.getString(json, "name");
						String position = JSONUtil.getString(json, "position");
						String institution = JSONUtil.getString(json, "institution");
						String desc = JSONUtil.getString(json, "desc");
						
						
						
						if (name.toLowerCase().contains(searchValue.toLowerCase())) {
			            	jsonArray.put(json);
			            } else if (position.toLowerCase().contains(searchValue.toLowerCase())) {
			            	jsonArray.put(json);
			            } else if (institution.toLowerCase().contains(searchValue.toLowerCase())) {
			            	jsonArray.put(json);
			            } else if (desc.toLowerCase().contains(searchValue.toLowerCase())) {
			            	jsonArray.put(json);
			            }
					} 
					
					if(jsonArray == null || jsonArray.length() < 1)
				    {
				        Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));
				    }
				    else 
				    {
				    	mList.removeAll();
				    	mList.addItems(jsonArray);
				    	mList.setNoDataVisibility(false);
				    }

				}
			}
		});

		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(), R.string.favorites));
				
		// Flips all_search and refetches, so the handlers apply the new filter. The label names
		// the mode a press will switch to: while all speakers are shown it reads favorites, and
		// after switching it reads view all.
		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(all_search)
				{
					mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(), R.string.view_all));
					all_search = false;
					if(mType == TYPE_SCHEDULE) {
						callApi_getScheduleSpeakerInfo();
					} else if(mType == TYPE_SPEAKER) {
						callApi_getSpeakerInfo();
					}
				}
				else
				{
					mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(), R.string.favorites));
					all_search = true;
					if(mType == TYPE_SCHEDULE) {
						callApi_getScheduleSpeakerInfo();
					} else if(mType == TYPE_SPEAKER) {
						callApi_getSpeakerInfo();
					}
				}
			}
		});
	}

	/**
	 * Binds one row from the adapter item. Every call attaches new click listeners that capture
	 * this item's json and id, so each listener acts on the item just bound.
	 */
	@Override
	public View makeView(final GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		GImageView imgProfile = (GImageView)convertView.findViewById(R.id.imgProfile);
		final TextView txtName = (TextView)convertView.findViewById(R.id.txtName);
		final TextView txtCompany = (TextView)convertView.findViewById(R.id.txtCompany);
		final TextView txtPosition = (TextView)convertView.findViewById(R.id.txtPosition);
		LinearLayout baseRow = (LinearLayout)convertView.findViewById(R.id.baseRow);
		final ImageButton btnStarred = (ImageButton)convertView.findViewById(R.id.btnStarred);
		final LinearLayout llSpeakerDataDownload = (LinearLayout)convertView.findViewById(R.id.llSpeakerDataDownload);
		final TextView tvSpeakerDataDownload = (TextView)convertView.findViewById(R.id.tvSpeakerDataDownload);
		
		// The bookmark state is captured at bind time. The star click uses it to choose unmark or
		// mark, and the refetch that follows binds the rows again with the new state.
		final boolean mIsStarred = JSONUtil.getBoolean(json, "bookmark");
		if(mIsStarred){
			btnStarred.setBackgroundResource(R.drawable.fav_star_select);
		}else{
			btnStarred.setBackgroundResource(R.drawable.fav_star_deselect);

		}
		
		// The star is hidden on the row whose id equals the stored user number.
		final int id = JSONUtil.getInteger(json, "id");
	
		if(id == SPUtil.getInstance().getUserNumber(getContext()) ) {
			btnStarred.setVisibility(View.GONE);
		}else{
			btnStarred.setVisibility(View.VISIBLE);
		}

		btnStarred.setVisibility(View.GONE);
			btnStarred.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mIsStarred){
						callApi_UnStarredSpeaker(id);
						Toast.makeText(getContext(), "즐겨찾기가 해제 되었습니다.", Toast.LENGTH_SHORT).show();
					}else{
						callApi_StarredSpeaker(id);
						Toast.makeText(getContext(), "즐겨찾기에 추가 되었습니다.", Toast.LENGTH_SHORT).show();
					}
				}			
			});
		
		txtName.setText(JSONUtil.getString(json, "name", ""));
		txtCompany.setText(JSONUtil.getString(json, "institution", ""));
		txtPosition.setText(JSONUtil.getString(json, "position", ""));
        // Uses the thumbnail path first and falls back to the full photo; if both are empty,
        // setImageView shows the launcher icon.
        String photo_1_thumb = JSONUtil.getString(json, "photo_1_thumb", "");
        if(FormatUtil.isNullorEmpty(photo_1_thumb)) {
            photo_1_thumb = JSONUtil.getString(json, "photo_1", "");
        }
        setImageView(imgProfile, photo_1_thumb);
        try {
			
			// Only the first link is used, and it becomes the target of the materials row.
			final JSONArray link_info = JSONUtil.getJSONArray(json, "links");
			if(link_info.length() >0 && link_info != null){
				final JSONObject link_data1 = JSONUtil.getJSONObject(link_info, 0);
				
				String link_data1_href = JSONUtil.getString(link_data1, "href");
				String link_data1_name = JSONUtil.getString(link_data1, "name");
				// NOTE: String 지정
				tvSpeakerDataDownload.setText(LangUtil.getStringFromRes(getContext(), R.string.material));
				
				llSpeakerDataDownload.setVisibility(View.GONE);
			
					if(link_data1_href.startsWith("http://") || link_data1_href.startsWith("https://")) {
					} else {
						link_data1_href = 	"http://"+link_data1_href;
					}
				
				final String link_url = link_data1_href;
				// swappedUrl, with its host switched, is what gets opened, while link_url is used
				// only for the emptiness check and the extension test.
				llSpeakerDataDownload.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
				
				    	String swappedUrl = "";

				    	// switch between the IP form and the domain form of the file host
				    	if (link_url.contains("203.0.113.62")) {
							swappedUrl = link_url.replace("203.0.113.62", "files-host.example");	
						} else if (link_url.contains("files-host.example")) {
					    	swappedUrl = link_url.replace("files-host.example", "203.0.113.62");	
						}				
			
				    			LogUtil.d("ttt_url_sp: "+swappedUrl);

					 
						// With setting_download at 0, the extension branch below is the one taken.
						int setting_download = 0;
						
						if(!"".equals(link_url))
						{
							if(setting_download == 1)
							{
					        	try{
					        		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(swappedUrl)); 
					        		startActivity(intent); 
					        	}catch (Exception e) { 
					        		Log.e("ACTION_VIEW 에러", e.toString()); 
					        	} 	
							}					
							else if(setting_download == 0)
							{
								String extension = link_url;
								
								// Office formats open in AtvWebView. The bare x suffix catches
								// names such as report.docx or slides.pptx.
								if(extension.endsWith("hwp") || extension.endsWith("doc") || extension.endsWith("x") || extension.endsWith("ppt"))
								{
									Intent intent = new Intent(getContext(), AtvWebView.class);
									intent.putExtra("link_url", swappedUrl);

									startActivity(intent);
								}
								else if(extension.endsWith("PDF") || extension.endsWith("pdf") ) //pdf
						    	{
									Intent intent = new Intent(getContext(), AtvWebView.class);
									intent.putExtra("link_url", swappedUrl);

									startActivity(intent);
						    	}
								else if(extension.endsWith("jpg") || extension.endsWith("png") ) //사진
								{
			 		                // Images go to AtvShowPhoto as a one-element list under
			 		                // EXTRAS_DATA.
			 		                ArrayList<String> urlList = new ArrayList<String>();

			 		               if (!FormatUtil.isNullorEmpty(link_url)) {

			 		                    urlList.add(swappedUrl);

			 		                }

			 		                if (urlList.size() > 0) {

			 		                    Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);

			 		                    intent.putExtra("EXTRAS_DATA", urlList);

			 		                    startActivity(intent);

			 		                }
								}
								else //그외 나머지 다 브라우저
								{
							        // Any other type goes to whichever app handles ACTION_VIEW;
							        // the catch keeps a missing handler from crashing the click.
							        try{
							        	Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(swappedUrl)); 
							        	startActivity(intent); 
						        	}catch (Exception e) { 
						        		Log.e("ACTION_VIEW 에러", e.toString()); 
						        	} 
								}

							}
						}
		            }
		        });
			
			}
			else{
				llSpeakerDataDownload.setVisibility(View.GONE);
				
				
			}
			
		} catch (Exception e) {
			// Any failure while reading the links hides the materials row instead of breaking the
			// bind.
			Log.e("link data없음", e.toString());
			llSpeakerDataDownload.setVisibility(View.GONE);
		}
		

		
		
		
		// Opens AtvSpeakerInfo with the row's JSON, the ids, the mode and the module name.
		// FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and closes the activities
		// above it.
		baseRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("EXTRAS_JSON_STRING : " + json.toString());
				LogUtil.d("EXTRAS_MODULE_ID : " + mModuleID);
				LogUtil.d("EXTRAS_EVENT_ID : " + mEventID);
				Intent intent = new Intent(v.getContext(), AtvSpeakerInfo.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_TYPE", mType);
                intent.putExtra("EXTRAS_MODULE_IDname", JSONUtil.getString(mJsonModule, "name"));

				startActivity(intent);
			}
		});
	
		return convertView;
	}
	
	/**
	 * The tag holds the file name of the image a view already shows, and a new url with the same
	 * file name reloads nothing. Otherwise the tag is cleared and the launcher icon is shown until
	 * the callback delivers a bitmap. The callback unregisters itself first so it acts once, and
	 * it stores the tag only on success. url is a path appended to the server base, and fileName
	 * serves as the cache key.
	 */
	private void setImageView(GImageView imageView, String url) {
        LogUtil.d("setImageView, url : " + url);

        imageView.setCallback(null);

        if(FormatUtil.isNullorEmpty(url)) {
            imageView.setTag(null);

            imageView.setImageResource(R.drawable.ic_launcher);
        } else {
            String fileName = FileUtil.getFileName(url);
            if( ! fileName.equals((String)imageView.getTag())) {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.ic_launcher);
                imageView.setCallback(new GImageView.Callback() {                 
                    @Override
                    public void callback(int reqWidth, Object tag, Bitmap bmp) {
                        imageView.setCallback(null);
                        if(bmp != null) {
                            imageView.setImageBitmap(bmp);
                            imageView.setTag(tag);
                        } else {
                            imageView.setImageResource(R.drawable.ic_launcher);
                        }
                    }
                });
               
                
                imageView.setImageURLCache("https://speaker-api.example" + url, fileName);
            }
        }
	}

	/**
	 * Fetches one module by id and only logs the returned entity; failures are ignored.
	 */
	private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://speaker-api.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
				JSONObject jobj = (JSONObject)bean.get("entity");
				Log.i("스케쥴에서 넘어올때 모듈정보json", jobj.toString());				
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Holds the last fetched, unfiltered speaker array. The search watchers, the search button and
	 * the empty-field restore all read it, while mList shows a filtered, sorted copy.
	 */
	private JSONArray mJSONArray = null;
	/**
	 * True lists every speaker; false lists only entries whose bookmark is true. The top-right
	 * button toggles it, and both fetch handlers and the empty-field restore read it.
	 */
	boolean all_search = true;
	/**
	 * Clears the list, then requests the speakers of mModuleID with a progress indicator. The
	 * handler treats entity as a JSON array, keeps it in mJSONArray, filters it by all_search,
	 * sorts it by id and shows the no-data panel when nothing remains.
	 */
	private void callApi_getSpeakerInfo() {
		mList.removeAll();		
		GPClient client = new GPClient(this, 200);
		
		client.setUri("https://speaker-api.example"+"/api/v1/speaker");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		// Every failure closes the screen. A 401 or an unlisted status shows a toast, while 400
		// and 500 are only logged.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {			
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
				if(bean.getHttpStatus() == 401){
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
		client.addHandler(new IHttpHandler(){
			@SuppressWarnings("unchecked")
			@Override
			public GBean handle(GBean bean) {
				mJSONArray = (JSONArray)bean.get("entity");
				ArrayList<JSONObject> temp_arr = new ArrayList<JSONObject>();
				
				for(int i = 0; i < mJSONArray.length(); i++) {
					JSONObject json = JSONUtil.getJSONObject(mJSONArray, i);

					if(all_search)
						temp_arr.add(json);
					else
					{
						final boolean mIsStarred = JSONUtil.getBoolean(json, "bookmark");
						if(mIsStarred)
							temp_arr.add(json);
					}
				}
				
				Collections.sort(temp_arr, new Comparator<JSONObject>() {					
					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						Integer id1 = JSONUtil.getInteger(lhs, "id", 0); 
						Integer id2 = JSONUtil.getInteger(rhs, "id", 0); 
						
						return Integer.compare(id1, id2);
					}
				});
				
				mList.addItems(temp_arr);

				// The count after addItems decides the panel. For example, favorites mode with no
				// bookmarked speaker gives 0, which shows nodata_speak1.
				setNodata(mList.getCountAll() == 0);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Follows the same flow for one schedule, except that entity is an object and the speakers
	 * come from its speakers array.
	 */
	@SuppressWarnings("unchecked")
	private void callApi_getScheduleSpeakerInfo() {

		mList.removeAll();
		
		GPClient client = new GPClient(this, 200);

			client.setUri("https://speaker-api.example/api/v1/schedule/"+mScheduleID );

		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {			
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
				if(bean.getHttpStatus() == 401){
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
		
		client.addHandler(new IHttpHandler(){
			@Override
			public GBean handle(GBean bean) {
				JSONObject jobj = (JSONObject)bean.get("entity");
				Log.i("json  data", jobj.toString());
				// Replacing mJSONArray here means later searches and the empty-field restore work
				// on this schedule's speakers.
				mJSONArray = JSONUtil.getJSONArray(jobj, "speakers");
				Log.i("json array  data  ", mJSONArray.toString());
				ArrayList<JSONObject> temp_arr = new ArrayList<JSONObject>();
				
				for(int idx = 0; idx < mJSONArray.length(); idx++) {
					JSONObject json = JSONUtil.getJSONObject(mJSONArray, idx);
					if(all_search)
						temp_arr.add(json);
					else
					{
						final boolean mIsStarred = JSONUtil.getBoolean(json, "bookmark");
						if(mIsStarred)
							temp_arr.add(json);
					}
				}
				
				Collections.sort(temp_arr, new Comparator<JSONObject>() {					
					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						Integer id1 = JSONUtil.getInteger(lhs, "id", 0); 
						Integer id2 = JSONUtil.getInteger(rhs, "id", 0); 
						
						return Integer.compare(id1, id2);
					}
				});
				
				mList.addItems(temp_arr);	
				setNodata(mList.getCountAll() == 0);
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Marks the speaker, passing its id in the path. On success it refetches the current mode so
	 * the rows show the new bookmark state; failures do nothing.
	 */
	private void callApi_StarredSpeaker(int userNumber) {
		GPClient client = new GPClient(this);
		client.setUri("https://speaker-api.example"+String.format("/api/v1/user/%s/markSpeaker", userNumber));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
				if(mType == TYPE_SCHEDULE) {
					callApi_getScheduleSpeakerInfo();
				} else if(mType == TYPE_SPEAKER) {
					callApi_getSpeakerInfo();
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Works like callApi_StarredSpeaker but uses the unmark path, and on success it refetches in
	 * the same way.
	 */
	private void callApi_UnStarredSpeaker(int userNumber) {
		GPClient client = new GPClient(this);
		client.setUri("https://speaker-api.example"+String.format("/api/v1/user/%s/unmarkSpeaker", userNumber));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
				if(mType == TYPE_SCHEDULE) {
					callApi_getScheduleSpeakerInfo();
				} else if(mType == TYPE_SPEAKER) {
					callApi_getSpeakerInfo();
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

    /**
     * Switches between the list and the placeholder; only the empty case sets the message text.
     */
    private void setNodata(boolean isNo) {
   	 	if(isNo) {
   	 		
   	 		mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_speak1));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	 }
}
