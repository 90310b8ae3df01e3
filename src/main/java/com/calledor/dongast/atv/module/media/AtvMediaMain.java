/*
 * Plays a module's videos in a single VideoView above a list of the same videos. init chooses the
 * title and installs the row view maker, then the list request fills the list and loads its first
 * entry paused under its thumbnail. setVideo is the only path into the player. It clears
 * mIsPrepared, replaces the shared media controller and sets the URI, and its prepared callback
 * sets the flag and wires the controller's full-screen button. The thumbnail tap, the touch toggle
 * on the video and the back key all act on the shared mIsPrepared and mIsFull flags.
 */
package com.calledor.dongast.atv.module.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.CustomMediaController;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * "video" module: the module's videos (GET /api/v1/noticevideo?module_id=) listed with
 * row_media_main. The first one is loaded into the player above the list; a row tap loads and
 * plays that one. The controller's full-screen button hides the header and list (the screen is
 * fixed to portrait).
 */
public class AtvMediaMain extends AtvBase {

	/**
	 * Prefix for every image, video and API path in this screen. The photo_1 and file values are
	 * appended to it as the server sends them.
	 */
	private static final String HOST = "https://media-host.example";

	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonModule = null;

	private View mFlVideo = null;
	private VideoView mVideo = null;
	private ImageView mIvThumb = null;
	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	private CustomMediaController mMediaController = null;
	/**
	 * True while the player fills the window. It is flipped by the controller's full-screen button
	 * and cleared by the first back press.
	 */
	private boolean mIsFull = false;
	/**
	 * False from the start of each setVideo until that video's prepared callback. Taps on the
	 * thumbnail or the player do nothing while it is false.
	 */
	private boolean mIsPrepared = false;

	@Override
	protected boolean getBundle() {
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		// Only a module id of 1 or more returns true; the event id is logged but not checked.
		return mModuleID >= 1;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_media_main);
	}

	@Override
	protected void findView() {
		mFlVideo = findViewById(R.id.flvideo);
		mVideo = (VideoView) findViewById(R.id.video);
		mIvThumb = (ImageView) findViewById(R.id.ivthumb);
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		String title = JSONUtil.getString(mJsonModule, "name");
		// Language type 2 uses name_en when it is not empty. Otherwise, and for every other type,
		// name is used, and if that is empty too the media_title resource is used.
		if(mLanguageType == 2 && !FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonModule, "name_en"))) {
			title = JSONUtil.getString(mJsonModule, "name_en");
		}
		if(FormatUtil.isNullorEmpty(title)) {
			title = LangUtil.getStringFromRes(getContext(), R.string.media_title);
		}
		mTxtTopTitle.setText(title);

		// The view maker has to be in place before the request adds items, because rows are built
		// through it.
		setList();
		callApi_getVideoList();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 준비가 끝난 뒤에만 썸네일을 걷고 재생
				if(mIsPrepared) {
					mIvThumb.setVisibility(View.GONE);
					mVideo.start();
					// show(0) keeps the controller on screen until it is hidden, instead of
					// letting it time out.
					mMediaController.show(0);
				}
			}
		});

		mVideo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only the down event toggles play and pause, and only after the video is
				// prepared. Returning false lets the VideoView still handle the touch itself.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && mIsPrepared) {
					if(mVideo.isPlaying()) mVideo.pause();
					else mVideo.start();
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps the position. Nothing here restarts playback when the screen comes back,
		// so the user taps to continue.
		if(mVideo != null && mVideo.isPlaying()) {
			mVideo.pause();
		}
	}

	@Override
	public void onBackPressed() {
		// 전체화면이면 먼저 원래 크기로
		if(mIsFull) {
			// In full screen, the first back press only restores the normal layout; the next one
			// goes to the default back handling.
			mIsFull = false;
			setFullScreen(false);
			return;
		}
		super.onBackPressed();
	}

	private void setList() {
		// Rows are reused, so each optional field sets its visibility in both branches. Otherwise
		// a recycled row could keep a hidden or shown state from a different item.
		mList.setViewMaker(R.layout.row_media_main, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View view, ViewGroup parent) {
				final JSONObject json = adapter.getItem(position);
				GImageView imgVideo = (GImageView) view.findViewById(R.id.imgVideo);
				TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
				TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
				TextView txtReCount = (TextView) view.findViewById(R.id.txtReCount);
				TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

				Glide.with(getContext())
						.load(HOST + JSONUtil.getString(json, "photo_1"))
						.into(imgVideo);
				txtTitle.setText(JSONUtil.getString(json, "title", ""));
				txtDate.setText(FormatUtil.FormatDateConvertString(JSONUtil.getString(json, "created_at"), "yyyy.MM.dd"));

				// 재생 시간, 조회수는 값이 있을 때만
				String time = JSONUtil.getString(json, "time", "");
				if(FormatUtil.isNullorEmpty(time)) {
					txtTime.setVisibility(View.GONE);
				} else {
					txtTime.setVisibility(View.VISIBLE);
					txtTime.setText(time);
				}
				String viewCount = JSONUtil.getString(json, "view", "");
				if(FormatUtil.isNullorEmpty(viewCount)) {
					txtReCount.setVisibility(View.GONE);
				} else {
					txtReCount.setVisibility(View.VISIBLE);
					txtReCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.media_views), viewCount));
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes play as true, so the thumbnail disappears at once and this row's
						// video starts as soon as it is prepared.
						setVideo(json, true);
					}
				});
				return view;
			}
		});
	}

	/**
	 * Loads one video. With play false it stays paused under its thumbnail until the thumbnail is
	 * tapped; with play true it starts as soon as it is prepared.
	 */
	private void setVideo(JSONObject json, final boolean play) {
		String videourl = JSONUtil.getString(json, "file");
		// A row without a file leaves the current video, controller and flags exactly as they
		// were.
		if(FormatUtil.isNullorEmpty(videourl)) return;

		// 쿼리스트링 제거
		if(videourl.contains("?")) {
			// Everything from the first ? onward is dropped before the path is appended to HOST,
			// so /v/a.mp4?t=1 plays as /v/a.mp4.
			videourl = videourl.substring(0, videourl.indexOf("?"));
		}

		// The flag drops before the old playback stops, so taps cannot act on the outgoing video
		// while the new one prepares.
		mIsPrepared = false;
		mVideo.stopPlayback();

		// A new controller is built for each video. Its plain show() lasts 5 seconds while playing
		// and 10 seconds while paused. The thumbnail tap uses mMediaController only once
		// mIsPrepared is true, and that can only happen after this assignment.
		mMediaController = new CustomMediaController(getContext()) {
			@Override
			public void show() {
				if(mVideo.isPlaying()) {
					show(5000);
				} else {
					show(10000);
				}
			}
		};
		mVideo.setMediaController(mMediaController);

		// play true hides the thumbnail at once. play false shows this video's photo_1 over the
		// player until it is tapped.
		if(play) {
			mIvThumb.setVisibility(View.GONE);
		} else {
			mIvThumb.setVisibility(View.VISIBLE);
			Glide.with(getContext()).load(HOST + JSONUtil.getString(json, "photo_1")).into(mIvThumb);
		}

		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setVolume(1, 1);
				mIsPrepared = true;

				// Anchoring and the full-screen button are set up again in each prepared callback,
				// because every setVideo replaces the controller.
				mMediaController.setAnchorView(mVideo);
				mMediaController.getImageButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsFull = !mIsFull;
						setFullScreen(mIsFull);
					}
				});

				// With play false, the video only seeks to 0 and waits for the thumbnail tap.
				if(play) {
					mVideo.start();
					mMediaController.show(0);
				} else {
					mVideo.seekTo(0);
				}
			}
		});
		// The prepared listener is registered before the URI is set, so it is already in place
		// when preparation finishes.
		mVideo.setVideoURI(Uri.parse(HOST + videourl));
	}

	/**
	 * Full screen: status bar, header and list hidden, the player fills the window. Otherwise the
	 * player is 200 dp high.
	 */
	private void setFullScreen(boolean isFull) {
		// The frame's current layout params are edited in place and applied again at the end, so
		// the new height takes effect.
		ViewGroup.LayoutParams params = mFlVideo.getLayoutParams();
		if(isFull) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mBaseTop.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
			// Leaving full screen does not bring this view back. It is only visible when no video
			// was ever loaded, and in that case the full-screen button is never wired.
			mBaseNodata.setVisibility(View.GONE);
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mBaseTop.setVisibility(View.VISIBLE);
			mList.setVisibility(View.VISIBLE);
			final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The 200 dp height is converted to pixels, so a density of 2.0 gives a frame 400 px
			// high.
			params.height = (int) (200 * metrics.density);
		}
		mFlVideo.setLayoutParams(params);
	}

	private void callApi_getVideoList() {
		// The list is emptied before the request, so a failure leaves no old rows behind the
		// no-data view.
		mList.removeAll();

		GPClient client = new GPClient(this, 200);
		client.setUri(HOST + "/api/v1/noticevideo");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		// 401 shows the no-module toast, 400 and 500 are only logged, and any other status shows
		// the system alert. Every branch ends in the no-data view.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				} else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				setNodata(true);
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = (JSONArray) bean.get("entity");
				mList.addItems(jsonArray);
				// The no-data check uses the adapter's count after adding, so an empty entity
				// array hides both the player and the list.
				setNodata(mList.getCountAll() == 0);

				// 첫 영상을 플레이어에 올려둔다
				if(jsonArray.length() > 0) {
					// Only the first entry is loaded, and it stays paused with play false. The
					// others load when their row is tapped.
					setVideo(JSONUtil.getJSONObject(jsonArray, 0), false);
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * true hides both the player frame and the list behind the no-data message; false shows them
	 * again.
	 */
	private void setNodata(boolean isNo) {
		if(isNo) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.media_nodata));
			mList.setVisibility(View.GONE);
			mFlVideo.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mFlVideo.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}
