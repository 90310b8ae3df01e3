package com.calledor.dongast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 추가한 Fragment 를 차례로 보여주는 페이저 어댑터 (상태 저장형).
 * clear() 후 새 항목을 넣고 notifyDataSetChanged() 하면 모든 페이지를 다시 만든다.
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mList = new ArrayList<Fragment>();

	public MyFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(Fragment fragment) {
		mList.add(fragment);
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
