/*
 * Serves fragments from a list by position, and addItem and clear notify the pager themselves.
 * FragmentPagerAdapter asks getItem only for positions that have no fragment in the
 * FragmentManager yet.
 */
package com.calledor.dongast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 추가한 Fragment 를 차례로 보여주는 페이저 어댑터. addItem / clear 는 스스로 갱신을 알린다.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mList = new ArrayList<Fragment>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(Fragment fragment) {
		mList.add(fragment);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
