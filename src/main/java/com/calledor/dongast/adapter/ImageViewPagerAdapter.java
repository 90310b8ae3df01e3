/*
 * Backs a ViewPager with ready-made GImageViews kept in parallel lists of views, URLs and optional
 * JSON objects. Callers fill it through add and empty it with clear, and each call refreshes the
 * pager. When the pager instantiates a page whose view tag differs from its stored URL, any
 * registered listener is asked to reload that view. In infinity mode, positions are folded with
 * modulo 3 before lookup.
 */
package com.calledor.dongast.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImageViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViewList = new ArrayList<View>();
	private ArrayList<String> mImageUrlList = new ArrayList<String>();
	/**
	 * Grows only when add gets non-null JSON, so its indices match the view list only if every add
	 * either passes JSON or passes none.
	 */
	private ArrayList<JSONObject> mImageJsonList = new ArrayList<JSONObject>();
	private IReLoadListener mListener = null;
	private IReLoadJsonListener mJsonListener = null;
	private boolean mIsInfinity = false;
	
	public interface IReLoadListener {
		public void onReLoad(GImageView img, String url);
	}
	
	public interface IReLoadJsonListener {
		public void onReLoad(GImageView img, JSONObject obj);
	}
	
	public ImageViewPagerAdapter() {
		
	}

	public ImageViewPagerAdapter(boolean isInfinity) {
		
		mIsInfinity = isInfinity;
	}
	
	public void add(GImageView v, String url) {
		
		add(v, url, null);
		notifyDataSetChanged();
	}
	
	public void add(GImageView v, String url, JSONObject json) {
		
		mViewList.add(v);
		mImageUrlList.add(url);
		if(json != null) {
			mImageJsonList.add(json);
		}
		notifyDataSetChanged();
	}
	
	private int getPosition(int position) {
		
		if(mIsInfinity) {
			// Folds any position into 0 to 2 whatever the count; for example, position 7 gives
			// index 1.
			return position % 3;
		} else {
			return position;
		}
	}
	
	public View getItem(int position) {
		
		// Returns null when the list is empty or the folded index falls past the last view.
		return getCount() > 0 && getPosition(position) < getCount() ? mViewList.get(getPosition(position)) : null;
	}
	
	public String getItemUrl(int position) {
		
		return getCount() > 0 && getPosition(position) < getCount() ? mImageUrlList.get(getPosition(position)) : null;
	}
	
	public JSONObject getItemJson(int position) {
		
		// Checked only against the JSON list's own size, which can be shorter than the view list.
		return getPosition(position) < mImageJsonList.size() ? mImageJsonList.get(getPosition(position)) : null;
	}
	
	public void clear() {
		
		mViewList.clear();
		mImageUrlList.clear();
		mImageJsonList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(View pager, final int position) {
		LogUtil.d("instantiateItem     =     " + position);
		View v = getItem(position);
		// The view's tag holds the URL it currently shows; reload when it differs
		if(!mImageUrlList.get(position).equals((String) v.getTag())) {
			if(mListener != null)
				mListener.onReLoad((GImageView) v, getItemUrl(position));
			if(mJsonListener != null)
				mJsonListener.onReLoad((GImageView) v, getItemJson(position));
		}
		((ViewPager) pager).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		LogUtil.i("destroyItem     =     " + position);
		((ViewPager) pager).removeView((View) view);
		
	}
	
	public void setOnReLoadListener(IReLoadListener listener) {
		mListener = listener;
	}
	
	public void setOnReLoadJsonListener(IReLoadJsonListener listener) {
		mJsonListener = listener;
	}

}
