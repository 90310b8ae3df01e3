/*
 * Shows the main screen of one event: a header with photos, dates and place, a grid of the event's
 * modules three to a row, and a rotating banner strip, and routes a tap on a module to the screen
 * or server call that serves it. The event JSON arrives through the constructor or the saved
 * arguments, and onCreateView binds the header. The module list request, repeated on every
 * onResume, filters modules by type and user level, builds the grid and only then asks for the
 * banners. goModule searches the filtered list for linked map and personal schedule modules,
 * checks per-module passwords stored through SPUtil, and adds the event id, module id and module
 * JSON to most intents. Two Handler timers advance the photo and banner pagers; page-change
 * listeners re-arm them, onStart starts them and onStop cancels them.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.ImageViewPagerAdapter;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.atv.event.AtvEventList;
import com.calledor.dongast.atv.event.AtvEventMyEvent;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.atv.module.booth.AtvBooth;
import com.calledor.dongast.atv.module.map.AtvSketchMap;
import com.calledor.dongast.atv.module.media.AtvMediaMain;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.atv.module.photo.AtvPhotoMain;
import com.calledor.dongast.atv.module.schedule.AtvMySchedule;
import com.calledor.dongast.atv.module.schedule.AtvSchedule;
import com.calledor.dongast.atv.module.speaker.AtvSpeaker;
import com.calledor.dongast.atv.module.sponsor.AtvModuleSponsor;
import com.calledor.dongast.atv.module.talk.AtvTalkList;
import com.calledor.dongast.atv.module.talk.AtvTalkTotalList;
import com.calledor.dongast.atv.module.talk.TabDTO;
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
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * The fragment is its own View.OnClickListener, and its onClick reacts only to the attendance
 * button id. Most fields are filled in onCreateView and initDataBinding and then read by the
 * module, banner and click code further down.
 */
public class AtvModuleMainFragment extends Fragment implements View.OnClickListener {


    /* ====================================================================================================
     * Member Variable
     * =================================================================================================== */

    private GImageView mImgModule = null;
    private View mBaseTopInfo = null;
    private TextView mTxtTitle = null;
    private TextView mTxtDate = null;
    private TextView mTxtPlace = null;
    /**
     * Whole days from begin_at to end_at as computed by diffOfDate; it stays 0 when either date
     * fails to parse.
     */
    long event = 0;
    private LinearLayout mBaseModuleBody = null;
    private Button btnSearch = null;
    private Button btnInvite = null;
    private Button btnAttendance = null;
    /**
     * Starts as the list handed to the constructor, then is replaced by each module list response
     * with only the modules kept by the type and level filter; goModule and
     * callApi_getBasicModuleInfo search this filtered list, not the raw one.
     */
    private JSONArray mModuleArray = null;
    /**
     * Event JSON; initDataBinding makes mEventInfoJson point at this same object, so both names
     * read the same data.
     */
    private JSONObject mJson = new JSONObject();
    /**
     * Stays 0 until the constructor sets it or it is restored from the arguments; onCreateView
     * takes 0 as the sign that it must restore.
     */
    private int mEventID = 0;
    private ViewPager mBannerPager = null;
    private ImageViewPagerAdapter mBannerPagerAdapter = null;
    String basicName = null;
    /**
     * True when the event ends at least one whole day after it starts; passed on to the finding
     * screen and the registration web page.
     */
    boolean isPart = false;
    /**
     * Icon path from the event JSON, handed to the finding module screen.
     */
    String eventIcon = "";
    private MyViewPager vpMainImagePager = null;
    private ImageViewPagerAdapter mainImagePagerAdapter = null;

    /*추가 선언 ================================= */
    private View mBase = null;
    /**
     * Display size from ImageUtil.getDisplaySize; index 0 is the base for every height computed in
     * init.
     */
    protected int[] mDeviceSize = null;
    private JSONArray mUserList = null;
    private String agency_phone = null;
    /**
     * Title in the chosen language, used as the event name in the invite message.
     */
    private String eventName = "";
    /**
     * Read in onCreateView; 1 selects the name and location fields, any other value selects the
     * _en fields.
     */
    protected int mLanguageType = 0;
    String module_name = "";
    protected Handler handler = null;
    String phone = null;
    /**
     * Same object as mJson after initDataBinding; its string form is what the outline, map and
     * registration screens receive.
     */
    private JSONObject mEventInfoJson = null;
    /**
     * Photo fields photo_1 to photo_3 of the first basic module in a module list; set once and
     * kept across later list refreshes, then sent to the registration web page and the map screen.
     */
    private JSONObject registimage = null;
    /**
     * Question input dialog, kept in a field so the button listeners built in goModule can dismiss
     * it.
     */
    private Dialog dialog = null;


    AtvEventMyEvent myeventActivity = AtvEventMyEvent.myeventActivity;
    AtvModuleMain moduleMainActivity = AtvModuleMain.moduleMainActivity;
    AtvModuleMainNew moduleMainNewActivity = AtvModuleMainNew.moduleMainNewActivity;
    AtvModuleMainGrid moduleMainGridActivity = AtvModuleMainGrid.moduleMainGridActivity;


    /**
     * 행사 시작일 (begin_at)
     **/
    private String begin_at = null;
    /**
     * basic_code of the last basic module whose code starts with regist, passed to the map screen;
     * empty until such a module appears.
     */
    private String regist_code = "";
    /**
     * JSON string of the notice module named Event_FAQ, which is kept off the grid and handed to
     * the outline screen instead; empty when there is none.
     */
    private String eventfaq = "";

    /**
     * 데이터 베이스
     */
    private DBHelper mDbHelper = null;

    /**
     * Creates the helper on first use; onCreateView also assigns a fresh one every time its view
     * is built.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) mDbHelper = new DBHelper(getActivity());
        return mDbHelper;
    }

    /**
     * Timer for the banner pager; the runnable does not re-post itself, so each next advance is
     * scheduled by the banner page-change listener or by setDataBanner.
     */
    private Handler mBannerHandler = new Handler();
    private Runnable mBannerRunnable = new Runnable() {
        public void run() {
            int currentIdx = mBannerPager.getCurrentItem();
            int countAll = mBannerPagerAdapter.getCount();
            // An empty pager has nothing to rotate; returning here also means no further advance
            // is scheduled until pages are added.
            if (countAll == 0) return;
            LogUtil.e(currentIdx + 1);
            // Moves one page forward and jumps back to the first page without animation after the
            // last: with 4 banners, index 3 gives 3 + 1 >= 4, so it goes to index 0.
            if (currentIdx + 1 >= countAll) mBannerPager.setCurrentItem(0, false);
            else mBannerPager.setCurrentItem(currentIdx + 1, true);
        }
    };
    /**
     * Same rotation scheme for the header photos; it is re-armed by the listener set in
     * setViewPagerAdapter.
     */
    private Handler mMainImageHandler = new Handler();
    private Runnable mMainImageRunnable = new Runnable() {
        @Override
        public void run() {
            int currentIdx = vpMainImagePager.getCurrentItem();
            int countAll = mainImagePagerAdapter.getCount();
            if (countAll == 0) return;
            LogUtil.e(currentIdx + 1);

            // Wraps to the first photo with a smooth scroll: with 3 photos, index 2 leads to 0 and
            // any lower index to the next one.
            if (currentIdx + 1 >= countAll) vpMainImagePager.setCurrentItem(0, true);
            else vpMainImagePager.setCurrentItem(currentIdx + 1, true);
        }
    };
    /**
     * Application singleton; bindingModule and the basic module code store shared state in it,
     * such as contact_module_id and boardList.
     */
    MainApplication mainapp;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Used when the system recreates the fragment; the event data then comes back from the
     * arguments in onCreateView.
     */
    public AtvModuleMainFragment() {
        mainapp = MainApplication.application;
    }

    /**
     * Keeps the event JSON, module list and id in fields for immediate use and also stores them as
     * strings in the argument bundle.
     */
    public AtvModuleMainFragment(JSONObject jsonobject, JSONArray json_module_arr, int event_id) {
        this.mJson = jsonobject;
        this.mModuleArray = json_module_arr;
        this.mEventID = event_id;
        mainapp = MainApplication.application;
        // the system makes the fragment again with the no-arg constructor; the arguments bring the event back
        Bundle args = new Bundle();
        args.putString("json", String.valueOf(jsonobject));
        args.putString("module_json", String.valueOf(json_module_arr));
        args.putInt("event_id", event_id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mEventID is still 0 only after the no-arg constructor, so the event data is parsed back
        // from the saved argument strings; a fragment built with the three-argument constructor
        // skips this.
        if (mEventID == 0 && getArguments() != null) {
            mJson = JSONUtil.createObject(getArguments().getString("json"));
            mModuleArray = JSONUtil.createArray(getArguments().getString("module_json"));
            mEventID = getArguments().getInt("event_id");
        }
        mDbHelper = new DBHelper(getActivity());
        // Read before init so initDataBinding and bindingModule pick the right language fields.
        mLanguageType = SPUtil.getInstance().getLanguageType(getActivity());
        DisplayMetrics displayMetrics = new DisplayMetrics();

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Kept for the height calculations in init.
        mDeviceSize = ImageUtil.getDisplaySize(getActivity());

        // Inflated without a parent, so the root's layout params are not taken from the container.
        mBase = inflater.inflate(R.layout.atv_module_main_fragment, null);
        /* module main frame, constants */
        mImgModule = (GImageView) mBase.findViewById(R.id.imgModule); // 해당 이벤트 상단 이미지 사진의 이미지뷰
        mImgModule = (GImageView) mBase.findViewById(R.id.imgModule);
        mBaseTopInfo = mBase.findViewById(R.id.baseTopInfo); // 해당 이벤트 상단 이미지 사진의 날짜/장소 게이지 베이스 영역
        mTxtTitle = (TextView) mBase.findViewById(R.id.txtTitle);
        mTxtDate = (TextView) mBase.findViewById(R.id.txtDate);
        mTxtPlace = (TextView) mBase.findViewById(R.id.txtPlace);
        mBaseModuleBody = (LinearLayout) mBase.findViewById(R.id.baseModuleBody); // 중심 module list 영역
        mBannerPager = (ViewPager) mBase.findViewById(R.id.pagerBanner); // 배너
        btnInvite = (Button) mBase.findViewById(R.id.btnInvite); // 초대하기
        btnSearch = (Button) mBase.findViewById(R.id.btnSearch); // 이벤트 검색하기
        btnAttendance = (Button) mBase.findViewById(R.id.btnAttendance); // 출석체크
        vpMainImagePager = (MyViewPager) mBase.findViewById(R.id.vpMainImagePager);
        // The single header image stays hidden until initDataBinding finds no photos for the
        // pager.
        mImgModule.setVisibility(View.GONE);

        // Created here on the main thread, so anything posted to it runs on the main thread.
        handler = new Handler();

        /* load image for UILoader */
        imageLoader = ImageLoader.getInstance();
        // Caches downloaded images on disk and in memory and decodes them as RGB_565, which takes
        // two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Has to run after all views are found, since init sizes and fills them.
        init(); // main frame init,

        return mBase;
    }

    /**
     * Main initialization
     */
    public void init() {
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        LogUtil.e("tabletSize " + tabletSize);
        mBannerPagerAdapter = new ImageViewPagerAdapter();
        mBannerPager.setAdapter(mBannerPagerAdapter);
        // Banner height is a fraction of mDeviceSize[0]: with a value of 1080 it is 108 pixels on
        // tablets and 140 on phones, 140.4 cast down.
        if (tabletSize) mBannerPager.getLayoutParams().height = (int) (mDeviceSize[0] * 0.1);
        else mBannerPager.getLayoutParams().height = (int) (mDeviceSize[0] * 0.13);
        LogUtil.e("mBannerPager.getLayoutParams() " + mBannerPager.getLayoutParams().height + " : " + mDeviceSize[0]);

        mainImagePagerAdapter = new ImageViewPagerAdapter();
        vpMainImagePager.setAdapter(mainImagePagerAdapter);

        // Header height keeps a 480 by 270 ratio against mDeviceSize[0]: 1080 gives 1080 / 480 *
        // 270 = 607.5, cast down to 607; the image, the info overlay and the photo pager all take
        // this height.
        int titleImgHeight = (int) (mDeviceSize[0] / 480.0 * 270.0);
        mImgModule.getLayoutParams().height = titleImgHeight;
        mBaseTopInfo.getLayoutParams().height = titleImgHeight;
        vpMainImagePager.getLayoutParams().height = titleImgHeight;
        // Fills the header from the event JSON and starts the photo rotation once the heights are
        // in place.
        initDataBinding();

        // With the flag set to 0 here the invite button is hidden; the listener attached below
        // only matters when the button is shown.
        int invite_yn = 0;
        if (invite_yn == 0) btnInvite.setVisibility(View.GONE);
        else btnInvite.setVisibility(View.VISIBLE);

        // The same applies to attendance: a 0 flag hides the button.
        int attendance_yn = 0;
        if (attendance_yn == 0) btnAttendance.setVisibility(View.GONE);
        else btnAttendance.setVisibility(View.VISIBLE);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP and SINGLE_TOP, an event list already in the task is brought back
                // and the screens above it are closed instead of a new one being stacked; the
                // count of the user's events kept in AtvModuleMainNew goes along.
                Intent intent = new Intent(getActivity(), AtvEventList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRAS_ID", 11);
                intent.putExtra("myEventLength", AtvModuleMainNew.myEventLength); // MyEventList의 length도 넘겨주기
                LogUtil.d("AtvModuleMainNew: " + AtvModuleMainNew.myEventLength);
                // Started through the activity, so the result for request 1111 reaches the
                // activity's onActivityResult, not this fragment.
                getActivity().startActivityForResult(intent, 1111);
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "";
                // The message joins the event name with the store link read from SPUtil; an empty
                // eventName still yields a message, with empty brackets.
                String inviteMsg = String.format("[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>", eventName);
                String market_url = SPUtil.getInstance().getMarketUrl(getActivity());
                url += market_url;

                Intent msg = new Intent(Intent.ACTION_SEND);
                // CLEAR_WHEN_TASK_RESET lets the share target be cleared from this task when the
                // user relaunches the app from the launcher.
                msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                msg.putExtra(Intent.EXTRA_TEXT, inviteMsg + "\n" + url);
                msg.setType("text/plain");
                startActivity(Intent.createChooser(msg, LangUtil.getStringFromRes(getActivity(), R.string.invite)));
            }
        });

        // The module list is requested last; onResume requests it again, and each response
        // rebuilds the grid.
        callApi_getEventModuleList();

    }

    /* 선언한 멤버변수들에 정보 바인딩하기 */
    private void initDataBinding() {
        mEventInfoJson = mJson;
        // photo_1 drives the single header image, while the pager further down reads photo_0 to
        // photo_3.
        String photo_1_thumb = JSONUtil.getString(mEventInfoJson, "photo_1");
        eventIcon = JSONUtil.getString(mEventInfoJson, "icon");
        LogUtil.d("photo_1_thumb : " + photo_1_thumb);
        if (FormatUtil.isNullorEmpty(photo_1_thumb)) {
            mImgModule.setImageResource(R.drawable.img_module_no);
        } else {
            // Users at level 25 or lower see the header stretched to fill its box; everyone else
            // sees it cropped to fill while keeping its ratio.
            if(SPUtil.getInstance().getUserLevel(getActivity()) <= 25){
                LogUtil.d("sgsgsgsgsgsgs");
                mImgModule.setScaleType(ImageView.ScaleType.FIT_XY);
            }else {
                mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LogUtil.d("sgsgsg");
            }
            // The stored value is a path that is appended to the server base address.
            mImgModule.setImageURL("https://events.example" + photo_1_thumb, photo_1_thumb);
        }

        begin_at = JSONUtil.getString(mEventInfoJson, "begin_at");
        String end_at = JSONUtil.getString(mEventInfoJson, "end_at");
        agency_phone = JSONUtil.getString(mEventInfoJson, "phone");

        // A null or malformed date makes diffOfDate throw, and the catch leaves event at 0 and
        // isPart false. Example: an end_at three days after begin_at gives 3 and isPart true,
        // while a single-day event gives 0.
        try {
            event = diffOfDate(begin_at, end_at);
            if (event > 0) {
                isPart = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        phone = JSONUtil.getString(mEventInfoJson, "phone");

        // Dates are shown as the server sends them, joined by a tilde.
        mTxtDate.setText(begin_at + " ~ " + end_at);

        if (mLanguageType == 1) {
            mTxtTitle.setText(JSONUtil.getString(mEventInfoJson, "name", ""));
            mTxtPlace.setText(JSONUtil.getString(mEventInfoJson, "location", ""));
            eventName = JSONUtil.getString(mEventInfoJson, "name", "");
        } else {
            mTxtTitle.setText(JSONUtil.getString(mEventInfoJson, "name_en", ""));
            mTxtPlace.setText(JSONUtil.getString(mEventInfoJson, "location_en", ""));
            eventName = JSONUtil.getString(mEventInfoJson, "name_en", "");
        }

        ArrayList<String> photo_url = new ArrayList<>();
        // Collects photo_0 to photo_3 in that order, skipping missing and empty fields, so the
        // pager shows between zero and four pages.
        for (int i = 0; i < 4; i++) {
            String url = JSONUtil.getString(mEventInfoJson, "photo_" + i, "");
            if (!"".equals(url) && url != null) photo_url.add(url);
        }

        // With no photos the pager gives way to the single header image, which shows the
        // placeholder.
        if (photo_url.size() > 0) {
            setViewPagerAdapter(getActivity(), photo_url);
        } else {
            vpMainImagePager.setVisibility(View.GONE);
            mImgModule.setVisibility(View.VISIBLE);
            mImgModule.setImageResource(R.drawable.img_module_no);
        }
    }

    /**
     * Days between two yyyy-MM-dd dates counted in whole days of 86,400,000 milliseconds; the
     * division truncates, and an end before the begin gives a negative count. A null or unparsable
     * string makes it throw.
     */
    public static long diffOfDate(String begin, String end) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date beginDate = formatter.parse(begin);
        Date endDate = formatter.parse(end);

        long diff = endDate.getTime() - beginDate.getTime();
        return diff / (24 * 60 * 60 * 1000);
    }

    /**
     * Fills the photo pager with one GImageView per URL and starts a five-second rotation; any
     * pending advance is cancelled first so an earlier timer does not fire as well.
     */
    public void setViewPagerAdapter(Context context, ArrayList<String> data) {
        mMainImageHandler.removeCallbacks(mMainImageRunnable);
        // Keeps up to ten pages on each side alive, so with the at most four photos from
        // initDataBinding no page view is destroyed and reloaded.
        vpMainImagePager.setOffscreenPageLimit(10);
        if (data == null || data.size() == 0) vpMainImagePager.setVisibility(View.GONE);
        else {
            mainImagePagerAdapter.clear();
            // The adapter calls this when a page's image must be loaded again; it reuses
            // setImageView with the stored URL.
            mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {

                @Override
                public void onReLoad(GImageView imageView, String img_url) {
                    setImageView(imageView, img_url);
                }
            });
            for (int i = 0; i < data.size(); i++) {
                String img_url = data.get(i);
                GImageView imageView = new GImageView(getActivity());
                setImageView(imageView, img_url);
                mainImagePagerAdapter.add(imageView, img_url);
            }

            // Every page change re-arms the five-second timer, which keeps the rotation going
            // because mMainImageRunnable does not reschedule itself; a scroll by touch cancels the
            // timer until the pager settles.
            vpMainImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mMainImageHandler.removeCallbacks(mMainImageRunnable);
                    mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
                    LogUtil.d(position);
                }

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {
                    mMainImageHandler.removeCallbacks(mMainImageRunnable);
                    // An offset of 0 means the pager rests exactly on a page, so the countdown
                    // restarts only then.
                    if (arg1 == 0) {
                        mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Starts at the first photo and arms the first advance five seconds out.
            vpMainImagePager.setCurrentItem(0);
            mMainImageHandler.removeCallbacks(mMainImageRunnable);
            mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
        }
    }

    /**
     * Prepares a pager page: it loads the URL and sets the bitmap and the URL tag only when a
     * bitmap arrives; an empty URL shows the banner_quick drawable and tags the view at once.
     */
    private void setImageView(final GImageView imageView, final String url) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Clearing the callback and tag first means a view reused by a reload listener does not
        // keep the result handler of its previous URL.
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
            imageView.setImageResource(R.drawable.banner_quick);
        }
    }

    /**
     * 해당 이벤트의 모듈 리스트 API 요청
     */
    private void callApi_getEventModuleList() {
        // Requests the event's modules with GET behind a progress indicator; on success it
        // rebuilds the grid and then requests the banners, so banners load only after a non-empty
        // module list.
        Log.i("AtvModuleMainFragemnt callApi_getEventModuleList", "시작" + Integer.toString(mEventID));
        GPClient client = new GPClient(getActivity());
        client.setUri("https://events.example" + String.format("/api/v1/event/%s/module", mEventID));
        // The HTTP verb travels as the _method parameter; every request in this class does the
        // same.
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addProgress();
        // Failures change no view: 401 shows a toast, 400 and 500 are only logged, and other
        // statuses are ignored.
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getActivity(), "등록된 이벤트가  없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {

                // The decoded result replaces the list at once, before filtering; the filtered
                // copy replaces it again further down.
                mModuleArray = (JSONArray) result; // 네트워크에서 얻어오는 mModuleArray
                Log.i("AtvModuleMainFragemnt callApi_getEventModuleList", "끝" + Integer.toString(mEventID));
                try {
                    // Old rows are removed first so each refresh, including the one from onResume,
                    // replaces the grid instead of adding to it.
                    mBaseModuleBody.removeAllViews();
                } catch (Exception e) {
                    Log.e("mBaseModuleBody remove", e.toString());
                }

                // Stops here when the list is empty or the fragment has left its activity, so the
                // grid stays empty and banners are not requested.
                if (mModuleArray != null && mModuleArray.length() >= 1 && getActivity() != null) {
                    // Each type check below compares this level with its own threshold.
                    int user_level = SPUtil.getInstance().getUserLevel(getActivity());

                    JSONArray temp_array = new JSONArray();
                    ArrayList<JSONObject> originList = new ArrayList<JSONObject>();
                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject json = JSONUtil.getJSONObject(mModuleArray, i);
                        String type = JSONUtil.getString(json, "type");
                        LogUtil.e("mModuleArray type " + type);
                        if ("basic".equals(type)) { // 기본모듈 "basic"인경우

                            // Only the first basic module seen fills registimage, and since
                            // nothing else in this class resets the field it also survives later
                            // refreshes.
                            if (registimage == null) {
                                registimage = new JSONObject();
                                JSONUtil.put(registimage, "photo_1", JSONUtil.getString(json, "photo_1"));
                                JSONUtil.put(registimage, "photo_2", JSONUtil.getString(json, "photo_2"));
                                JSONUtil.put(registimage, "photo_3", JSONUtil.getString(json, "photo_3"));
                            }

                            JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                            LogUtil.d("json_tempbas: " + json_temp.toString());
                            // properties arrives as a JSON string, so it is parsed again to read
                            // basic_code, with an empty string as the default.
                            String basicType = JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(json_temp, "properties", "", false)), "basic_code", "");
                            // A regist code is remembered in regist_code even when the module is
                            // hidden; the module itself is listed only for users at level 25 or
                            // below. Codes starting with recommendWeb are dropped, and any other
                            // basic module is kept.
                            if (basicType.startsWith("regist")) {
                                /** regist-A 또는  regist-B 이면 유저 level이 25보다 작거나 같은 경우에만*/
                                // 등록하기 기본모듈
                                regist_code = basicType;
                                if (user_level <= 25) originList.add(json_temp);

                            } else if (!basicType.startsWith("recommendWeb"))
                                originList.add(json_temp);

                        } else if ("sponsor".equals(type)) { // 스폰서 모듈 "sponsor" 인경우 - 목록에서 제외

                        } else if ("finding".equals(type)) { // 모임주 모듈 "finding" 인경우
                            if (user_level <= 25) originList.add(json);  // 유저들의 레벨이 25 이하인 유저들에게만!

                        } else if ("speaker".equals(type)) { // 강연자 모듈 "speaker" 인경우 - 목록에서 제외

                        } else if ("board".equals(type)) { // 게시판 모듈 "board" 인경우
                            JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                            LogUtil.d("json_temp122: " + json_temp.toString());
                            // Board type comes from properties.type, -1 when absent; type 1 boards
                            // are listed for levels up to 30, all other types for every user.
                            int boardType = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json_temp, "properties", "", false)), "type", -1);
                            LogUtil.e("boardType_net: " + boardType);
                            if (boardType == 1) { // 게시판 형태가 "포토"일 경우만
                                if (user_level <= 30) originList.add(json);    // 유저들의 레벨이 30 이하인 유저들에게만!
                            } else {
                                if (boardType != 1) originList.add(json);
                                LogUtil.d("boardTypess22: " + boardType + user_level);
                            }

                        } else if ("attendance".equals(type)) { // 출석체크 모듈 "attendance" 인경우
                            if (user_level <= 50) originList.add(json);  // 유저들의 레벨이 50 이하인 유저들에게만!

                        } else if ("questiontoadmin".equals(type)) { // 질문하기 모듈 "questiontoadmin" 인경우
                            // The question module depends on level, the user's group_number and
                            // the module's commentcount: level 20 always sees it; level 25 when
                            // commentcount is 1 and group is 1, or commentcount is 2 and group is
                            // 11 or lower; level 40 when commentcount is 1; other levels do not.
                            // Example: level 25, group 5, commentcount 2 shows it, while group 12
                            // hides it.
                            int group_number = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(getActivity()), "group_number");
                            int commentcount = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "commentcount", 0);
                            if (user_level == 20) originList.add(json);
                            else if (user_level == 25) {
                                if (commentcount == 1 && group_number == 1) originList.add(json);
                                if (commentcount == 2 && group_number <= 11) originList.add(json);
                            } else if (user_level == 40) {
                                if (commentcount == 1) originList.add(json);
                            }

                        } else if ("notice".equals(type)) { // 공지사항 모듈 "notice" 인경우
                            // The notice named Event_FAQ is kept off the grid and saved as a
                            // string for the outline screen; with several such notices the last
                            // one wins.
                            String name = JSONUtil.getString(json, "name");
                            if (name.equals("Event_FAQ")) eventfaq = json.toString();
                            else originList.add(json);
                        } else {
                            // Other types, among them outline, schedule, map, user_schedule, link
                            // and vote, pass unfiltered.
                            JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                            originList.add(json_temp);
                        }
                    }

                    /** originList에 저장된 문서는 순서 그대로 넣어서 다시 전역변수 mModuleArray에 할당 한다. */
                    for (int i = 0; i < originList.size(); i++) {
                        temp_array.put(originList.get(i));
                    }
                    // From here on mModuleArray holds only the kept modules in their server order,
                    // which is also the grid order.
                    mModuleArray = null;
                    mModuleArray = temp_array;

                    /* once module */
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every row gets a 20 dp top margin.
                    params.topMargin = (int) ImageUtil.dipToPixel(getActivity(), 20);

                    // Builds rows of three cells: 7 modules give rows starting at 0, 3 and 6, and
                    // the last row asks for indexes 7 and 8, past the end; bindingModule hides a
                    // cell whose lookup yields null.
                    for (int i = 0; i < mModuleArray.length(); i += 3) {
                        View view = InflateUtil.inflate(getActivity(), R.layout.row_module_multi, null);
                        LinearLayout baseModule1 = (LinearLayout) view.findViewById(R.id.baseModule1);
                        LinearLayout baseModule2 = (LinearLayout) view.findViewById(R.id.baseModule2);
                        LinearLayout baseModule3 = (LinearLayout) view.findViewById(R.id.baseModule3);

                        bindingModule(JSONUtil.getJSONObject(mModuleArray, i), baseModule1);
                        bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 1), baseModule2);
                        bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 2), baseModule3);

                        mBaseModuleBody.addView(view, params);

                    }

                    LogUtil.e("jsonArray : " + mModuleArray.length());
                    // Banners are requested once per successful non-empty list, after the grid is
                    // built.
                    callApi_getEventBannerList();
                }
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /* once module binding */
    private void bindingModule(final JSONObject json, LinearLayout baseModule) {

        // A null entry becomes an invisible cell; INVISIBLE rather than GONE keeps the cell's
        // space in the row.
        if (json == null) {
            baseModule.setVisibility(View.INVISIBLE);
        } else {
            String icon = JSONUtil.getString(json, "icon");
            String name = JSONUtil.getString(json, "name");
            final int id = JSONUtil.getInteger(json, "id");
            final int event_id = JSONUtil.getInteger(json, "event_id");
            final String type = JSONUtil.getString(json, "type");
            final String name_en = JSONUtil.getString(json, "name_en");

            GImageView iv = (GImageView) baseModule.findViewById(R.id.imgModule);
            ImageView ivNew = (ImageView) baseModule.findViewById(R.id.ivNew);
            TextView txtModule = (TextView) baseModule.findViewById(R.id.txtModule);

            /* SET THE SCHEDULE ID TO SPUTIL */
            if ("schedule".equalsIgnoreCase(type)) SPUtil.getInstance().setEventScheduleID(getActivity(), id);
            // Language 1 shows name and other settings show name_en, while module_name is set to
            // name in both cases.
            if (mLanguageType == 1) {
                txtModule.setText(name);
                module_name = name;
                if ("finding".equalsIgnoreCase(type)) {
                    txtModule.setText(name);
                    LogUtil.d("findingname11: " + module_name);
                }
            } else {
                txtModule.setText(name_en);
                module_name = name;
            }

            if (!FormatUtil.isNullorEmpty(icon) && !icon.contains("http://events.example")) {
                if (!icon.contains("http://")) icon = "https://events.example" + icon;
                Log.i("icon url", icon);
            } else Log.i("icon url", "icon url 없음");

            Log.i("아이콘 url 추출 결과", FileUtil.getFileName(icon));
            iv.setImageURL(icon);


            // The id of a finding module is stored in MainApplication's contact_module_id.
            if ("finding".equals(type)) mainapp.contact_module_id = id;

            baseModule.setVisibility(View.VISIBLE);
            // The listener captures this module's JSON, id and event id, so each cell opens its
            // own module.
            baseModule.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /** 각 module별 이동 처리 */
                    goModule(event_id, id, type, module_name, json);
                }
            });

            /** 새글 수 뱃지 처리 */
            String last_id = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + id + "-last_id", "0");
            // New-post badge: SPUtil keeps a last_id and a prev_last_id per module, both
            // defaulting to 0, and the badge shows while last_id is larger. Example: last_id 42
            // and prev_last_id 40 show it; after goModule copies 42 into prev_last_id, the next
            // rebuild hides it. A stored non-numeric value makes parseInt throw.
            String prev_last_id = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + id + "-prev_last_id", "0");
            int i_last_id = Integer.parseInt(last_id);
            int i_prev_last_id = Integer.parseInt(prev_last_id);

            if (i_last_id > i_prev_last_id) ivNew.setVisibility(View.VISIBLE);
            else ivNew.setVisibility(View.GONE);
        }
    } // end of bindingModule



    /************************************************************************************
     * 모듈별로 개별 동작하는 함수
     *********************************************************************************/
    private void goModule(final int eventID, final int moduleID, String type, String moduleName, final JSONObject json) {
        // Copies used by the password dialog listeners, which run after this method has returned.
        int _eventID = eventID;
        int _moduleID = moduleID;
        JSONObject _json = json;

        /** 새글이 있을 경우 이전 last_id 로 업데이트 */
        String last_id = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + moduleID + "-last_id", "0");
        String prev_last_id = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + moduleID + "-prev_last_id", "0");
        int i_last_id = Integer.parseInt(last_id);
        int i_prev_last_id = Integer.parseInt(prev_last_id);
        // Opening a module marks its posts as seen by copying last_id into prev_last_id, which
        // clears the badge at the next grid rebuild.
        if (i_last_id > i_prev_last_id)
            SPUtil.getInstance().writeString(getActivity(), "spu.sys", "module_id:" + moduleID + "-prev_last_id", last_id);

        // Each branch either builds an intent for the shared tail at the end, starts its own
        // screen or call and returns, or leaves intent null so that nothing starts from here.
        Intent intent = null;
        if ("outline".equalsIgnoreCase(type)) {
            // 이벤트 기본정보 모듈 /**/
            intent = new Intent(getActivity(), AtvModuleEventInfo.class);
            /** 지도모듈 여부 아래 intent에 지도모듈 id 넣어주기*/
            for (int i = 0; i < mModuleArray.length(); i++) {
                JSONObject tempJson = JSONUtil.getJSONObject(mModuleArray, i);
                String tempType = JSONUtil.getString(tempJson, "type");
                LogUtil.d("tempJson_event: " + tempJson.toString());
                if ("map".equalsIgnoreCase(tempType)) {
                    // Outline gets the id of the first map module in the filtered list, -1 when
                    // that module lacks an id, along with the event JSON and the FAQ string.
                    intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(tempJson, "id", -1));
                    break;
                }
            }
            intent.putExtra("EXTRAS_DATA", mEventInfoJson.toString());
            intent.putExtra("EXTRAS_DATA_eventfaq", eventfaq);
        } else if ("schedule".equalsIgnoreCase(type)) {
            // 이벤트 일정 모듈 /**/

            final int module_pw_yn = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "lock", 0);
            // A locked schedule, properties.lock 1, opens directly only when the password saved
            // for this module through SPUtil equals properties.password; otherwise a prompt asks
            // for it.
            final String modulePw = JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "password", "");
            if (module_pw_yn == 1) {
                String module_pw_prev = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", "");
                LogUtil.d("module_pw_prev_sch: " + module_pw_prev);
                if (module_pw_prev.equals(modulePw)) {
                    intent = new Intent(getActivity(), AtvSchedule.class);
                    // user_sch_id is the id of the user_schedule module in the filtered list, the
                    // last one if there are several, or 0 when there is none.
                    int user_sch_id = 0;
                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                        String type_temp = JSONUtil.getString(json_temp, "type");
                        if ("user_schedule".equals(type_temp)) user_sch_id = JSONUtil.getInteger(json_temp, "id", 0);
                    }
                    intent.putExtra("user_sch_id", user_sch_id);

                } else {
                    // The prompt starts AtvSchedule on its own after a match, because goModule has
                    // already returned with intent still null by the time the button is pressed.
                    Context mContext = getActivity();
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
                    aDialog.setView(layout);
                    TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) layout.findViewById(R.id.etInput);
                    tvTitle.setText("비밀번호를 입력해주세요.");

                    aDialog.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input_pw = etInput.getText().toString();
                            // On a match the password is saved under the module's pw key, so later
                            // taps skip the prompt, and the screen starts with the same extras the
                            // shared tail would add; a wrong entry only shows a toast as the
                            // dialog closes.
                            if (input_pw.equals(modulePw)) {
                                // 비밀번호 일치 시, 키 필드에 값 추가
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", input_pw);
                                Intent intent = new Intent(getActivity(), AtvSchedule.class);
                                int user_sch_id = 0;
                                // Whatever the order of the modules, the loop ends with an
                                // AtvSchedule intent, and the last user_schedule id found goes
                                // into user_sch_id.
                                for (int i = 0; i < mModuleArray.length(); i++) {
                                    JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                                    String type_temp = JSONUtil.getString(json_temp, "type");
                                    if ("user_schedule".equals(type_temp)) {
                                        user_sch_id = JSONUtil.getInteger(json_temp, "id", 0);
                                        intent = new Intent(getActivity(), AtvSchedule.class);
                                        intent.putExtra("user_sch_id", user_sch_id);
                                    } else if (user_sch_id == 0) {
                                        intent = new Intent(getActivity(), AtvSchedule.class);
                                    }
                                }
                                intent.putExtra("user_sch_id", user_sch_id);
                                intent.putExtra("EXTRAS_EVENT_ID", _eventID);
                                intent.putExtra("EXTRAS_MODULE_ID", _moduleID);
                                intent.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                AtvModuleMainFragment.this.startActivity(intent);
                            } else {
                                Alert.toastLong(getActivity(), "비밀번호가 틀렸습니다.\n정확한 비밀번호를 입력해주세요.");
                            }
                        }
                    });
                    // Cancel only closes the dialog.
                    aDialog.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    aDialog.show();
                }
            } else {
                // Without a lock the schedule opens at once with the same user_sch_id lookup.
                intent = new Intent(getActivity(), AtvSchedule.class);
                int user_sch_id = 0;
                for (int i = 0; i < mModuleArray.length(); i++) {
                    JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                    String type_temp = JSONUtil.getString(json_temp, "type");
                    if ("user_schedule".equals(type_temp)) {
                        user_sch_id = JSONUtil.getInteger(json_temp, "id", 0);
                        intent = new Intent(getActivity(), AtvSchedule.class);
                        intent.putExtra("user_sch_id", user_sch_id);
                    } else if (user_sch_id == 0) {
                        intent = new Intent(getActivity(), AtvSchedule.class);
                    }
                }
                intent.putExtra("user_sch_id", user_sch_id);
            }

        } else if ("speaker".equalsIgnoreCase(type)) {
            // 강연자 모듈 /**/
            final int module_pw_yn = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "lock", 0);
            // Speaker uses the same lock scheme and opens AtvSpeaker in speaker mode.
            final String modulePw = JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "password", "");
            if (module_pw_yn == 1) {
                String module_pw_prev = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", "");
                LogUtil.d("module_pw_prev_speak: " + module_pw_prev);
                if (module_pw_prev.equals(modulePw)) {
                    intent = new Intent(getActivity(), AtvSpeaker.class);
                    intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
                } else {
                    Context mContext = getActivity();
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
                    aDialog.setView(layout);
                    TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) layout.findViewById(R.id.etInput);
                    tvTitle.setText("비밀번호를 입력해주세요.");

                    aDialog.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input_pw = etInput.getText().toString();
                            if (input_pw.equals(modulePw)) {
                                // 비밀번호 일치 시, 키 필드에 값 추가
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", input_pw);
                                Intent intent = new Intent(getActivity(), AtvSpeaker.class);
                                intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
                                intent.putExtra("EXTRAS_EVENT_ID", _eventID);  // 이벤트 id
                                intent.putExtra("EXTRAS_MODULE_ID", _moduleID);   // 모듈의 id
                                intent.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                AtvModuleMainFragment.this.startActivity(intent);
                            } else {
                                Alert.toastLong(getActivity(), "비밀번호가 틀렸습니다.\n정확한 비밀번호를 입력해주세요.");
                            }
                        }
                    });
                    aDialog.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    aDialog.show();
                }
            } else {
                intent = new Intent(getActivity(), AtvSpeaker.class);
                intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
            }
        } else if ("exhibitor".equalsIgnoreCase(type)) {
            // 전시자 모듈 /**/
            intent = new Intent(getActivity(), AtvBooth.class);
            /** 지도모듈 여부 아래 intent에 지도모듈 id 넣어주기*/
            for (int i = 0; i < mModuleArray.length(); i++) {
                // The booth screen receives the first map module's id; without a map module the
                // extra is left out.
                JSONObject tempJson = JSONUtil.getJSONObject(mModuleArray, i);
                String tempType = JSONUtil.getString(tempJson, "type");
                if ("map".equalsIgnoreCase(tempType)) {
                    intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(tempJson, "id", -1));
                    break;
                }
            }

        } else if ("map".equalsIgnoreCase(type)) {
            // 지도모듈 일 경우 /**/

            final int module_pw_yn = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "lock", 0);
            // Map uses the same lock scheme; the screen gets the event JSON, regist_code and, when
            // set, the registration photos.
            final String modulePw = JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "password", "");
            if (module_pw_yn == 1) {
                String module_pw_prev = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", "");
                LogUtil.d("module_pw_prev_speak: " + module_pw_prev);
                if (module_pw_prev.equals(modulePw)) {
                    intent = new Intent(getActivity(), AtvSketchMap.class);
                    intent.putExtra("EXTRAS_DATA", mEventInfoJson.toString());
                    intent.putExtra("EXTRAS_DATA_code", regist_code);
                    if (registimage != null) intent.putExtra("EXTRAS_JSON_STRING_regist", registimage.toString());

                } else {
                    Context mContext = getActivity();
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
                    aDialog.setView(layout);
                    TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) layout.findViewById(R.id.etInput);
                    tvTitle.setText("비밀번호를 입력해주세요.");

                    aDialog.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input_pw = etInput.getText().toString();
                            if (input_pw.equals(modulePw)) {
                                // 비밀번호 일치 시, 키 필드에 값 추가
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", input_pw);
                                Intent intent = new Intent(getActivity(), AtvSketchMap.class);
                                intent.putExtra("EXTRAS_DATA", mEventInfoJson.toString());
                                intent.putExtra("EXTRAS_DATA_code", regist_code);
                                intent.putExtra("EXTRAS_EVENT_ID", _eventID);  // 이벤트 id
                                intent.putExtra("EXTRAS_MODULE_ID", _moduleID);   // 모듈의 id
                                intent.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                if (registimage != null) intent.putExtra("EXTRAS_JSON_STRING_regist", registimage.toString());
                                AtvModuleMainFragment.this.startActivity(intent);
                            } else {
                                Alert.toastLong(getActivity(), "비밀번호가 틀렸습니다.\n정확한 비밀번호를 입력해주세요.");
                            }
                        }
                    });
                    aDialog.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    aDialog.show();
                }
            } else {
                intent = new Intent(getActivity(), AtvSketchMap.class);
                intent.putExtra("EXTRAS_DATA", mEventInfoJson.toString());
                intent.putExtra("EXTRAS_DATA_code", regist_code);
                if (registimage != null) intent.putExtra("EXTRAS_JSON_STRING_regist", registimage.toString());
            }

        } else if ("user_schedule".equalsIgnoreCase(type)) {
            // 나의 일정 모듈 //
            intent = new Intent(getActivity(), AtvMySchedule.class);
        } else if ("questiontoadmin".equalsIgnoreCase(type)) {
            // Level 20, or level 25 in group 1, goes to the question list; everyone else gets the
            // input dialog.
            JSONObject userinfo = SPUtil.getInstance().getUserInfo(getActivity());
            int user_level = SPUtil.getInstance().getUserLevel(getActivity());
            int group_number = JSONUtil.getInteger(userinfo, "group_number");

            JSONObject properties = JSONUtil.createObject(JSONUtil.getString(json, "properties"));
            int commentcount = JSONUtil.getInteger(properties, "commentcount", 0);
            if (user_level == 20 || ((user_level == 25) && group_number == 1)) {
                intent = new Intent(getActivity(), AtvTalkList.class);
                intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));
            } else {
                // Until the end of the begin_at day the input is blocked with an alert unless
                // commentcount is 2; from the following midnight, or at any time with commentcount
                // 2, the dialog opens.
                if (!isaftertime(begin_at) && commentcount != 2) {
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                        }
                    });
                    alert.showAlert(getActivity(), "지금은 질문하기 기능을 사용하실 수 없습니다. 연자에게 질문하실 내용은 심포지움이 진행되는 동안 입력해주세요.감사합니다.", false, new String[]{getString(R.string.ok)});
                    return;
                }

                // 질문 입력용 커스텀 다이얼로그
                dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_question_input, (ViewGroup) getActivity().findViewById(R.id.layout_root));

                TextView tvtitle = (TextView) layout.findViewById(R.id.tvtitle);
                final EditText edtcontent = (EditText) layout.findViewById(R.id.edtcontent);
                TextView tvok = (TextView) layout.findViewById(R.id.tvok);
                ImageView ivclose = (ImageView) layout.findViewById(R.id.ivclose);
                // commentcount 1 replaces the layout's default heading with a welcome text.
                if (commentcount == 1) {
                    tvtitle.setText("PEH 심포지엄에 오신 것을 환영합니다. 질문하실 내용을 아래에 작성해주세요.");
                }
                // 확인 버튼 처리
                tvok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The typed text is sent as it is, empty included, and the dialog closes
                        // without waiting for the response.
                        callApi_insertDocument(moduleID, edtcontent.getText().toString());
                        dialog.dismiss();
                    }
                });
                // 취소 버튼 처리
                ivclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(layout);
                dialog.show();
                // Returns so the shared tail adds no extras; the dialog handles the rest.
                return;
            }
        } else if ("board".equalsIgnoreCase(type) || "bill_posting".equalsIgnoreCase(type)) {
            // 일반 게시판 모듈 일 경우 //

            /** 게시판의 type 설정 값에 따라 처리 변경
             * type 0: 자유, 1: 포토*/
            int boardType = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "type", -1);
            // Type 0 opens the text board list, titled with the module name and marked for
            // bill_posting modules; type 1 opens the photo board; any other type is only logged
            // and nothing opens.
            if (boardType == 0) {
                intent = new Intent(getContext(), AtvTalkList.class);
                if ("bill_posting".equalsIgnoreCase(type))
                    intent.putExtra("EXTRAS_COMPONENT_TYPE", "bill_posting");
                intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));
            } else if (boardType == 1) {
                intent = new Intent(getActivity(), AtvPhotoMain.class);
            } else {
                LogUtil.json(json);
            }
        } else if ("attendance".equals(type)) {
            // 출석체크 모듈은 화면 이동 없음 //
        } else if ("contact".equals(type)) {
            intent = new Intent(getActivity(), AtvModuleOffice.class);
        } else if ("vote".equals(type)) {
            // vote reads its lock from the top-level is_password field, -1 when absent, while the
            // password still comes from properties.
            final int module_pw_yn = JSONUtil.getInteger(json, "is_password", -1);
            final String modulePw = JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "password", "");
            if (module_pw_yn == 1) {
                String module_pw_prev = SPUtil.getInstance().readString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", "");
                if (module_pw_prev.equals(modulePw)) {
                    intent = new Intent(getActivity(), AtvModuleSurvey.class);
                } else {
                    Context mContext = getActivity();
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
                    aDialog.setView(layout);
                    TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) layout.findViewById(R.id.etInput);
                    tvTitle.setText("비밀번호를 입력해주세요.");

                    aDialog.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input_pw = etInput.getText().toString();
                            if (input_pw.equals(modulePw)) {
                                // 비밀번호 일치 시, 키 필드에 값 추가
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", "module_id:" + moduleID + "pw", input_pw);
                                Intent intent = new Intent(getActivity(), AtvModuleSurvey.class);
                                intent.putExtra("EXTRAS_EVENT_ID", _eventID);  // 이벤트 id
                                intent.putExtra("EXTRAS_MODULE_ID", _moduleID);   // 모듈의 id
                                intent.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                AtvModuleMainFragment.this.startActivity(intent);
                            } else {
                                Alert.toastLong(getActivity(), "비밀번호가 틀렸습니다.\n정확한 비밀번호를 입력해주세요.");
                            }
                        }
                    });
                    aDialog.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    aDialog.show();
                }
            } else {
                intent = new Intent(getActivity(), AtvModuleSurvey.class);
            }
        } else if ("poll".equals(type)) {
            intent = new Intent(getActivity(), AtvModuleSurvey.class);
        } else if ("video".equals(type)) {
            intent = new Intent(getActivity(), AtvMediaMain.class);
        } else if ("sponsor".equals(type)) {
            intent = new Intent(getActivity(), AtvModuleSponsor.class);
        } else if ("finding".equals(type)) {
            intent = new Intent(getActivity(), AtvModuleSearchUser.class);
            // The finding screen gets isPart and the event icon on top of the shared extras.
            intent.putExtra("isPart", isPart);
            intent.putExtra("eventIcon", eventIcon);
            LogUtil.d("eventtt_find: " + event);
        }
        else if ("link".equals(type)) {
            // link opens properties.href in the in-app web view and returns before the shared
            // tail, so it carries only the address, title and end flag; an empty href shows the
            // no-url alert.
            JSONObject jsonProperties = JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false));
            String href = JSONUtil.getString(jsonProperties, "href", "", false);
            if (!FormatUtil.isNullorEmpty(href)) {
                intent = new Intent(getActivity(), AtvWebViewCust.class);
                intent.putExtra("linkaddr", href);
                intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));
                intent.putExtra("EXTRAS_TYPE_end", true);
                startActivity(intent);
                return;
            } else {
                new Alert().showAlert(AtvModuleMainFragment.this.getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_no_url));
                return;
            }
        } else if ("notice".equals(type)) {
            intent = new Intent(getActivity(), AtvNotice.class);
        } else if ("question".equals(type)) {
            // question modules fetch their speaker first and open a chat only if one comes back.
            callApi_getMainSpeakerInfo(moduleID);
            return;
        } else if ("basic".equals(type)) {
            // Registration basic modules are handled here without a server call; other basic codes
            // are resolved by callApi_getBasicModuleInfo.
            JSONObject properties = JSONUtil.createObject(JSONUtil.getString(json, "properties"));
            String getbasic = JSONUtil.getString(properties, "basic_code", "");
            if (getbasic.equals("regist-A") || getbasic.equals("regist-B")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                long time = System.currentTimeMillis();
                SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = dayTime.format(new Date(time));
                // Once the begin_at day is over, registration is closed and the dialog offers a
                // call to the agency phone; before that the registration web page opens, but only
                // when registimage was filled by the module list.
                if (isaftertime(begin_at)) {
                    String buttonMessage = "원활한 행사 진행을 위해서 이 시간 이후의 등록 및 추가 문의사항은 준비사무국으로 문의해주세요.";
                    String buttonYes = "전화걸기";
                    String buttonNo = "닫기";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(buttonMessage);
                    builder.setNegativeButton(buttonNo, null);
                    builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + agency_phone.replaceAll("\\D", ""))); // 숫자를 제외한 모든 문자 제거
                            startActivity(intent);
                        }
                    });
                    builder.show();
                } else {
                    if (registimage != null) {
                        intent = new Intent(getActivity(), AtvWebViewCust.class);
                        intent.putExtra("linkaddr", "https://events.example/chart/recommend_web?event_id=" + mEventID);
                        intent.putExtra("EXTRAS_JSON_STRING", mEventInfoJson.toString());
                        intent.putExtra("EXTRAS_JSON_STRING_regist", registimage.toString());
                        intent.putExtra("EXTRAS_ID", mEventID);
                        intent.putExtra("isPart", isPart);
                        // code is false here, is_online comes from the event JSON with -1 when
                        // absent, and flgfinish is added only when mEventID is 2.
                        intent.putExtra("code", false);
                        intent.putExtra("EXTRAS_DATA_notice", JSONUtil.getString(mJson, "event_notice"));
                        intent.putExtra("EXTRAS_TYPE_end", true);
                        intent.putExtra("is_online", JSONUtil.getInteger(mJson, "is_online", -1));
                        if (mEventID == 2) {
                            intent.putExtra("flgfinish", false);
                        }
                        startActivity(intent);
                    }
                }
            } else {
                callApi_getBasicModuleInfo(moduleID);
            }
            // Every basic case returns here, so the shared tail never runs for basic modules.
            return;
        }
        // Shared tail: an intent built above gets the event id, module id and module JSON before
        // it starts; a null intent, as after a password prompt or for the attendance type, does
        // nothing.
        if (intent != null) {
            intent.putExtra("EXTRAS_EVENT_ID", eventID);  // 이벤트 id
            intent.putExtra("EXTRAS_MODULE_ID", moduleID);   // 모듈의 id
            intent.putExtra("EXTRAS_JSON_STRING", json.toString());
            startActivity(intent);
        }
    }


    /********************************************
     * 기본모듈 API
     * basic_code 를 리턴하는 basic 모듈 관련 컨트롤은 아래 메소드에서 처리.
     ********************************************/
    private void callApi_getBasicModuleInfo(final int moduleID) {
        // Fetches the basic module's info and acts on its basic_code: a bal: code sends a speaking
        // request message, photo opens the combined photo board list, and regist-A or regist-B
        // open registration as goModule does, with code true only for regist-B.
        GPClient client = new GPClient(getActivity(), 200);
        client.setUri("https://events.example" + String.format("/api/v1/basic/%s/getbasic", moduleID));
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // 401 is ignored, 400 and 500 are logged, and any other status shows the system
                // alert toast.
                if (bean.getHttpStatus() == 401) {

                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new IHttpHandler() {

            @Override
            public GBean handle(GBean bean) {

                JSONObject mModuleInfo = (JSONObject) bean.get("entity");
                LogUtil.e("mModuleInfo : " + mModuleInfo.toString());
                String getbasic = JSONUtil.getString(mModuleInfo, "basic_code", "");
                String basic_name = JSONUtil.getString(mModuleInfo, "name", "");
                Log.i("리턴리스트 0번째값 getbasic", getbasic);
                /** getbasic = bal:{user_id} 형식이면 해당 유저에게 발언권 신청 메시지 전송 */
                if (getbasic.startsWith("bal:")) {
                    // Example: bal:17 sends the request to user 17.
                    String receive_user_id = getbasic.replace("bal:", "");
                    callApi_sendMessage(receive_user_id);
                }
                if (getbasic.equals("photo")) {
                    LogUtil.d("getbasic_photo");
                    Intent intent = new Intent(getActivity(), AtvTalkTotalList.class); // AtvTalkTotalList
                    intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                    intent.putExtra("EXTRAS_MODULE_ID", moduleID);
                    intent.putExtra("EXTRAS_TITLE", basic_name);
                    // boardList is cleared first so repeated openings do not pile up tabs; then
                    // one tab is added for each board whose properties.type is 1, in grid order.
                    mainapp.boardList.clear(); // 포토 게시판(board, properties type 1)마다 탭 하나
                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject json = JSONUtil.getJSONObject(mModuleArray, i);
                        if ("board".equals(JSONUtil.getString(json, "type")) && JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false)), "type", -1) == 1) {
                            TabDTO tab = new TabDTO();
                            tab.setJson(json);
                            mainapp.boardList.add(tab);
                        }
                    }
                    startActivity(intent);
                } else if (getbasic.equals("regist-A") || getbasic.equals("regist-B")) {
                    if (isaftertime(begin_at)) {
                        String buttonMessage = "원활한 행사 진행을 위해서 이 시간 이후의 등록 및 추가 문의사항은 준비사무국으로 문의해주세요.";
                        String buttonYes = "전화걸기";
                        String buttonNo = "닫기";
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(buttonMessage);
                        builder.setNegativeButton(buttonNo, null);
                        builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + agency_phone.replaceAll("\\D", ""))); // 숫자를 제외한 모든 문자 제거
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    } else {
                        Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                        intent.putExtra("linkaddr", "https://events.example/chart/recommend_web?event_id=" + mEventID);
                        intent.putExtra("EXTRAS_JSON_STRING", mEventInfoJson.toString());
                        intent.putExtra("EXTRAS_JSON_STRING_regist", registimage.toString());
                        intent.putExtra("EXTRAS_ID", mEventID);
                        intent.putExtra("isPart", isPart);
                        // code is false for regist-A and true for regist-B.
                        intent.putExtra("code", !getbasic.equals("regist-A"));
                        intent.putExtra("EXTRAS_DATA_notice", JSONUtil.getString(mJson, "event_notice"));
                        intent.putExtra("EXTRAS_TYPE_end", true);
                        if (mEventID == 2) {
                            intent.putExtra("flgfinish", false);
                        }
                        startActivity(intent);
                    }
                }
                return null;
            }
        });

        GExecutor.getInstance().execute(client);

    }

    /**
     * Tells whether now lies after the last second of the server_time day: server_time must be
     * yyyy-MM-dd, gets 23:59:59 appended and is compared with the current local time. Any moment
     * of that day gives false, and the following midnight gives true.
     */
    private boolean isaftertime(String server_time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date1 = null;
        Date date2 = null;

        //현재날짜
        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting and parsing the current time drops the milliseconds, so the comparison is
        // made to the second.
        String str = dayTime.format(new Date(time));
        try {
            date1 = dateFormat.parse(server_time + " " + "23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date2 = dateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LogUtil.e("isaftertime now " + date2 + ", server " + date1);
        if (date2.after(date1)) return true;
        else return false;
    }


    // 기본모듈 - 발언권 신청 메시지 전송
    private void callApi_sendMessage(String app_admin_id) {
        /** 발언권 신청하는 사람 닉네임 name, 가져오기 */
        String nickname = JSONUtil.getString(SPUtil.getInstance().getUserInfo(getActivity()), "name", "");
        // The message text is the user's name from SPUtil's user info followed by a fixed Korean
        // phrase.
        Log.i("베이직모듈 수신자 닉네임 nickname", nickname);
        String message = nickname + "님이 발언권을 신청했습니다.";

        GPClient client = new GPClient(getActivity());
        client.setUri("https://events.example/api/v1/message");

        client.addProgress();
        // POSTs event_id, receiver_id and contents to the message endpoint.
        client.addParameter("_method", "POST");
        client.addParameter("event_id", mEventID);
        client.addParameter("receiver_id", app_admin_id);
        client.addParameter("contents", message);
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // After logging, the failure path shows the same request-sent alert as the success
                // path, so the user sees that alert either way.
                if (bean.getHttpStatus() == 401) {

                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
                // alert 등록완료 메시지
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {

                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                    }
                });
                alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.req_speak_send_ok));
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                Log.i("푸쉬결과", ((JSONObject) bean.get("entity")).toString());

                // alert 등록완료 메시지
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {

                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                    }
                });
                alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.req_speak_send_ok));
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /********************************************
     * 연자 모듈  요청 API - 연자 정보가 있으면 메시지 톡 화면으로 이동
     ********************************************/
    private void callApi_getMainSpeakerInfo(final int moduleID) {
        // Fetches the speakers of a question module and opens a message chat with the first one,
        // passing its JSON and id; an empty list opens nothing.
        GPClient client = new GPClient(getActivity(), 200);
        client.setUri("https://events.example" + String.format("/api/v1/question/%s/getspeaker", moduleID));
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // 401 shows a toast, 400 and 500 are only logged, and other statuses show the
                // system alert toast.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getActivity(), "회원정보가 없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new IHttpHandler() {

            @Override
            public GBean handle(GBean bean) {
                mUserList = (JSONArray) bean.get("entity");

                LogUtil.e("mUserList : " + mUserList.toString());

                Log.i("유저정보", mUserList.toString());

                if (mUserList.length() > 0) {
                    JSONObject json = JSONUtil.getJSONObject(mUserList, 0);

                    String name = JSONUtil.getString(json, "name", "");
                    String id = JSONUtil.getString(json, "id", "");

                    Log.i("유저리스트 0번째값 name ", name);
                    Log.i("유저리스트 0번째값 id ", id);

                    Intent intent = new Intent(getActivity(), AtvMessageTalk.class); // 메세지 톡 화면인. MessageTalk
                    intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                    intent.putExtra("EXTRAS_TYPE", "module_main");
                    intent.putExtra("user_id", id);
                    startActivity(intent);
                }
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }


    /* 현재 프래그먼트가 사용자에게 visible 이 될때 */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("AtvModuleMainFragment" + mEventID, "onResume");
        // Each return to the screen requests the module list again, so level changes and new-post
        // badges show up without a restart.
        callApi_getEventModuleList(); // for update module list
    }

    /* 현재 프래그먼트가 사용자에게 visible 상태가 아닐때 */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("AtvModuleMainFragment" + mEventID, "onPause");
    }

    /**
     * 현재 프래그먼트가 visible 이 되었을때..
     **/
    @Override
    public void onStart() {
        super.onStart();
        Log.i("AtvModuleMainFragment" + mEventID, "onStart");
        // post runs the runnable at once: with pages already loaded the pager moves one page
        // forward on start, and with an empty adapter it returns without scheduling more.
        if (mBannerHandler != null) mBannerHandler.post(mBannerRunnable);
        if (mMainImageHandler != null) mMainImageHandler.post(mMainImageRunnable);
    }

    /**
     * 현재 프래그먼트가 visible 이 아닐때
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("AtvModuleMainFragment" + mEventID, "onStop");
        // Removing both runnables stops the rotations while the fragment is stopped; page changes
        // after the next onStart re-arm them.
        if (mBannerHandler != null) mBannerHandler.removeCallbacks(mBannerRunnable);
        if (mMainImageHandler != null) mMainImageHandler.removeCallbacks(mMainImageRunnable);
    }

    // 이벤트 Banner
    private void callApi_getEventBannerList() {
        // Requests the event's banners; a failure hides the banner strip, and a response fills it
        // through setDataBanner.
        Log.i("callApi_getEventBannerList event id ", Integer.toString(mEventID));
        GPClient client = new GPClient(getActivity());
        client.setUri("https://events.example" + String.format("/api/v1/event/%s/banner", mEventID));
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addProgress();
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                mBannerPager.setVisibility(View.GONE);
            }
        });
        client.addHandler(new GResultHandler() {

            @Override
            public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
                if (getActivity() == null) return null; // the screen was made again meanwhile: this fragment is gone
                JSONArray bannerArray = (JSONArray) result;
                Log.i("callApi_getEventBannerList bannerArray id ", Integer.toString(mEventID) + "---" + bannerArray.toString());
                setDataBanner(bannerArray);
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    // 이벤트 Banner
    private void setDataBanner(JSONArray array) {
        // Cancels any pending advance before the pages are replaced.
        mBannerHandler.removeCallbacks(mBannerRunnable);
        mBannerPager.setOffscreenPageLimit(10);
        // An empty or missing list hides the strip, and the adapter keeps whatever pages it had.
        if (array == null || array.length() == 0) mBannerPager.setVisibility(View.GONE);
        else {
            mBannerPagerAdapter.clear();
            // Used when the adapter reloads a page: the image is set again from banner_1 and the
            // click listener is rebuilt from the stored JSON.
            mBannerPagerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
                @Override
                public void onReLoad(GImageView imageView, final JSONObject json) {
                    LogUtil.d("배너 리로딩 : " + json.toString());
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
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });

                }
            });

            for (int i = 0; i < array.length(); ++i) {
                final JSONObject json = JSONUtil.getJSONObject(array, i);
                GImageView imageView = new GImageView(getActivity());
                setImageView(imageView, JSONUtil.getString(json, "banner_1", "", false));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        String href = JSONUtil.getString(json, "href", "", false);
                        if (!FormatUtil.isNullorEmpty(href)) {
                            if (!href.startsWith("http://") && !href.startsWith("https://")) {
                                href = "http://" + href;
                            }
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
                // Each page keeps its banner JSON in the adapter so the page listeners can read
                // its timing.
                mBannerPagerAdapter.add(imageView, JSONUtil.getString(json, "banner_1", "", false), json);
            }
            mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The time value read first is overwritten: a page stays for its module's
                    // properties.delay in seconds, 1 when absent. Example: delay 4 keeps the page
                    // for 4000 ms.
                    int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(position), "time", 10000);
                    LogUtil.d("time : " + time);
                    JSONObject json = mBannerPagerAdapter.getItemJson(position);
                    LogUtil.d("json : " + json.toString());
                    time = JSONUtil.getInteger(JSONUtil.getJSONObject(JSONUtil.getJSONObject(json, "module"), "properties"), "delay", 1) * 1000;
                    LogUtil.d("jsonProperties time : " + time);
                    mBannerHandler.removeCallbacks(mBannerRunnable);
                    mBannerHandler.postDelayed(mBannerRunnable, time);
                    LogUtil.d(position);
                }

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {
                    mBannerHandler.removeCallbacks(mBannerRunnable);
                    // Once the pager settles, the same delay is armed again, so a swipe restarts
                    // the countdown for the page it lands on.
                    if (arg1 == 0) {
                        int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(position), "time", 1000);
                        LogUtil.d("time : " + time);
                        JSONObject json = mBannerPagerAdapter.getItemJson(position);
                        LogUtil.d("json : " + json.toString());
                        time = JSONUtil.getInteger(JSONUtil.getJSONObject(JSONUtil.getJSONObject(json, "module"), "properties"), "delay", 1) * 1000;
                        LogUtil.d("jsonProperties time : " + time);
                        mBannerHandler.postDelayed(mBannerRunnable, time);

                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            mBannerPager.setCurrentItem(0);
            // Only the first page uses the banner's own time field in milliseconds, 10000 when
            // absent; later pages use the module delay.
            int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0), "time", 10000);
            mBannerHandler.removeCallbacks(mBannerRunnable);
            mBannerHandler.postDelayed(mBannerRunnable, time);
        }
    }


    // 출석체크 - 확인 시 출석체크 API 호출
    @Override
    public void onClick(View v) {
        // Only the attendance button is handled: a confirm and cancel alert calls the attendance
        // API when its close listener receives which equal to 1.
        if (v.getId() == R.id.btnAttendance) {
            Alert alert = new Alert();
            alert.setOnCloseListener(new Alert.OnCloseListener() {

                @Override
                public void onClose(DialogInterface dialog, int which) {
                    if (which == 1) {
                        callApi_Attendance();
                    }
                }
            });
            alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance), true, new String[]{LangUtil.getStringFromRes(getActivity(), R.string.confirm), LangUtil.getStringFromRes(getActivity(), R.string.cancel)});
        }
    }

    private void callApi_Attendance() {
        // Records attendance with GET and no progress indicator; a failure shows the failure alert
        // and a response the success alert.
        GPClient client = new GPClient(getActivity(), 200);
        client.setUri("https://events.example/api/v1/event/" + mEventID + "/attendance");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {

                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                    }
                });
                alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance_fail), true, new String[]{LangUtil.getStringFromRes(getActivity(), R.string.confirm)});

            }
        });
        client.addHandler(new IHttpHandler() {

            @Override
            public GBean handle(GBean bean) {
                JSONObject json_result = (JSONObject) bean.get("entity");
                LogUtil.d("출석체크 결과 : " + json_result);

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                    }
                });
                alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance_ok), true, new String[]{LangUtil.getStringFromRes(getActivity(), R.string.confirm)});
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    private void callApi_insertDocument(int module_id, String contents) {
        // Posts the question text as a document of the module with empty component fields; 401
        // asks the user to log in, 400 and 500 are logged, other failures show the system alert,
        // and success shows a received toast.
        GPClient client = new GPClient(getActivity());
        client.setUri("https://events.example/api/v1/document");
        client.addProgress();
        client.addParameter("_method", "POST");
        client.addParameter("module_id", module_id);
        client.addParameter("component_id", "");
        client.addParameter("component_type", "");
        client.addParameter("contents", contents);
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object result, int returnCode, String returnMessage, JSONObject responseData) {
                Alert.toastLong(getContext(), "질문하신 내용이 정상접수 되었습니다.\n감사합니다.");
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

}
