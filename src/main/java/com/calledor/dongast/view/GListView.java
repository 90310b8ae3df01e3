/*
 * Keeps an in-memory list of JSONObject rows and shows them through an inner adapter that reads
 * that same list, so every add or clear ends in refresh, which makes the adapter redraw.
 * setViewMaker must run before rows can appear: until then there is no adapter and refresh does
 * nothing. Each row view is inflated from the given layout when the list has none to recycle, then
 * filled by the caller's IMakeView.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONObject 목록을 보여주는 ListView. 행은 setViewMaker 의 레이아웃으로 만들고 IMakeView 가 채운다.
 */
public class GListView extends ListView {

	public interface IMakeView {
		public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	private ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	private GListAdapter mAdapter = null;
	private View mNoData = null;

	public GListView(Context context) {
		super(context);
	}

	public GListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewMaker(int layoutResId, IMakeView maker) {
		mAdapter = new GListAdapter(layoutResId, maker);
		setAdapter(mAdapter);
	}

	public void addItems(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for entries that are not objects, so those are skipped: an
			// array holding an object, the number 5 and another object adds two rows.
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				mItems.add(json);
			}
		}
		refresh();
	}

	public void addItems(ArrayList<JSONObject> list) {
		mItems.addAll(list);
		refresh();
	}

	public void addItem(JSONObject json) {
		mItems.add(json);
		refresh();
	}

	public void removeAll() {
		mItems.clear();
		refresh();
	}

	public void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 헤더를 뺀 데이터 개수
	public int getCountAll() {
		return mItems.size();
	}

	public void setNoData(View v) {
		mNoData = v;
	}

	/**
	 * This only toggles the stored view and does nothing before setNoData; the caller decides, for
	 * example from getCountAll, when the empty-state view shows.
	 */
	public void setNoDataVisibility(boolean show) {
		if (mNoData != null) {
			mNoData.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public class GListAdapter extends BaseAdapter {

		private int mLayoutResId = 0;
		private IMakeView mMaker = null;

		public GListAdapter(int layoutResId, IMakeView maker) {
			mLayoutResId = layoutResId;
			mMaker = maker;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so an item's id changes when rows are added before it or
			// the list is cleared.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 메이커는 늘 행 뷰를 받는다: 없으면 여기서 만든다
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
			}
			return mMaker.makeView(this, position, convertView, parent);
		}
	}
}
