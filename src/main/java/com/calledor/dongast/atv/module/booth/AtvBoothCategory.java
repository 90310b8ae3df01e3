/*
 * Lets the user pick a booth category from booths passed in as a JSON array string. getBundle
 * rejects a null or empty string. Otherwise init fills the list with each distinct 'summary'
 * value, sorted, and shows a no-data panel when there are none. Tapping a row puts that summary
 * into the result intent as category_name with RESULT_OK and closes the screen.
 */
package com.calledor.dongast.atv.module.booth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 부스 : 카테고리 목록 */
public class AtvBoothCategory extends AtvBase {
    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonEvent = null;
    private JSONObject mJsonBoard = null;

    ///
    /// Data
    ///
    private JSONArray totalJsonArray = null;

    ///
    /// UI
    ///
    private GListView mList = null;
    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;

    String title = "";

    ///
    /// Lifecycle
    ///
    @Override
    protected boolean getBundle() {
        String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        boolean result;
        // A null or empty extra returns false and leaves totalJsonArray null; getData reads that
        // array, so it relies on this check passing.
        if (FormatUtil.isNullorEmpty(jsonStr)) {
            result = false;
        } else {
            this.totalJsonArray = JSONUtil.createArray(jsonStr);
            LogUtil.d("totalJsonArray : " + this.totalJsonArray.toString());
            LogUtil.d("mEventID : " + this.mEventID);
            LogUtil.d("mModuleID : " + this.mModuleID);
            result = true;
        }
        return result;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_category_list);
    }

    @Override
    protected void findView() {
        this.mList = (GListView) findViewById(R.id.list);

        this.mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        this.mTxtNoData = (TextView) findViewById(R.id.txtNoData);
    }

    @Override
    protected void init() {
        this.findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);

        this.mTxtTopTitle.setVisibility(View.VISIBLE);
        this.mBtnTopLeftImg.setVisibility(View.VISIBLE);
        this.mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        this.mTxtTopTitle.setText("카테고리");
        // setData installs the row builder before getData adds the rows.
        setData();
        getData();
    }

    @Override
    protected void configureListener() {
        this.mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setData() {
        this.mList.setViewMaker(R.layout.row_booth_category, new GListView.IMakeView() {
            @Override
            public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
                final JSONObject json = adapter.getItem(position);
                TextView tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
                LinearLayout baseTitle = (LinearLayout) convertView.findViewById(R.id.baseTitle);

                // Each row shows only the category text taken from 'summary'.
                tvCategory.setText(JSONUtil.getString(json, "summary"));

                // Returns the selected category name to the caller
                baseTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String summary = JSONUtil.getString(json, "summary");
                        // The intent only carries the chosen summary back to the caller through
                        // setResult; nothing starts the class it names.
                        Intent intent = new Intent(v.getContext(), FrgBoothList.class);
                        intent.putExtra("category_name", summary);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });

                return convertView;
            }
        });
    }

    public void getData() {
        // summary_arr keeps one entry per booth, duplicates included; an element that cannot be
        // read as a JSONObject is logged and skipped.
        ArrayList<String> summary_arr = new ArrayList<String>();
        ArrayList<JSONObject> categoryList = new ArrayList<JSONObject>();
        for (int i = 0; i < totalJsonArray.length(); i++) {
            try {
                JSONObject js = (JSONObject) totalJsonArray.get(i);
                String summary = JSONUtil.getString(js, "summary");
                summary_arr.add(summary);
            } catch (final JSONException e) {
                Log.i("데이터 에러", e.toString());
            }
        }

        // Distinct categories, sorted by name
        ArrayList<String> uniqueItems = new ArrayList<String>(new HashSet<String>(summary_arr));
        for (int i = 0; i < uniqueItems.size(); i++) {
            try {
                String summary = uniqueItems.get(i);

                JSONObject json_obj = new JSONObject();
                json_obj.put("summary", summary);
                categoryList.add(json_obj);
                // The list is sorted again after every insert, so it is ordered by
                // String.compareTo once the loop ends. That order is case-sensitive and puts 'Zoo'
                // before 'apple'.
                Collections.sort(categoryList, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        return JSONUtil.getString(lhs, "summary", "").compareTo(JSONUtil.getString(rhs, "summary", ""));
                    }
                });
            } catch (final JSONException e) {
                Log.i("데이터 에러", e.toString());
            }
        }
        mList.addItems(categoryList);

        // The list is empty when the input array had no elements or none of them could be read.
        setNodata(mList.getCountAll() == 0);
    }

    private void setNodata(boolean isNo) {
        if (isNo) {
            // The empty-state message comes from the nodata_notice string resource.
            mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }
}
