/*
 * Holds one document's id and JSON; the id has only a setter, while the JSON has both a getter and
 * a setter.
 */
package com.calledor.dongast.atv.module.talk;

import org.json.JSONObject;

// 사진 게시판 문서 한 개
public class DocumentDTO
{
	private int id = 0;
	private JSONObject json = null;

	public DocumentDTO() {}

	public void setId(int id)
	{
		this.id = id;
	}

	public JSONObject getJson()
	{
		return json;
	}

	public void setJson(JSONObject json)
	{
		this.json = json;
	}
}
