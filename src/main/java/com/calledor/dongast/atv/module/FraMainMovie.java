/*
 * Lists notice videos from the server and plays the chosen one in a VideoView driven by a custom
 * media controller. onCreateView inflates the layout, then init sets up row binding in setlist and
 * fires callApi_noticevideo, whose success handler fills the list and loads the first item into
 * the player. Tapping a row calls setvideo, which builds a fresh controller, points the VideoView
 * at the file and shows a thumbnail until preparation finishes. The fields isfull, pos, click and
 * mediaController are shared across these callbacks. setFullScreen switches orientation, the
 * window fullscreen flag, the player frame height and, when a host activity was given, its tab
 * bar.
 */
package com.calledor.dongast.atv.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.CustomMediaController;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class FraMainMovie extends Fragment{
	private View mBase = null;
	private ImageView ivthumb = null;
	private VideoView video = null;
	private GListView list = null;

	/**
	 * Toggled by the controller's image button and forced back to false when the fragment stops
	 * being visible.
	 */
	private boolean isfull = false;
	private boolean onflg = false;
    /**
     * Reset to 0 when a video is prepared and updated to the current position whenever a touch
     * pauses playback.
     */
    private int pos = 0;
    /**
     * Gates the thumbnail tap: false from setvideo until onPrepared runs, so taps during loading
     * do nothing.
     */
    boolean click = false;

	CustomMediaController mediaController = null;
	/**
	 * Stays null when the no-argument constructor is used, which is why setFullScreen checks it
	 * before touching the tabs.
	 */
	private AtvOneAppMain Appmain;

	public FraMainMovie() {

	}

	public FraMainMovie(AtvOneAppMain main) {
		Appmain = main;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    this.onflg = isVisibleToUser;
		// mediaController stays null until the first setvideo with a file, so visibility changes
		// before that do nothing.
		if (mediaController != null) {
			if(onflg){
				mediaController.isShowing();
			}else{
				// Leaving the page hides the controller and drops back to the portrait,
				// non-fullscreen layout.
				mediaController.hide();
				this.isfull = false;
				setFullScreen (this.isfull);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBase = inflater.inflate(R.layout.frg_oneapp_movies, null);

		ivthumb = (ImageView) mBase.findViewById(R.id.ivthumb);
		video = (VideoView) mBase.findViewById(R.id.video);
		list = (GListView)mBase.findViewById(R.id.list);

		init();
		configureListener();

	    return mBase;
	}

	protected void init(){
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);

        // The row view maker is set before the request is sent, so rows can be built as soon as
        // items arrive.
        setlist();
        callApi_noticevideo();
	}

	protected void configureListener(){
	}

	private void setlist(){
		list.setViewMaker(R.layout.row_media_main, new GListView.IMakeView() {

			@Override
			public View makeView(GListView.GListAdapter adapter,
								 int position, View view, ViewGroup parent) {
				final JSONObject json = adapter.getItem(position);
				GImageView imgVideo = (GImageView)view.findViewById(R.id.imgVideo);
				TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
				TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
				TextView txtReCount = (TextView)view.findViewById(R.id.txtReCount);
				TextView txtDate = (TextView)view.findViewById(R.id.txtDate);
				// Rows reuse a layout that also has time and reply-count fields, which are hidden
				// here.
				txtTime.setVisibility(View.GONE);
				txtReCount.setVisibility(View.GONE);

				// photo_1 is a server path, so the host is prefixed to form the full image
				// address.
				Glide.with(getContext())
						.load("https://media-host.example" + JSONUtil.getString(json, "photo_1"))
						.into(imgVideo);
				txtTitle.setText(JSONUtil.getString(json, "title", ""));
				// created_at is reformatted for display, e.g. to 2020.01.31 under the yyyy.MM.dd
				// pattern.
				txtDate.setText(FormatUtil.FormatDateConvertString(JSONUtil.getString(json, "created_at"),"yyyy.MM.dd"));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setvideo(json);
					}
				});

				return view;
			}
		});
	}

	private void setvideo(JSONObject json){
		click = false;
		String videourl = JSONUtil.getString(json, "file");
		video.destroyDrawingCache();
		// A missing or empty "file" leaves the current video and controller untouched.
		if(videourl != null && videourl.length()>0){
			// Drops the query string, e.g. "/v/a.mp4?t=1" becomes "/v/a.mp4" before the host is
			// prefixed.
			if (videourl.contains("?")) {
				videourl = videourl.substring(0, videourl.indexOf("?"));
			}
			// Overrides the no-argument show to pass 5000 while playing and 10000 otherwise.
			mediaController = new CustomMediaController(getContext()){
				@Override
				public void show() {
					if (video.isPlaying()) {
						show(5000);
					} else {
						show(10000);
					}
				}
			};
			video.setMediaController(mediaController);
			video.setVideoURI(Uri.parse("https://media-host.example" + videourl));

			ivthumb.setVisibility(View.VISIBLE);
			Glide.with(getContext()).load("https://media-host.example" + JSONUtil.getString(json,"photo_1")).into(ivthumb);

			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setVolume(1, 1);

					mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						@Override
						public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
							// Whenever the video size changes, the VideoView is reset to fill its
							// frame and stay centered.
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
							params.gravity = Gravity.CENTER;
							video.setLayoutParams(params);
						}
					});
					// Pausing and seeking to 0 keeps a freshly prepared video waiting at its start
					// instead of playing.
					video.pause();
					pos = 0;
					video.seekTo(pos);
					mediaController.setAnchorView(video);
					mediaController.getImageButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isfull = !isfull;
							setFullScreen (isfull);
						}
					});

					// Only now is the controller anchored and wired, so thumbnail taps are
					// accepted from here on.
					click = true;
					ivthumb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(click){
								ivthumb.setVisibility(View.GONE);
								// The thumbnail is hidden and show(0) is called on the controller.
								mediaController.show(0);
							}
						}
					});

				}

			});
			video.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					LogUtil.e("video.setOnTouchListener");
					// Each touch toggles playback and saves the position on pause; returning false
					// leaves the event unconsumed for the VideoView's own handling.
					if(video.isPlaying()) {
						video.pause();
						pos = video.getCurrentPosition();
					}
					else
						video.start();
					return false;
				}
			});
		}
	}

	private void callApi_noticevideo() {
		GPClient client = new GPClient(getActivity(), 200);
		client.setUri("https://media-host.example/api/v1/noticevideo");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// The response entity is read as an array of video objects; only a non-empty array
				// loads its first item into the player.
				JSONArray json_entity = (JSONArray) bean.get("entity");
				list.addItems(json_entity);

				if(json_entity!=null && json_entity.length()>0) {
					setvideo(JSONUtil.getJSONObject(json_entity, 0));
				}
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Clears any earlier callback and tag, then sets the tag to the url only once a non-null
	 * bitmap arrives; an empty url just sets the tag.
	 */
	private void setImageView(GImageView imageView, final String url) {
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
		} else {
			imageView.setTag(url);
		}
	}

	private void setFullScreen (boolean isFull) {
		ViewGroup.LayoutParams params;
		View flvideo = mBase.findViewById(R.id.flvideo);
		params = flvideo.getLayoutParams();
		if (isFull) {
			this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// In fullscreen the player frame takes the whole height and the host's tabs are
			// hidden.
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			if (Appmain != null) {
				Appmain.getTabVisible(false);
			}
		} else {
			this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// convert the fullscreen to 200dp
			final DisplayMetrics metrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Back in portrait the frame is 200 dp, turned into pixels by density, e.g. 200 × 2.0
			// = 400 px.
			params.height = (int) (200 * metrics.density);

			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Appmain != null) {
				Appmain.getTabVisible(true);
			}
		}
	}


}
