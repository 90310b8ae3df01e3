/*
 * Renders a home screen fragment that combines a banner pager, a draggable four-slot module grid,
 * a sliding four-item strip, a notice video, the latest notice and the user's event list.
 * onCreateView finds the views and calls init, which sizes them from the screen width, installs
 * the event row renderer and requests the main page items; that response fills the module grid,
 * video and notice. Each onResume refetches the event list, which adds a d-day label to every
 * event and, for main events, fetches banners that auto-advance through a Handler. Fields shared
 * across callbacks: listarray holds the last event list, visiblenumber is the strip's window
 * start, pos is the video position, and onflg gates banner auto-advance.
 */
package com.calledor.dongast.atv.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.ImageViewPagerAdapter;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.event.AtvEventList;
import com.calledor.dongast.atv.module.notice.AtvNoticeDetail;
import com.calledor.dongast.atv.module.regist.AtvModuleRegistB;
import com.calledor.dongast.atv.module.talk.AtvTalkList;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;
import com.bumptech.glide.Glide;
import com.heaven7.android.dragflowlayout.DragAdapter;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.heaven7.android.dragflowlayout.IDraggable;
import com.heaven7.android.dragflowlayout.IViewObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class FraMainHome extends Fragment {

	/**
	 * Request code for the calendar web view; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int CALENDARLINK	            =   100;

	private View mBase = null;
	private LinearLayout llnotice = null;
	private ImageView ivnoticenew = null;
	private TextView tvnotice = null;
	private LinearLayout llmodule = null;
	private VideoView video = null;
	private ImageView ivthumb= null ;
	private DragFlowLayout module = null;
	private DragFlowLayout width_module = null;
	private FrameLayout flwidthmodule = null;
	private ImageView ivarrowleft = null;
	private ImageView ivarrowright = null;
	private ImageView ivlistplus = null;
	private TextView tvlist = null;
	private ImageView ivlistmore = null;
	private GListView list = null;

	
	private ViewPager pagerBanner = null;
	private ImageViewPagerAdapter pagerBannerAdapter = null;
	/**
	 * True while the fragment is resumed or marked visible to the user; the banner runnable skips
	 * advancing while it is false.
	 */
	private boolean onflg = false;
	/**
	 * Video position in milliseconds, saved on pause or touch-pause and reset to 0 when the video
	 * is prepared.
	 */
	private int pos = 0;

	/**
	 * Index of the first strip item shown; the arrow buttons move it by one and setfour_module
	 * shows up to four items starting here.
	 */
	int visiblenumber = 0;
	/**
	 * Event list from the latest successful event-list response, each item carrying the added
	 * d-day label; null until that first response arrives.
	 */
	private JSONArray listarray = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mBase = inflater.inflate(R.layout.frg_oneapp_home, null);

		llnotice = (LinearLayout) mBase.findViewById(R.id.llnotice);
		ivnoticenew= (ImageView) mBase.findViewById(R.id.ivnoticenew);
		tvnotice = (TextView) mBase.findViewById(R.id.tvnotice);
		llmodule = (LinearLayout) mBase.findViewById(R.id.llmodule);
		video = (VideoView) mBase.findViewById(R.id.video);
		ivthumb = (ImageView) mBase.findViewById(R.id.ivthumb);
		module = (DragFlowLayout) mBase.findViewById(R.id.module);
		width_module = (DragFlowLayout) mBase.findViewById(R.id.width_module);
		flwidthmodule = (FrameLayout) mBase.findViewById(R.id.flwidthmodule);
		ivarrowleft = (ImageView) mBase.findViewById(R.id.ivarrowleft);
		ivarrowright = (ImageView) mBase.findViewById(R.id.ivarrowright);
		ivlistplus = (ImageView) mBase.findViewById(R.id.ivlistplus);
		tvlist = (TextView) mBase.findViewById(R.id.tvlist);
		ivlistmore  = (ImageView) mBase.findViewById(R.id.ivlistmore);
		list = (GListView) mBase.findViewById(R.id.list);

		pagerBanner = (ViewPager) mBase.findViewById(R.id.pagerBanner);
		// init sizes views and binds adapters using the references found above, so it must run
		// after every findViewById.
		init();
		configureListener();
		return mBase;
	}

	/**
	 * Reads the real screen width once and derives every section's size from it, then installs the
	 * row renderer before any list data can arrive and starts the main page request.
	 */
	protected void init(){
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();
		disp.getMetrics(outMetrics);


        pagerBannerAdapter = new ImageViewPagerAdapter();
        pagerBanner.setAdapter(pagerBannerAdapter);

        pagerBanner.getLayoutParams().width = outMetrics.widthPixels;
        // Banner height keeps a 700:280 ratio to the width, multiplying before the integer divide;
        // a 1080 px wide screen gives 1080 * 280 / 700 = 432 px.
        pagerBanner.getLayoutParams().height = ((outMetrics.widthPixels * 280 / 700));

        // The grid takes half the width; each module cell later uses half of this height, so a
        // 1080 px screen gives a 540 px grid and 270 px square cells.
        module.getLayoutParams().height = (outMetrics.widthPixels / 2 );
        // Four strip cells share the width left after a 50-dip margin; with 1080 px and 150 px for
        // the margin, (1080 - 150) / 4 = 232.5, cast down to 232.
        width_module.getLayoutParams().height = (int) ((outMetrics.widthPixels - ImageUtil.dipToPixel(getContext(),50.0F)) / 4.0F);

        tvlist.setText(getString(R.string.main_symposium_en));

        // Only user level 25 sees the module section; every other level has it removed from
        // layout.
        if (SPUtil.getInstance().getUserLevel(getContext()) == 25)
			llmodule.setVisibility(View.VISIBLE);
		else
			llmodule.setVisibility(View.GONE);

        setlist();

        // Runs asynchronously; the module grid, video and notice stay empty until its success
        // handler runs.
        callApi_mainInfo();
	}

	protected void configureListener() {

		// Opens the calendar web page with the user's number and ID as query parameters and waits
		// for a result under CALENDARLINK.
		ivlistplus.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String url = "https://app-host.example/web/eventnotice/show_event_calendar";
				url += "?" + "id"			+"="	+ SPUtil.getInstance().getUserNumber(FraMainHome.this.getContext());
				url += "&" + "email"			+"="	+ SPUtil.getInstance().getUserID(FraMainHome.this.getContext());

				Intent intent = new Intent(FraMainHome.this.getContext(), AtvWebViewCust.class);
				intent.putExtra("linkaddr", url);
				intent.putExtra("EXTRAS_TITLE", "캘린더");
				intent.putExtra("EXTRAS_TYPE", "학회 리스트");
				intent.putExtra("EXTRAS_TYPE_end", true);
				startActivityForResult(intent, CALENDARLINK);
			}
		});
		ivlistmore.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FraMainHome.this.getContext(), AtvEventList.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing event list screen in the task to
				// the front instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	private void setlist(){
		// Binds each event row; json and position are final so the click listeners created below
		// keep the row's own item.
		list.setViewMaker(R.layout.row_event_list, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {
				final JSONObject json = adapter.getItem(position);
				final GImageView ivimage  = (GImageView) convertView.findViewById(R.id.ivimage);
                TextView tvdday = (TextView) convertView.findViewById(R.id.tvdday);
				TextView tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
				TextView tvdetails = (TextView) convertView.findViewById(R.id.tvdetails);
				TextView tvdate = (TextView) convertView.findViewById(R.id.tvdate);
				TextView tvjoin = (TextView) convertView.findViewById(R.id.tvjoin);
				TextView tvlist = (TextView) convertView.findViewById(R.id.tvlist);
				ImageView ivdelete = (ImageView) convertView.findViewById(R.id.ivdelete);
				LinearLayout lljoinlist = (LinearLayout) convertView.findViewById(R.id.lljoinlist);
				TextView tvonline = (TextView) convertView.findViewById(R.id.tvonline);
				TextView tvonoff = (TextView) convertView.findViewById(R.id.tvonoff);

				String url = JSONUtil.getString(json, "icon");
				setImageView(ivimage,url);

				// Only is_online values 0 and 1 get a coloured badge; any other value, including a
				// missing key read as -1, hides it.
				if (JSONUtil.getInteger(json, "is_online", -1) == 0) {
					tvonoff.setVisibility(View.VISIBLE);
					tvonoff.setText("1박2일");
					tvonoff.setTextColor(Color.BLUE);
					tvonoff.setBackgroundResource(R.drawable.btn_blue_round);

				} else if (JSONUtil.getInteger(json, "is_online", -1) == 1) {
					tvonoff.setVisibility(View.VISIBLE);
					tvonoff.setText("Web Forum");
					tvonoff.setTextColor(Color.RED);
					tvonoff.setBackgroundResource(R.drawable.btn_red_round);

				} else
					tvonoff.setVisibility(View.GONE);


				final String begin_at = JSONUtil.getString(json,"begin_at");
				final String end_at = JSONUtil.getString(json,"end_at");
				final String agency_phone = JSONUtil.getString(json,"phone");

                // Both values are whole days from now to the date, negative once the date has
                // passed.
                int begin_date = getdday(begin_at);
                int end_date = getdday(end_at);

				// Upcoming events show D-N and an event starting today shows the ongoing label;
				// for a started event the ended label shows once end_at is past, otherwise D+N
				// counts days since start, so begin -2 with end 1 shows D+2.
				if (begin_date > 0) {
                    tvdday.setText("D-" + begin_date);
                    tvdday.setBackgroundColor(Color.parseColor("#19518a"));
                }else if (begin_date == 0) {
                    tvdday.setText("진행중");
                    tvdday.setBackgroundColor(Color.parseColor("#e02d2d"));
                }else{
                    tvdday.setBackgroundColor(Color.parseColor("#cacaca"));
                    tvdday.setText(end_date < 0 ? "종료" : "D+"+ Math.abs(begin_date));
                }

                tvtitle.setText(JSONUtil.getString(json,"name"));
                tvdetails.setText(JSONUtil.getString(json,"location"));

                // A one-day event shows a single month/day; otherwise both ends are joined with a
                // tilde. Midnight is appended because the formatter expects a full timestamp.
                String date = FormatUtil.FormatDateConvertString(begin_at + " 00:00:00", "MM월dd일");
                if (!FormatUtil.FormatDateConvertString(begin_at + " 00:00:00", "MM월dd일").equalsIgnoreCase(FormatUtil.FormatDateConvertString(end_at + " 00:00:00", "MM월dd일")))
                    date += "~" + FormatUtil.FormatDateConvertString(end_at + " 00:00:00", "MM월dd일");
                tvdate.setText(date);
                tvlist.setText("등록 확인/취소("+ JSONUtil.getInteger(json,"user_count_registerd_by_me")
                        + "/" + JSONUtil.getInteger(json,"accommodation_goal") + ")");

				// The join/list block is shown only when some basic module's properties, a JSON
				// string parsed here, has a basic_code starting with regist; without one, the
				// online label shows instead.
				JSONArray modules = JSONUtil.getJSONArray(json,"modules");
				boolean view_visible = false;

				for (int index = 0; index < modules.length(); index ++) {
					JSONObject module_json = JSONUtil.getJSONObject(modules, index);
					if (JSONUtil.getString(module_json,"type").equals("basic"))
					{

						String basic_code = JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(module_json, "properties", "", false)),"basic_code","");
						if (basic_code.startsWith("regist"))
						{
							view_visible = true;
							LogUtil.e("mainhome(" + position + ") modules (" +index+") view_visible true");
							break;
						}
					}
				}
				if ( view_visible	)
				{
					lljoinlist.setVisibility(View.VISIBLE);
					tvonline.setVisibility(View.GONE);
				}
				else
				{
					lljoinlist.setVisibility(View.GONE);
					tvonline.setVisibility(View.VISIBLE);
				}

                // Acts on the first basic module whose basic_code is exactly regist-A or regist-B,
                // then stops looking; rows with neither do nothing on tap.
                tvjoin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONArray modules = JSONUtil.getJSONArray(json,"modules");
                        for(int i = 0;i<modules.length();i++) {
                            JSONObject obj = JSONUtil.getJSONObject(modules, i);
                            if (!JSONUtil.getString(obj, "type").equalsIgnoreCase("basic"))
                                continue;
                            JSONUtil.getInteger(obj, "id");
							String getbasic =  JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(obj, "properties")),"basic_code","");
							if (getbasic.equals("regist-A") || getbasic.equals("regist-B")) {
								// After 23:59:59 on the start date, registration is closed and the
								// dialog offers to dial the event phone instead.
								if(isaftertime(begin_at))
                                {
                                    String buttonMessage = "원활한 행사 진행을 위해서 이 시간 이후의 등록 및 추가 문의사항은 준비사무국으로 문의해주세요.";
                                    String buttonYes = "전화걸기";
                                    String buttonNo = "닫기";

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder .setMessage(buttonMessage);
                                    builder.setNegativeButton(buttonNo,null);
                                    builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            // Strips every non-digit so the dialer gets a bare
                                            // number, e.g. 02-123-4567 becomes 021234567.
                                            intent.setData(Uri.parse("tel:" + agency_phone.replaceAll("\\D", "")));
                                            startActivity(intent);
                                        }
                                    });
                                    builder.show();
                                }else
									if (getbasic.equals("regist-A")) {

										// Gathers the module's three photo fields, passed to the
										// web view as a separate JSON string.
										JSONObject registimage = new JSONObject();
										JSONUtil.put(registimage, "photo_1",		JSONUtil.getString(obj,	"photo_1"));
										JSONUtil.put(registimage, "photo_2",		JSONUtil.getString(obj,	"photo_2"));
										JSONUtil.put(registimage, "photo_3",		JSONUtil.getString(obj,	"photo_3"));

										// The event main screen is started before the registration
										// page, so the registration page opens after it and above
										// it.
										Intent main = new Intent(getContext(), AtvModuleMainNew.class);
										main.putExtra("EXTRAS_JSON_STRING",     json.toString());
										main.putExtra("EXTRAS_ID", JSONUtil.getInteger(json,"id"));
										main.putExtra("position", position);
										main.putExtra("EXTRAS_DATA_notice", JSONUtil.getString(json, "event_notice"));
										startActivity(main);

										Intent intent = new Intent(getActivity(), AtvWebViewCust.class);
										intent.putExtra("linkaddr", "https://app-host.example/chart/recommend_web?" + "event_id" + "=" + JSONUtil.getInteger(json, "id"));

										intent.putExtra("EXTRAS_JSON_STRING", json.toString());
										intent.putExtra("EXTRAS_JSON_STRING_regist", registimage.toString());
										intent.putExtra("EXTRAS_ID", JSONUtil.getInteger(json, "id"));
										// isPart is true when end_at is at least one whole day
										// after begin_at; diffOfDate returns 0 when either date
										// fails to parse.
										intent.putExtra("isPart", diffOfDate(begin_at,end_at) > 0);
										intent.putExtra("code", false);
										intent.putExtra("EXTRAS_DATA_notice",JSONUtil.getString(json,"event_notice"));
										intent.putExtra("EXTRAS_TYPE_end", true);
										intent.putExtra("is_online", JSONUtil.getInteger(json,"is_online",-1));
										// Only the event with id 2 gets an explicit flgfinish of
										// false; other events send no such extra.
										if (JSONUtil.getInteger(json, "id") == 2)
											intent.putExtra("flgfinish", false);
										startActivity(intent);
									} else {
										Intent main = new Intent(getContext(), AtvModuleMainNew.class);
										main.putExtra("EXTRAS_JSON_STRING",     json.toString());
										main.putExtra("EXTRAS_ID", JSONUtil.getInteger(json,"id"));
										main.putExtra("position", position);
										main.putExtra("EXTRAS_DATA_notice", JSONUtil.getString(json, "event_notice"));
										startActivity(main);

										Intent intent		= new Intent(getActivity(), AtvModuleRegistB.class);
										intent.putExtra("mEventID", JSONUtil.getInteger(json,"id"));
										startActivity(intent);
									}
								break;
							}
                        }
                    }
                });

                // Uses the id of the first finding module, or 0 when there is none, and opens the
                // user search screen after the event main screen.
                tvlist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int finding = 0;
						JSONArray modules = JSONUtil.getJSONArray(json,"modules");
						for(int i = 0;i<modules.length();i++){
							JSONObject obj = JSONUtil.getJSONObject(modules,i);
							if(JSONUtil.getString(obj,"type").equalsIgnoreCase("finding")) {
								finding = JSONUtil.getInteger(obj, "id");
								break;
							}
						}

                        Intent main = new Intent(getContext(), AtvModuleMainNew.class);
						main.putExtra("EXTRAS_JSON_STRING",     json.toString());
						main.putExtra("EXTRAS_ID", JSONUtil.getInteger(json,"id"));
						main.putExtra("position", position);
						main.putExtra("EXTRAS_DATA_notice", JSONUtil.getString(json, "event_notice"));
						startActivity(main);

						Intent intent = new Intent(getActivity(), AtvModuleSearchUser.class);
						intent.putExtra("isPart", diffOfDate(begin_at,end_at) > 0);
						intent.putExtra("eventIcon", JSONUtil.getString(json,"icon"));
						intent.putExtra("EXTRAS_EVENT_ID", JSONUtil.getInteger(json,"id"));
						intent.putExtra("EXTRAS_MODULE_ID", finding);
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						intent.putExtra("EXTRAS_DATA_notice",JSONUtil.getString(json,"event_notice"));
						startActivity(intent);
                    }
                });

                // Asks for confirmation; only a close callback with which equal to 1 sends the
                // unregister request for this row's event.
                ivdelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Alert alert = new Alert();
						alert.setOnCloseListener(new Alert.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								if (which == 1) {
									callApi_UnregisterEvent(JSONUtil.getInteger(json,"id"));
								}
							}
						});
						alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_delete_event), false,
								new String[]{LangUtil.getStringFromRes(getContext(), R.string.ok),
								LangUtil.getStringFromRes(getContext(), R.string.cancel)});
                    }
                });

				// Tapping anywhere else on the row opens the event main screen with the full event
				// JSON and this row's position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
						intent.putExtra("EXTRAS_JSON_STRING",     json.toString());
						intent.putExtra("EXTRAS_ID", JSONUtil.getInteger(json,"id"));
						intent.putExtra("position", position);
						intent.putExtra("EXTRAS_DATA_notice", JSONUtil.getString(json, "event_notice"));
						startActivity(intent);
					}
				});
				return convertView;
			}
		});
	}

	/**
	 * Does nothing when the item has no file path; otherwise the relative path is appended to the
	 * server host to form the stream address.
	 */
	private void setvideo(final JSONObject json){
		String videourl = JSONUtil.getString(json, "file");
		if(videourl != null && videourl.length() > 0){
			new MediaController(getActivity());
			video.setVideoURI(Uri.parse("https://app-host.example" + videourl));
			// Once prepared, shows the thumbnail, rewinds to the start and leaves playback to the
			// thumbnail tap, which hides the thumbnail and starts the video.
			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
				LogUtil.e("video.setOnPreparedListener");
					Glide.with(getContext()).load("https://app-host.example" + JSONUtil.getString(json,"photo_1")).into(ivthumb);
					mp.setVolume(1.0f, 1.0f);
					pos = 0;
					video.seekTo(pos);
					ivthumb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ivthumb.setVisibility(View.GONE);
							video.start();
						}
					});
				}
			});

			// Restarts the video when it ends, so it plays in a loop.
			video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					LogUtil.e("video.setOnCompletionListener");
					mp.setVolume(1.0f, 1.0f);
					video.start();
				}
			});
			// On press, the parent is told not to intercept so a scrolling container does not take
			// the gesture, and that is released on lift; each event reaching this listener toggles
			// play and pause, saving pos on pause.
			video.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				LogUtil.e("video.setOnTouchListener");
					int action = event.getAction();
					switch (action){
						case  MotionEvent.ACTION_DOWN:
							v.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						case  MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}

					if (video.isPlaying())
					{
						video.pause();
						pos = video.getCurrentPosition();
					}
					else
					{
						video.start();
					}
					// Returning false leaves the event unconsumed, so the VideoView's own touch
					// handling still runs.
					return false;
				}
			});
		}
	}

	/**
	 * Wires click routing, cell binding and order saving into the module grid, then fills it with
	 * at most four of the given items in server order.
	 */
	private void setmodule(JSONArray json){
		module.setOnItemClickListener(new DragFlowLayout.OnItemClickListener() {
			@Override
			public boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState) {
				// The child's tag is the TestBean set in onBindData, whose text is the module's
				// JSON string.
				LogUtil.e("setOnItemClickListener performClick " +((TestBean) child.getTag()).text);

				JSONObject json = JSONUtil.createObject(((TestBean) child.getTag()).text);
				// A communications description opens the talk list with a fixed module id; type 1
				// modules match two fixed description names; any other module opens its url in the
				// web view.
				if(JSONUtil.getString(json,"description").equalsIgnoreCase("communications")) {
					Intent intent = new Intent(getActivity(), AtvTalkList.class);
					intent.putExtra("EXTRAS_MODULE_ID",5459);
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					startActivity(intent);
				} else if (JSONUtil.getInteger(json, "type") == 1) {
					String app = JSONUtil.getString(json, "description");
					if (app.equalsIgnoreCase("pfizerLink")) {
						Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
						intent.putExtra("EXTRAS_ID", 2);
						startActivity(intent);
					} else if (app.equalsIgnoreCase("userList")) {
						Intent intent = new Intent(getActivity(), AtvModuleSearchUser.class);
						intent.putExtra("EXTRAS_TYPE", "event_my");
						intent.putExtra("EXTRAS_TITLE", "통합등록리스트");
						startActivity(intent);
					}

				} else {

					String link = JSONUtil.getString(json, "url");
					if (link != null && link.length() != 0) {

						// A relative url gets the server host prepended; the http check also
						// accepts https addresses.
						if (!link.startsWith("http"))
							link = "https://app-host.example" + link;
						// User number and ID are appended with a leading question mark, so the url
						// is expected to carry no query string of its own.
						link += "?" + "id" + "=" + SPUtil.getInstance().getUserNumber(getContext());
						link += "&" + "email" + "=" + SPUtil.getInstance().getUserID(getContext());

						Intent intent = new Intent(getContext(), AtvWebViewCust.class);
						intent.putExtra("linkaddr", link);
						intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "title"));
						startActivity(intent);
					}
				}
				return false;
			}
		});

		module.setDragAdapter(new DragAdapter<Object>() {
			@Override
			public int getItemLayoutId() {
				return R.layout.row_dragmodule;
			}
			@Override
			public void onBindData(View itemView, int dragState, Object item) {
				// The bean is stored as the view tag so the click listener and getData can read it
				// back.
				itemView.setTag(item);
				JSONObject json = JSONUtil.createObject(((TestBean) item).text);
				FrameLayout llframe = (FrameLayout) itemView.findViewById(R.id.llframe);
				GImageView ivmodule = (GImageView) itemView.findViewById(R.id.ivmodule);
				TextView tvnew = (TextView) itemView.findViewById(R.id.tvnew);

				// Cells are square at half the grid height, which puts two rows of cells in the
				// grid.
				int height = module.getLayoutParams().height / 2;
				llframe.getLayoutParams().width =  height;
				llframe.getLayoutParams().height = height;

				setImageView(ivmodule,JSONUtil.getString(json, "photo_1_thumb"));

				// A positive is_have_new shows the new badge; zero or a missing value hides it.
				if(JSONUtil.getInteger(json,"is_have_new") > 0)
					tvnew.setVisibility(View.VISIBLE);
				else
					tvnew.setVisibility(View.GONE);

			}
			@NonNull
			@Override
			public TestBean getData(View itemView) {
				return (TestBean) itemView.getTag();
			}
		});

		// Four matches the cap applied in the fill loop at the end of this method.
		module.prepareItemsByCount(4);

		module.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
			@Override
			public void onDragStateChange(DragFlowLayout dfl, int dragState) {
				LogUtil.e("setOnDragStateChangeListener on drag state change : dragState = " + dragState);

				// After a drag, the current item order is sent as index-to-id pairs; items with
				// ids 7, 3 and 9 in that order produce {"0":"7","1":"3","2":"9"}.
				List<TestBean> tb = module.getDragItemManager().getItems();
				JSONObject data = new JSONObject();
				for(int i =0;i<tb.size();i++) {
					TestBean item = tb.get(i);
					LogUtil.e("module TestBean " + i + " data " + item.text);

					JSONUtil.put(data,"" + i,JSONUtil.getString(JSONUtil.createObject(item.text),"id"));

				}
				LogUtil.e("order_data " + data.toString());
				callApi_set_order(data);
			}
		});

		module.addViewObserver(new IViewObserver() {
			@Override
			public void onAddView(View child, int index) {
			}
			@Override
			public void onRemoveView(View child, int index) {
			}
		});
		ArrayList<JSONObject> list = new ArrayList<>();
		for(int i = 0; i < json.length(); i++) {
			JSONObject obj = JSONUtil.getJSONObject(json, i);
			list.add(obj);
		}
		DragFlowLayout.DragItemManager manager = module.getDragItemManager();
		// The count check runs before every add, so adding stops once the manager holds four
		// items; with six modules only the first four are added.
		for (int i= 0; i < list.size() && (manager.getItemCount()<= 3) ; i ++) {
			JSONObject obj = list.get(i);
			LogUtil.e("setmodule " + i + ", " + obj.toString());
			TestBean bean = new TestBean(obj.toString());
			LogUtil.e("setmodule TestBean " + bean.text );
			manager.addItem(manager.getItemCount(), bean);
		}
	}

	/**
	 * Shows the strip, wires the arrow buttons to shift the visible window by one, and draws the
	 * first window.
	 */
	private void setwidthmodule (final JSONArray json){

		flwidthmodule.setVisibility(View.VISIBLE);

		ivarrowleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Left stops at the first item, so visiblenumber never goes below 0.
				if (visiblenumber != 0){
					visiblenumber--;
					setfour_module(json);
				}
			}
		});

		ivarrowright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Right moves only while items remain past the window; with six items
				// visiblenumber can reach 2, showing items 2 to 5.
				if (visiblenumber +4 < json.length()){
					visiblenumber++;
					setfour_module(json);
				}
			}
		});

		width_module.setOnItemClickListener(new DragFlowLayout.OnItemClickListener() {
			@Override
			public boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState) {

				LogUtil.e("setOnItemClickListener performClick " +((TestBean) child.getTag()).text);
				JSONUtil.createObject(((TestBean) child.getTag()).text);

				return false;
			}
		});
		width_module.setDragAdapter(new DragAdapter<Object>() {
			@Override
			public int getItemLayoutId() {
				return R.layout.row_dragmodule;
			}
			@Override
			public void onBindData(View itemView, int dragState, Object item) {
				itemView.setTag(item);
				JSONObject json = JSONUtil.createObject(((TestBean) item).text);
				LinearLayout llframe = (LinearLayout) itemView.findViewById(R.id.llframe);
				GImageView ivmodule = (GImageView) itemView.findViewById(R.id.ivmodule);

				// Strip cells are squares whose side equals the strip height computed in init.
				int height = width_module.getLayoutParams().height;
				llframe.getLayoutParams().width =  height;
				llframe.getLayoutParams().height = height;

				setImageView(ivmodule,JSONUtil.getString(json, "photo_1_thumb"));

			}
			@NonNull
			@Override
			public TestBean getData(View itemView) {
				return (TestBean) itemView.getTag();
			}
		});

		// The drag listener here only logs the new order; unlike the module grid, nothing is sent
		// to the server.
		width_module.prepareItemsByCount(json.length());
		width_module.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
			@Override
			public void onDragStateChange(DragFlowLayout dfl, int dragState) {
				LogUtil.e("setOnDragStateChangeListener on drag state change : dragState = " + dragState);
				List<TestBean> tb = width_module.getDragItemManager().getItems();
				for(int i =0;i<tb.size();i++) {
					TestBean item = tb.get(i);
					LogUtil.e("module TestBean " + i + " data " + item.text);
				}
			}
		});

		width_module.addViewObserver(new IViewObserver() {
			@Override
			public void onAddView(View child, int index) {
			}
			@Override
			public void onRemoveView(View child, int index) {
			}
		});
		setfour_module(json);
	}

	/**
	 * Rebuilds the strip each time the window moves: copies the array, sorts it by order, clears
	 * the layout and adds up to four items starting at visiblenumber.
	 */
	private void setfour_module (JSONArray json) {

		ArrayList<JSONObject> list = new ArrayList<>();
		for(int i = 0; i < json.length(); i++) {
			JSONObject obj = JSONUtil.getJSONObject(json, i);
			list.add(obj);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {

				// num1 comes from rhs and num2 from lhs, so lhs sorts after rhs when its order is
				// larger, giving ascending order; a missing order counts as 0, so orders 3, 1 and
				// 2 sort as 1, 2, 3.
				int num1 = JSONUtil.getInteger(rhs, "order", 0);
				int num2 = JSONUtil.getInteger(lhs, "order", 0);

				if (num1 != num2)
					return (num1 < num2) ? 1 : -1;
				return 0;
			}
		});
		// Clears the previous window's cells so only the new window's items remain.
		width_module.removeAllViews();

		DragFlowLayout.DragItemManager manager = width_module.getDragItemManager();
		LogUtil.e("setmodule visiblenumber " + visiblenumber);

		for (int i= 0; i < list.size() && (visiblenumber + i <= json.length()) && (i <= 3) ; i ++) {

			JSONObject obj = list.get(visiblenumber + i);
			LogUtil.e("setmodule " + (visiblenumber + i) + ", " + obj.toString());
			TestBean bean = new TestBean(obj.toString());
			LogUtil.e("setmodule TestBean " + bean.text );
			manager.addItem(manager.getItemCount(), bean);
		}
	}

	/**
	 * A notice whose id is above the stored last id shows the new dot and that id is saved at
	 * once, so the dot appears only on the first load of each notice; a null or empty notice hides
	 * the row.
	 */
	private void setnotice(final JSONObject json){
		if(json != null && json.length() > 0) {

			LogUtil.e("setnotice " +json.toString());

			int id = JSONUtil.getInteger(json, "id");
			int last_id = SPUtil.getInstance().readInt(getActivity(), "spu.sys", "main_last_notice", 0);
			if (id > last_id) {
				SPUtil.getInstance().writeInt(getContext(), "spu.sys", "main_last_notice", id);
				ivnoticenew.setVisibility(View.VISIBLE);
			} else
				ivnoticenew.setVisibility(View.GONE);

			tvnotice.setText(JSONUtil.getString(json, "title"));
			llnotice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), AtvNoticeDetail.class);
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					startActivity(intent);
				}
			});
		}
		else
			llnotice.setVisibility(View.GONE);
	}

	/**
	 * Requests the main page data; on success the entity object is split into module items, the
	 * notice video and the latest notice, applied in that order. A failure is only logged, leaving
	 * those sections empty.
	 */
	private void callApi_mainInfo(){
		GPClient client = new GPClient(getActivity(),200);
		client.setUri("https://app-host.example/api/v1/main_page_item");
		client.addParameter("_method","GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject result = (JSONObject) bean.get("entity");
				LogUtil.e("callApi_mainInfo " + result.toString());

				JSONArray main_page_items = JSONUtil.getJSONArray(result,"main_page_items");
				JSONObject notice_video = JSONUtil.getJSONObject(result,"notice_video");
				JSONObject last_notice = JSONUtil.getJSONObject(result,"last_notice");

				setmodule(main_page_items);
				setvideo(notice_video);
				setnotice(last_notice);
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Fetches the speaker array and appends it to the list without clearing existing rows.
	 */
	private void callApi_speaker() {
		GPClient client = new GPClient(getActivity(), 200);
		client.setUri("https://app-host.example/api/v1/speaker/get_speaker_list");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("callApi_speaker failedExecute bean : " + bean.toString());
				LogUtil.d("callApi_speaker failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray result = (JSONArray) bean.get("entity");
				LogUtil.e("callApi_speaker " + result.toString());

				list.addItems(result);

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Rebuilds listarray from the user's events, adding a d-day label to each item, and replaces
	 * the list contents. A 401 shows a no-events toast, 400 and 500 are only logged, and other
	 * failures show the generic system alert.
	 */
	private void callApi_getMyEventList(){
		GPClient client = new GPClient(getActivity());
		client.setUri("https://app-host.example/api/v1/event");
		client.addParameter("_method","GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
				if (bean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 이벤트가  없습니다.");
				}
				else if (bean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if (bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				JSONArray jsonArray = (JSONArray) bean.get("entity");

				listarray = new JSONArray();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject json = JSONUtil.getJSONObject(jsonArray, i);
					// Each main event triggers its own banner request; setEventBanner clears the
					// adapter before filling it, so with several main events the last response to
					// arrive wins.
					if (JSONUtil.getInteger(json, "is_main_event") == 1)
						callApi_getEventBanner(JSONUtil.getInteger(json, "id"));

					String begin_at = JSONUtil.getString(json, "begin_at", "", false);
					String begin_at1 = JSONUtil.getString(json, "begin_at", "", false);
					String begin = "";

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = format.parse(begin_at1);
						SimpleDateFormat format1 = new SimpleDateFormat("yyyy년 MM월 dd일");

						begin = format1.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					begin.substring(6, begin.length());

					String end_at = JSONUtil.getString(json, "end_at", "", false);
					end_at = end_at.replace(begin_at.substring(0, 5), "");

					SimpleDateFormat format1 = new SimpleDateFormat("MM-dd");
					try {

						Date date = format1.parse(end_at);
						SimpleDateFormat format11 = new SimpleDateFormat("MM월 dd일");

						format11.format(date);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					String end_date = JSONUtil.getString(json, "end_at", "", false);

					// Dates are read by fixed character positions, so begin_at and end_at must
					// start with yyyy-MM-dd; year, month and day come from characters 0-3, 5-6 and
					// 8-9.
					String begin_year = begin_at.substring(0, 4);
					String begin_month = begin_at.substring(5, 7);
					String begin_day = begin_at.substring(8, 10);

					Calendar calendar = Calendar.getInstance();
					int dYear = Integer.parseInt(begin_year);
					int dMonth = Integer.parseInt(begin_month);
					int dDay = Integer.parseInt(begin_day);

					String end_year = end_date.substring(0, 4);
					String end_month = end_date.substring(5, 7);
					String end_day = end_date.substring(8, 10);

					int eYear = Integer.parseInt(end_year);
					int eMonth = Integer.parseInt(end_month);
					int eDay = Integer.parseInt(end_day);

					int tYear = calendar.get(Calendar.YEAR);
					int tMonth = calendar.get(Calendar.MONTH);
					int tDay = calendar.get(Calendar.DAY_OF_MONTH);

					// Clearing and setting only year, month and day puts both calendars at
					// midnight, so the division yields whole days; an event starting three days
					// from today gives 3 and the label D-3.
					calendar.clear();
					calendar.set(tYear, tMonth, tDay);

					Calendar dCalendar = Calendar.getInstance();
					dCalendar.clear();
					dCalendar.set(dYear, dMonth - 1, dDay);

					long today_millis = calendar.getTimeInMillis();
					long result_millis = ((dCalendar.getTimeInMillis() - today_millis) / (24 * 60 * 60 * 1000));

					int resultNumber = (int) result_millis;

					String d_day;

					Calendar eCalendar = Calendar.getInstance();
					eCalendar.clear();
					eCalendar.set(eYear, eMonth - 1, eDay);             // 월(month)은 -1 해야함 (1월은 0)

					long endday_millis = eCalendar.getTimeInMillis();

					// Same label rules as the row renderer: positive means upcoming, zero means
					// ongoing, and a started event is ended once its end day is before today,
					// otherwise D+N.
					if (resultNumber > 0) {
						d_day = "D-" + Integer.toString(resultNumber);
						JSONUtil.put(json, "d-day", d_day);
					} else if (resultNumber == 0) {
						d_day = "진행중";
						JSONUtil.put(json, "d-day", d_day);
					} else {
						int absR = Math.abs(resultNumber);
						if (endday_millis < today_millis) {
							d_day = "종료";
							JSONUtil.put(json, "d-day", d_day);
						} else {

							d_day = "D+" + Integer.toString(absR);
							JSONUtil.put(json, "d-day", d_day);
						}
					}
					listarray.put(json);
				}
				// Old rows are removed before the rebuilt array is added, so rows do not pile up
				// across resumes.
				list.removeAll();
				list.refresh();
				list.addItems(listarray);
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Loads banners for one event; a failed request hides the banner pager.
	 */
	private void callApi_getEventBanner(int event_id){
		GPClient client = new GPClient(getActivity());
		client.setUri("https://app-host.example/api/v1/event/" + event_id + "/banner");
		client.addParameter("_method","GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				pagerBanner.setVisibility(View.GONE);
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				setEventBanner((JSONArray) bean.get("entity"));
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Posts the grid order as a JSON string in order_data; the response is ignored and a failure
	 * is only logged.
	 */
	private void callApi_set_order(JSONObject order){
		GPClient client = new GPClient(getActivity(),100);
		client.setUri("https://app-host.example/api/v1/main_page_item/set_order");
		client.addParameter("_method","POST");
		client.addParameter("order_data",order.toString());
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Shows a progress indicator while unregistering; on success it deletes the local copy of the
	 * event through DBHelper and reloads the event list, while a failure does nothing.
	 */
	private void callApi_UnregisterEvent(final int id) {

		final GPClient client  = new GPClient(getContext(),200);
		client.setUri("https://app-host.example/api/v1/event/" + id + "/unregister");
		client.addParameter("_method","GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				DBHelper mDbHelper = new DBHelper(getContext());
				mDbHelper.deleteEvent_My(id);

				callApi_getMyEventList();

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The calendar returns the chosen event id; the event main screen opens only when that id
		// is in listarray, and nothing happens when listarray is null or empty.
		if (requestCode == CALENDARLINK) {
			if (resultCode == getActivity().RESULT_OK) {

				int event_id = data.getIntExtra("EXTRAS_EVENT_ID",0);

				if (listarray != null && listarray.length() > 0) {

					for (int i = 0; i < listarray.length(); i++) {
						int id = JSONUtil.getInteger(JSONUtil.getJSONObject(listarray, i), "id");
						if(event_id == id){
							Intent intent = new Intent(getContext(), AtvModuleMainNew.class);
							intent.putExtra("EXTRAS_ID", event_id);
							startActivity(intent);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Clearing onflg stops banner advancing while paused; the pending runnable still fires but
		// does nothing.
		onflg = false;

		if (video != null)
		{
			pos = video.getCurrentPosition();
			video.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		onflg = true;
		// The event list is refetched on every resume, so registrations changed on other screens
		// show up when returning here.
		callApi_getMyEventList();
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		onflg = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	private Handler mBannerHandler = new Handler();
	/**
	 * Moves the pager one page forward, jumping back to page 0 without animation after the last
	 * page; with three banners, index 2 jumps to 0. The runnable never reposts itself; the page
	 * change listener schedules the next run.
	 */
	private Runnable mBannerRunnable = new Runnable() {
		@Override
		public void run() {
			int currentIdx = pagerBanner.getCurrentItem();
			int countAll = pagerBannerAdapter.getCount();
			if (countAll != 0 && onflg) {
				LogUtil.e(currentIdx + 1);
				if (currentIdx + 1 >= countAll) {
						pagerBanner.setCurrentItem(0, false);
				} else {
						pagerBanner.setCurrentItem(currentIdx + 1, true);
					}
				}
			}
		};

	private void setEventBanner(JSONArray array) {

		// Cancels any pending advance before the banner set is rebuilt, so no timer from the
		// previous set fires.
		mBannerHandler.removeCallbacks(mBannerRunnable);
		// Keeps up to ten pages alive on each side of the current one, so banner images are not
		// rebuilt while swiping.
		pagerBanner.setOffscreenPageLimit(10);

		if (array == null || array.length() == 0) {
			pagerBanner.setVisibility(View.GONE);
			return;
		}
		pagerBannerAdapter.clear();

		// Lets the adapter ask for a banner image to be loaded again from its banner_1 address.
		pagerBannerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
			@Override
			public void onReLoad(GImageView imageView, JSONObject json) {
				LogUtil.d("배너 리로딩 : " + json.toString());
				setImageView(imageView, JSONUtil.getString(json, "banner_1", "", false));
			}
		});
		for (int i = 0; i < array.length(); i++) {
			final JSONObject json = JSONUtil.getJSONObject(array, i);

			GImageView imageView = new GImageView(getActivity());

			setImageView(imageView, JSONUtil.getString(json, "banner_1", "", false));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String href = JSONUtil.getString(json, "href", "", false);
					if (!FormatUtil.isNullorEmpty(href)) {
						if (!href.startsWith("http://") && !href.startsWith("https://")) {
							href = "http://" + href;
						}
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));

						} catch (Exception ignore) {
						}
					}
				}
			});
			pagerBannerAdapter.add(imageView, JSONUtil.getString(json, "banner_1", "", false), json);
		}
		// Every page change restarts the timer with the shown banner's time value in milliseconds,
		// defaulting to 5000. onPageScrolled cancels the timer during a swipe and reposts it once
		// the page settles at offset 0.
		pagerBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mBannerHandler.removeCallbacks(mBannerRunnable);
				if (positionOffset == 0.0f) {
					int time = JSONUtil.getInteger(pagerBannerAdapter.getItemJson(position), "time", 5000);
					LogUtil.d("time : " + time);
					JSONObject json = pagerBannerAdapter.getItemJson(position);
					LogUtil.d("json : " + json.toString());
					LogUtil.d("jsonProperties time : " + time);
					mBannerHandler.postDelayed(mBannerRunnable, time);
				}
			}

			@Override
			public void onPageSelected(int position) {
				int time = JSONUtil.getInteger(pagerBannerAdapter.getItemJson(position), "time", 5000);
				LogUtil.d("time : " + time);
				JSONObject json = pagerBannerAdapter.getItemJson(position);
				LogUtil.d("json : " + json.toString());
				LogUtil.d("jsonProperties time : " + time);
				mBannerHandler.removeCallbacks(mBannerRunnable);
				mBannerHandler.postDelayed(mBannerRunnable, time);
				LogUtil.d(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on the first banner and schedules the first advance using that banner's time
		// value.
		pagerBanner.setCurrentItem(0);

		int time = JSONUtil.getInteger(pagerBannerAdapter.getItemJson(0), "time", 5000);
		mBannerHandler.removeCallbacks(mBannerRunnable);
		mBannerHandler.postDelayed(mBannerRunnable, time);
	}

	/**
	 * Loads an image by url into a GImageView with FIT_XY scaling. Callback and tag are cleared
	 * first so a reused view starts without the previous item's state; the tag becomes the url
	 * only once a non-null bitmap arrives, or at once when the url is null or empty.
	 */
	private void setImageView(final GImageView imageView, final String url) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setCallback(null);
		imageView.setTag(null);
		if (!FormatUtil.isNullorEmpty(url)) {
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int flag, Object tag, Bitmap bmp) {
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						imageView.setTag(url);
					}
				}
			});
			imageView.setImageURL(ImageUtil.wrapImgUrl(url, ""), url);
		} else
			imageView.setTag(url);
	}

	/**
	 * Returns the rounded day difference between the given date and now; the calendar keeps the
	 * current time of day, so today gives 0, tomorrow about 1.0 rounded to 1, and yesterday -1.
	 * The string must start with yyyy-MM-dd.
	 */
	private int getdday(String date){
		String year = date.substring(0,4);
		String month = date.substring(5,7);
		String day = date.substring(8,10);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));

		long nowTime = System.currentTimeMillis();
		long result = Math.round((calendar.getTimeInMillis() - nowTime) / (24*60*60*1000.0));
		return (int)result;
	}

	/**
	 * Whole days from begin to end, truncated toward zero; dates two days apart give 2, and a
	 * parse failure gives 0.
	 */
	public long diffOfDate(String begin, String end) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		long diffDays = 0;
		try {
			Date beginDate = formatter.parse(begin);
			Date endDate = formatter.parse(end);
			diffDays = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
			return diffDays;
		} catch (Exception ignore) {
		}

		return diffDays;
	}

	/**
	 * True once the current time is past 23:59:59 on the given yyyy-MM-dd date. Now is formatted
	 * and parsed back, so the comparison uses whole seconds.
	 */
	private boolean isaftertime(String server_time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date1 = null, date2 = null;

		long time = System.currentTimeMillis();

		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = dayTime.format(new Date(time));

		try {
			date1 = dateFormat.parse(server_time + " 23:59:59");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = dateFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LogUtil.e("isaftertime now " + date2 + ", server " + date1);

		return date2.after(date1);
	}

	/**
	 * Item type for both drag layouts: text holds one module's JSON string, which the adapters,
	 * click listeners and order saving parse back, and every bean is draggable.
	 */
	private static class TestBean implements IDraggable {
		boolean draggable = true;

		public TestBean(String text) {
			this.text = text;
		}

		String text;

		@Override
		public boolean isDraggable() {
			return draggable;
		}

	}
}
