package com.calledor.dongast.common;

import android.view.View;

import org.json.JSONObject;

public class InterfaceSet
{
	// 탭 등 json 을 가진 항목의 클릭
	public interface OnClickJsonListener
	{
		void onClick(View v, int pos, JSONObject json);
	}

	// 현재 언어 등으로 화면을 다시 그린다.
	public interface IRefresh
	{
		void refresh();
	}
}
