/*
 * Turns a list of TabDTOs into rows that show each tab's name, read from the tab's JSON. The
 * checked tab is highlighted with a pressed background and white text. Rows are recycled through
 * convertView, and the list is stored as passed, not copied.
 */
package com.calledor.dongast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.talk.TabDTO;
import com.calledor.dongast.util.JSONUtil;

import java.util.ArrayList;

public class TabListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<TabDTO> moduleItems;

	public TabListAdapter(Context context, ArrayList<TabDTO> moduleItems) {
		this.context = context;
		this.moduleItems = moduleItems;
	}

	@Override
	public int getCount() {
		// One row per TabDTO in the stored list.
		return moduleItems.size();
	}

	@Override
	public TabDTO getItem(int position) {
		return moduleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_talk_tab, null);
		}

		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

		TabDTO item = moduleItems.get(position);
		// A tab whose JSON lacks "name" shows an empty label, not a recycled row's old text,
		// because setText runs on every call.
		String name = JSONUtil.getString(item.getJson(), "name", "");
		tvName.setText(name);

		// Both branches set both the background and the text color, so a recycled row never keeps
		// the previous row's highlight.
		boolean isChecked = item.isChecked();
		if (isChecked) {
			convertView.setBackgroundResource(R.drawable.btn_list_del_over);
			tvName.setTextColor(Color.WHITE);
		} else {
			convertView.setBackgroundResource(R.drawable.btn_list_del);
			tvName.setTextColor(Color.BLACK);
		}

		return convertView;
	}
}
