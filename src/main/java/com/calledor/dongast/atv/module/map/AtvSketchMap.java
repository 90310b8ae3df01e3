/*
 * Shows a module's maps as swipeable pages, one page per map, with a slide tab strip above them.
 * getBundle reads the event id, module id and module JSON from the intent, and init sets the
 * title, attaches an empty pager adapter and then requests the map list. The response handler adds
 * one tab and one page for each entry, in the same loop step, so tab i and page i always come from
 * the same map. The tab and pager listeners keep the two in step by index. A failed request or an
 * empty list replaces the content with the no-data view.
 */
package com.calledor.dongast.atv.module.map;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentPagerAdapter;
import com.calledor.dongast.atv.AtvFragmentBase;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.SlideTabView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** 메인 메뉴 : 지도 (지도마다 탭 하나) */
public class AtvSketchMap extends AtvFragmentBase {

    private View mBaseData = null;
    private View mBaseNodata = null;
    private SlideTabView mTab = null;
    private ViewPager mPager = null;

    private MyFragmentPagerAdapter mAdapter = null;

    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonModule = null;

    @Override
    protected boolean getBundle() {
        // Missing extras read as 0, so an intent without a module id fails the check at the end of
        // this method.
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        // The module JSON only supplies the title set in init; the maps themselves come from the
        // request.
        mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        LogUtil.d("mEventID : " + mEventID + ", mModuleID : " + mModuleID);
        // Only module ids of 1 or more return true.
        return mModuleID >= 1;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_tab_slide);
    }

    @Override
    protected void findView() {
        mBaseData = findViewById(R.id.baseData);
        mBaseNodata = findViewById(R.id.baseNodata);
        mTab = (SlideTabView) findViewById(R.id.slideTab);
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        // Keeps up to 10 pages on each side of the current one instead of the default 1, so nearby
        // map and web pages are not torn down while the user swipes or jumps between tabs.
        mPager.setOffscreenPageLimit(10);
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The tab strip and the adapter both start empty, so the handler's first add lands at
        // index 0 in each and the positions line up. The tab stays hidden until the handler knows
        // how many maps there are.
        mTab.clearTab();
        mAdapter.clear();
        mPager.setAdapter(mAdapter);
        mTab.setVisibility(View.GONE);

        // The request is sent only after the adapter is attached, because the response handler
        // adds pages straight into mAdapter.
        callApi_getMapInfo();
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tab clicks and page swipes both end in setTabOn with the same position, which depends on
        // tabs and pages being added in matching order.
        mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int pos, JSONObject json) {
                mTab.setTabOn(pos);
                mPager.setCurrentItem(pos);
            }
        });

        // Only page selection matters here: a swipe highlights the tab at the same index.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                mTab.setTabOn(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * true fills the no-data text from resources and shows that layout instead of the pager; false
     * shows the pager layout again.
     */
    private void setNodata(boolean isNo) {
        if (isNo) {
            ((TextView) findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_map1));
            mBaseData.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mBaseData.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

    /**
     * API 'map' 요청
     */
    private void callApi_getMapInfo() {
        // Builds a GET request for the maps of mModuleID. Both handlers are attached before
        // GExecutor receives the client at the end.
        final GPClient client = new GPClient(this, 200);
        client.setUri("https://app-server.example/api/v1/map");
        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID);
        client.addProgress();

        client.setDecoder(new GJSONDecoder(2));
        // On failure, 401 and any unlisted status show a toast, while 400 and 500 are only logged.
        // Every branch then switches to the no-data view.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean response) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());
                if (response.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (response.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (response.getHttpStatus() == 500) {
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
                // The entity is cast straight to a JSONArray, and each element becomes one tab
                // labelled by its name field and one page.
                JSONArray array = (JSONArray) bean.get("entity");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = JSONUtil.getJSONObject(array, i);
                    mTab.addTab(json, JSONUtil.getString(json, "name", ""));

                    // 이미지가 없고 링크만 있는 지도는 웹페이지로 보여준다
                    String photo = JSONUtil.getString(json, "photo_1", "", false);
                    String href = JSONUtil.getString(json, "href", "", false);
                    if (FormatUtil.isNullorEmpty(photo) && !FormatUtil.isNullorEmpty(href)) {
                        if (!href.startsWith("http://") && !href.startsWith("https://")) href = "http://" + href;
                        mAdapter.addItem(new FrgWebView(href));
                    } else {
                        mAdapter.addItem(new FrgSketchMap(json));
                    }
                }
                // 지도가 하나면 탭은 숨김
                mTab.setVisibility(array.length() > 1 ? View.VISIBLE : View.GONE);
                // Tab 0 is selected even when the strip is hidden for a single map. For an empty
                // list, the next line hides the whole data layout anyway.
                mTab.setTabOn(0);
                // Zero entries switch to the no-data view, and any other count shows the pager.
                setNodata(array.length() == 0);
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }
}
