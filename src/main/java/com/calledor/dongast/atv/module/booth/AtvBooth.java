/*
 * Hosts the booth screen for one event as a ViewPager with a slide tab bar. getBundle reads the
 * event, booth module and map module ids from the intent and accepts only positive event and booth
 * ids. init then puts a single FrgBoothList page at index 0 and starts two requests. The exhibitor
 * response is stored in mBoothList and handed to that page, sorted by mSortIdx. The map response
 * appends at most two FrgBoothImage pages and shows the tab bar once there is more than one page.
 * The top-right button, visible on page 0, flips mSortIdx between 0 and 1 and re-sorts the list
 * page.
 */
package com.calledor.dongast.atv.module.booth;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentPagerAdapter;
import com.calledor.dongast.atv.AtvFragmentBase;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.SlideTabView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** 메인 메뉴 : 부스 */
/// - Top.
/// - List View.
///
/// Request
/// 1. exhibitor. Get Exhibitor info.
/// 2. map. Get Map info.
public class AtvBooth extends AtvFragmentBase {
    ///
    /// UI
    ///
    private SlideTabView mTab = null;
    /**
     * Pager and slide tab are kept in step: a tab click moves the pager, and a page change
     * highlights the matching tab.
     */
    private ViewPager mPager = null;

    ///
    /// Data
    ///
    private MyFragmentPagerAdapter mAdapter = null;

    private int mEventID = 0;
    private int mModuleID_Booth = 0;
    /**
     * The booth module id is required by getBundle, but the map module id may stay 0 and is still
     * sent to the map request.
     */
    private int mModuleID_Map = 0;
    /**
     * Module JSON from the intent; its 'name' becomes both the top title and the first tab label.
     */
    private JSONObject mModuleInfo = null;

    private JSONObject mJsonEvent = null;
    private JSONArray mBoothList = null;

    /**
     * Current sort order, 0 or 1; page 0 is sorted with this value both on first load and on each
     * button press.
     */
    int mSortIdx = 0;

    ///
    /// Lifecycle
    ///
    @Override
    protected boolean getBundle() {
        this.mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        this.mModuleID_Booth = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        this.mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
        this.mModuleInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

        this.mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(this);

        // Example: event 5 with booth module 0 returns false; the map module id plays no part in
        // this check.
        return this.mEventID >= 1 && mModuleID_Booth >= 1;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_tab_slide);
    }

    @Override
    protected void findView() {
        this.mTab = (SlideTabView) findViewById(R.id.slideTab);
        this.mPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void init() {
        this.mTxtTopTitle.setText(JSONUtil.getString(this.mModuleInfo, "name"));

        this.mTxtTopTitle.setVisibility(View.VISIBLE);
        this.mBtnTopLeftImg.setVisibility(View.VISIBLE);
        this.mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        // The sort button starts shown, as page 0 opens first, with the icon for sort order 0.
        // onPageSelected then shows it only for page 0.
        this.mBtnTopRightImg2.setVisibility(View.VISIBLE);
        this.mBtnTopRightImg2.setImageResource(R.drawable.btn_kor_over);

        // Reset together with the icon above, so btn_kor_over and index 0 start matched.
        this.mSortIdx = 0;

        // Keeps up to ten pages on each side alive; the pager never holds more than three (one
        // list plus at most two maps), so no page is torn down while off screen.
        this.mPager.setOffscreenPageLimit(10);
        this.mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // Tabs and adapter are emptied before any page is added, so tab positions and page indices
        // both start at 0.
        this.mTab.clearTab();
        this.mAdapter.clear();
        this.mPager.setAdapter(this.mAdapter);

        this.mTab.addTab(new JSONObject(), JSONUtil.getString(this.mModuleInfo, "name", ""));
        // Page 0 is the booth list; the sort button and the exhibitor handler both look it up at
        // index 0.
        this.mAdapter.addItem(new FrgBoothList(this.mEventID, this.mModuleID_Booth));
        this.mTab.setTabOn(0);
        // With only the list page the tab bar is hidden; the map handler shows it once a map page
        // is added.
        this.mTab.setVisibility(View.GONE);

        // Both requests start here. Page 0 already exists, so the exhibitor handler can use it
        // whichever response arrives first.
        callApi_getExhibitorInfo();
        callApi_getMapInfo();
    }

    @Override
    protected void configureListener() {
        this.mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int pos, JSONObject json) {
                mTab.setTabOn(pos);
                mPager.setCurrentItem(pos);
            }
        });

        this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // The sort button applies only to the list, so it is hidden on map pages and shown
                // again on return to page 0.
                mBtnTopRightImg2.setVisibility((pos == 0) ? View.VISIBLE : View.GONE);
                mTab.setTabOn(pos);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Toggles the booth list sorting between the two orders
        this.mBtnTopRightImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses made off page 0 are also ignored, matching the visibility rule in
                // onPageSelected.
                if (mPager.getCurrentItem() == 0) {
                    // Toggles 0 to 1 with the btn_eng_over icon and 1 back to 0 with btn_kor_over,
                    // so icon and index always change together.
                    if (mSortIdx == 0) {
                        mBtnTopRightImg2.setImageResource(R.drawable.btn_eng_over);
                        mSortIdx = 1;
                    } else if (mSortIdx == 1) {
                        mBtnTopRightImg2.setImageResource(R.drawable.btn_kor_over);
                        mSortIdx = 0;
                    }

                    FrgBoothList fragment = (FrgBoothList) mAdapter.getItem(0);
                    // Re-sorts the data the fragment already holds with the new order and passes
                    // false, whereas the first load passes true.
                    fragment.addSortList(mSortIdx, fragment.getDataArray(), false);
                    fragment.setNodata();
                }
            }
        });
    }

    ///
    /// Data
    ///
    /// Server API
    /**
     * API 'exhibitor' 요청
     *
     */
    private void callApi_getExhibitorInfo() {
        final GPClient client = new GPClient(this, 200);
        client.setUri("https://app-server.example/api/v1/exhibitor");
        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID_Booth);
        client.addProgress();

        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean response) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());
                //* 400 Bad Request - API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시
                //* 401 Unauthorized - 사용자 인증에 실패하였을 시
                //* 500 Internal Server Error - API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시
                if (response.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (response.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (response.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Kept in mBoothList and given to page 0, then sorted with the current mSortIdx,
                // so a toggle made before the response arrived is respected; setNodata then
                // updates the page's empty state.
                mBoothList = (JSONArray) bean.get("entity");
                ((FrgBoothList) mAdapter.getItem(0)).setBoothList(mBoothList);
                ((FrgBoothList) mAdapter.getItem(0)).addSortList(mSortIdx, mBoothList, true);
                ((FrgBoothList) mAdapter.getItem(0)).setNodata();
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * API 'map' 요청
     *
     */
    private void callApi_getMapInfo() {
        final GPClient client = new GPClient(this, 200);
        client.setUri("https://app-server.example/api/v1/map");
        client.addParameter("_method", "GET");
        // mModuleID_Map is sent as read from the intent, which is 0 when the extra is absent.
        client.addParameter("module_id", mModuleID_Map);
        client.addProgress();

        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean response) {
                LogUtil.d("failedExecute bean : " + response.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());

                //* 400 Bad Request - API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시
                //* 401 Unauthorized - 사용자 인증에 실패하였을 시
                //* 500 Internal Server Error - API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시
                if (response.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (response.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (response.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }

            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                JSONArray array = (JSONArray) bean.get("entity");
                // Adds a tab and a page together, so tab positions match page indices. Example:
                // with three maps, the break stops the loop after indices 0 and 1 and the third
                // map is dropped.
                for (int i = 0; i < array.length(); i++) {
                    if (i >= 2) break;
                    JSONObject json = JSONUtil.getJSONObject(array, i);
                    String title = JSONUtil.getString(json, "name", "");
                    mTab.addTab(json, title);
                    mAdapter.addItem(new FrgBoothImage(json));
                }
                // The highlight goes back to the first tab, the list page.
                mTab.setTabOn(0);
                // More than one page means at least one map was added; with an empty array the bar
                // stays hidden.
                if (mAdapter.getCount() > 1) mTab.setVisibility(View.VISIBLE);
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }
}
