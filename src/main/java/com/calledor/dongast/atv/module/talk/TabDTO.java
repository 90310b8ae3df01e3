/*
 * Pairs one tab's JSON with a checked flag; they start as null and false and change only through
 * the setters.
 */
package com.calledor.dongast.atv.module.talk;

import org.json.JSONObject;

// 게시판 탭 한 개
public class TabDTO
{
	private JSONObject json = null;
	private boolean checked = false;

	public TabDTO() {}

	public JSONObject getJson()
	{
		return json;
	}

	public void setJson(JSONObject json)
	{
		this.json = json;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
