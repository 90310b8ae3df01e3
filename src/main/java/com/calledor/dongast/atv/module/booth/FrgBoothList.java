/*
 * Lists booths for AtvBooth using two arrays. mBoothArray is the full list set through
 * setBoothList; mDataArray is the sorted and possibly filtered copy that drawList shows.
 * addSortList rebuilds mDataArray. drawList and setNodata return early while mList is null, and
 * onCreateView then draws whatever is stored. The category button sends the full list to
 * AtvBoothCategory. The returned name filters booths by their "summary", and "view all" restores
 * the full list; both go through addSortList with the current sort index.
 */
package com.calledor.dongast.atv.module.booth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/** 부스 : 참가업체 목록 (AtvBooth 의 첫 페이지) */
/// AtvBooth 가 네트워크 응답에서 부르는 메소드는 화면이 만들어지기 전에 올 수 있다.
/// 데이터는 필드에 두고 onCreateView 에서 그린다.
public class FrgBoothList extends Fragment {

    /**
     * Request code that matches the category screen's result in onActivityResult.
     */
    private static final int REQ_CATEGORY = 3001;

    ///
    /// UI
    ///
    private View mBase = null;
    private GListView mList = null;
    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;
    private TextView mTxtCategory = null;
    private TextView mTxtAll = null;

    ///
    /// Data
    ///
    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONArray mBoothArray = new JSONArray();   // 전체 부스
    private JSONArray mDataArray = new JSONArray();    // 보이는 목록 (카테고리, 정렬 적용)
    private int mSortIdx = 0;                          // 0: name, 1: name_en
    /**
     * Empty means no category filter. drawList uses it to choose the button text and whether the
     * "view all" button shows.
     */
    private String mCategory = "";

    public FrgBoothList() {
    }

    /**
     * Only this constructor sets the ids, and in this class they appear only in the onCreateView
     * log.
     */
    public FrgBoothList(int eventId, int moduleId) {
        this.mEventID = eventId;
        this.mModuleID = moduleId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("FrgBoothList onCreateView mEventID : " + mEventID + ", mModuleID : " + mModuleID);
        mBase = inflater.inflate(R.layout.frg_booth_list, null);
        mList = (GListView) mBase.findViewById(R.id.boothList);
        mBaseNodata = (LinearLayout) mBase.findViewById(R.id.boothNodata);
        mTxtNoData = (TextView) mBase.findViewById(R.id.boothTxtNoData);
        mTxtCategory = (TextView) mBase.findViewById(R.id.boothCategory);
        mTxtAll = (TextView) mBase.findViewById(R.id.boothAll);

        init();
        configureListener();
        // Draws any data that arrived before the view existed.
        drawList();
        return mBase;
    }

    private void init() {
        mTxtNoData.setText(LangUtil.getStringFromRes(getActivity(), R.string.boothlist_nodata));
        mTxtAll.setText(LangUtil.getStringFromRes(getActivity(), R.string.view_all));
        // Row views are reused, so each call sets every text, visibility, image and listener again
        // for the booth at that position.
        mList.setViewMaker(R.layout.row_booth, new GListView.IMakeView() {
            @Override
            public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
                final JSONObject json = adapter.getItem(position);
                View baseRow = convertView.findViewById(R.id.rowBoothBase);
                GImageView img = (GImageView) convertView.findViewById(R.id.rowBoothImg);
                TextView txtName = (TextView) convertView.findViewById(R.id.rowBoothName);
                TextView txtSummary = (TextView) convertView.findViewById(R.id.rowBoothSummary);
                TextView txtDesc = (TextView) convertView.findViewById(R.id.rowBoothDesc);
                TextView txtNo = (TextView) convertView.findViewById(R.id.rowBoothNo);

                String name = JSONUtil.getString(json, "name", "");
                String name_en = JSONUtil.getString(json, "name_en", "");
                // With sort index 1 the English name shows when present, otherwise name; name "A"
                // with empty name_en shows "A".
                txtName.setText((mSortIdx == 1 && !FormatUtil.isNullorEmpty(name_en)) ? name_en : name);
                txtSummary.setText(JSONUtil.getString(json, "summary", ""));
                String desc = JSONUtil.getString(json, "desc", "");
                txtDesc.setText(desc);
                txtDesc.setVisibility(FormatUtil.isNullorEmpty(desc) ? View.GONE : View.VISIBLE);
                String boothNo = JSONUtil.getString(json, "booth_no", "");
                // An empty booth number leaves the text empty instead of filling the boothlist_no
                // format.
                txtNo.setText(FormatUtil.isNullorEmpty(boothNo) ? "" : String.format(LangUtil.getStringFromRes(getActivity(), R.string.boothlist_no), boothNo));

                final String photo = JSONUtil.getString(json, "photo_1", "", false);
                setImageView(img, photo);
                // Setting null when there is no photo clears a listener left over from the row's
                // previous booth.
                img.setOnClickListener(FormatUtil.isNullorEmpty(photo) ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> urlList = new ArrayList<String>();
                        urlList.add(photo);
                        Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
                        intent.putExtra("EXTRAS_DATA", urlList);
                        startActivity(intent);
                    }
                });

                // 홈페이지가 있는 부스는 눌러서 연다
                baseRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String href = JSONUtil.getString(json, "href", "", false);
                        if (FormatUtil.isNullorEmpty(href)) return;
                        if (!href.startsWith("http://") && !href.startsWith("https://")) href = "http://" + href;
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                        } catch (Exception e) {
                            Log.e("ACTION_VIEW 에러", e.toString());
                        }
                    }
                });
                return convertView;
            }
        });
    }

    private void configureListener() {
        // 카테고리 선택
        mTxtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AtvBoothCategory.class);
                // The category screen receives the full booth list as a JSON string, not the
                // filtered one.
                intent.putExtra("EXTRAS_JSON_STRING", mBoothArray.toString());
                startActivityForResult(intent, REQ_CATEGORY);
            }
        });
        // 카테고리 해제
        mTxtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mCategory before addSortList makes drawList show the plain title and
                // hide this button.
                mCategory = "";
                addSortList(mSortIdx, mBoothArray, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data applies a filter; a cancel leaves the list as it is.
        if (requestCode == REQ_CATEGORY && resultCode == Activity.RESULT_OK && data != null) {
            mCategory = data.getStringExtra("category_name");
            // A missing extra becomes "", which then matches booths whose summary is empty.
            if (mCategory == null) mCategory = "";
            JSONArray filtered = new JSONArray();
            for (int i = 0; i < mBoothArray.length(); i++) {
                JSONObject json = JSONUtil.getJSONObject(mBoothArray, i);
                // Matching is an exact, case-sensitive comparison with "summary", run over the
                // full list, so a new choice replaces the previous filter rather than narrowing
                // it.
                if (mCategory.equals(JSONUtil.getString(json, "summary", ""))) filtered.put(json);
            }
            addSortList(mSortIdx, filtered, false);
        }
    }

    private void setImageView(final GImageView v, String url) {
        // The callback, tag and placeholder icon are reset first, so a row without a photo shows
        // the icon.
        v.setCallback(null);
        v.setTag(null);
        v.setImageResource(R.drawable.ic_launcher);
        if (FormatUtil.isNullorEmpty(url)) return;
        v.setCallback(new GImageView.Callback() {
            @Override
            public void callback(int flag, Object tag, Bitmap bmp) {
                // The callback detaches itself after its first result; a null bitmap leaves the
                // placeholder in place.
                v.setCallback(null);
                if (bmp != null) {
                    v.setImageBitmap(bmp);
                    v.setTag(tag);
                }
            }
        });
        // The relative path is joined to the app server host, and the file name taken from the
        // path is passed alongside it.
        v.setImageURLCache("https://app-server.example" + url, FileUtil.getFileName(url));
    }

    /** 목록이나 상태가 바뀌면 화면이 있을 때만 다시 그린다. */
    private void drawList() {
        // Before onCreateView finds the views this does nothing; the data stays in mDataArray for
        // the call from onCreateView.
        if (mList == null) return;
        mList.removeAll();
        mList.addItems(mDataArray);
        if (FormatUtil.isNullorEmpty(mCategory)) {
            mTxtCategory.setText(LangUtil.getStringFromRes(getActivity(), R.string.boothlist_category));
            mTxtAll.setVisibility(View.GONE);
        } else {
            mTxtCategory.setText(LangUtil.getStringFromRes(getActivity(), R.string.boothlist_category) + " : " + mCategory);
            mTxtAll.setVisibility(View.VISIBLE);
        }
        setNodata();
    }

    ///
    /// AtvBooth 가 부르는 메소드
    ///

    /** 서버에서 받은 전체 부스 목록 */
    public void setBoothList(JSONArray list) {
        // A null list becomes an empty array, so length checks and the category screen get zero
        // booths.
        mBoothArray = (list == null) ? new JSONArray() : list;
    }

    /**
     * list 를 정렬해서 보여준다. sortIdx 0: 이름(name), 1: 영문 이름(name_en).
     * firstLoad 이면 새로 받은 전체 목록이므로 카테고리 선택을 푼다.
     */
    public void addSortList(int sortIdx, JSONArray list, boolean firstLoad) {
        // Stored for the row binder and for re-sorting after category changes.
        mSortIdx = sortIdx;
        if (firstLoad) mCategory = "";

        ArrayList<JSONObject> sortList = new ArrayList<JSONObject>();
        // A null list gives an empty result.
        for (int i = 0; list != null && i < list.length(); i++) {
            sortList.add(JSONUtil.getJSONObject(list, i));
        }
        // The comparison ignores case, and a missing key counts as "". So keys "banana", "Apple"
        // and "" sort as "", "Apple", "banana". Collections.sort is stable, so equal keys keep
        // their incoming order.
        final String key = (sortIdx == 1) ? "name_en" : "name";
        Collections.sort(sortList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                return JSONUtil.getString(lhs, key, "").compareToIgnoreCase(JSONUtil.getString(rhs, key, ""));
            }
        });
        // A new array replaces mDataArray, so an array returned earlier by getDataArray is not
        // changed by this sort.
        mDataArray = new JSONArray(sortList);
        drawList();
    }

    public void setNodata() {
        if (mList == null) return;
        // An empty visible list shows the no-data panel in place of the list.
        if (mDataArray.length() == 0) {
            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    public JSONArray getDataArray() {
        return mDataArray;
    }
}
