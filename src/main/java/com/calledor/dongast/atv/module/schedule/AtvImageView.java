/*
 * Shows the file names passed in by the launching intent as swipeable pages, one FrgSketchMap
 * fragment per entry, under the title "전체 일정" (full schedule). getBundle reads the "pdflist"
 * string list, and setView creates the image loader and its options. findView binds the views and
 * hides the slide tab, and init clears both image caches before filling the pager adapter, so it
 * depends on the earlier steps. The tab strip and the pager stay in step through two listeners: a
 * tab click moves the pager, and a page change highlights the matching tab.
 */
package com.calledor.dongast.atv.module.schedule;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentPagerAdapter;
import com.calledor.dongast.atv.AtvFragmentBase;
import com.calledor.dongast.atv.module.map.FrgSketchMap;
import com.calledor.dongast.common.InterfaceSet;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.SlideTabView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvImageView extends AtvFragmentBase {

    private View mBaseData = null;
    private View mBaseNodata = null;

    private SlideTabView mTab = null;
    private ViewPager mPager = null;

    private MyFragmentPagerAdapter mAdapter = null;

    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonModule = null;

    /**
     * Replaced by the intent's "pdflist" extra in getBundle; init builds one page per element of
     * whatever list is stored here.
     */
    ArrayList<String> filelist = new ArrayList<>();

    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected boolean getBundle() {
        mModuleID = getIntent().getIntExtra("mModuleID", 0);
        LogUtil.d("mModuleID1234: " + mModuleID);
        filelist = getIntent().getStringArrayListExtra("pdflist");
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_tab_slide);

        imageLoader = ImageLoader.getInstance();
        // Turns on disc and memory caching and exact scaling, and decodes to RGB_565 at 2 bytes
        // per pixel instead of ARGB_8888's 4, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    protected void findView() {
        mBaseData = findViewById(R.id.baseData);
        mBaseNodata = findViewById(R.id.baseNodata);
        mTab = (SlideTabView)findViewById(R.id.slideTab);
        mPager = (ViewPager)findViewById(R.id.pager);
        // The tab strip is hidden, so pages are changed by swiping; the listeners still keep its
        // selection matched to the current page.
        mTab.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
        Log.i("AtvSketchMap", "init()");

        // Both caches are emptied each time init runs, so images are loaded again instead of
        // coming from cache; this needs imageLoader from setView.
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();


        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText("전체 일정");
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        boolean back_button_bg_yn = false;
        if (back_button_bg_yn == false) {
            mBtnTopLeftImg.setBackground(null);
        }

        // A fresh adapter is filled in list order, so with three file names pages 0, 1 and 2 show
        // the first, second and third entry.
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.clear();
        mTab.clearTab();

        for (int i=0; i<filelist.size(); i++) {
            mAdapter.addItem(new FrgSketchMap(filelist.get(i)));
        }

        // Tab 0 is highlighted before the adapter is attached, matching the pager's starting page
        // 0.
        mTab.setTabOn(0);
        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int pos, JSONObject json) {
                // The same position drives both views; a move to a different page also fires
                // onPageSelected, which sets the same tab again.
                mTab.setTabOn(pos);
                mPager.setCurrentItem(pos);
            }
        });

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
     * Shows either the data panel or the no-data panel, never both; when isNo is true it also
     * fills the no-data text from a string resource.
     */
    private void setNodata(boolean isNo) {
        if (isNo) {
            ((TextView)findViewById(R.id.txtNoData)).setText(
                    LangUtil.getStringFromRes(getContext(), R.string.nodata_map1));
            mBaseData.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mBaseData.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }
}
