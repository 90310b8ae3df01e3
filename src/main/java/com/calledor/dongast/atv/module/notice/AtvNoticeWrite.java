/*
 * Reuses the talk write screen for notices, adding a title field and its own save request.
 * getBundle sets the host, two photo slots, the module id, and the document JSON and its id from
 * the intent. isEdit chooses the screen title, the prefilled title and PUT on the document's path
 * over POST. createSaveClient checks the title and builds a client carrying module_id, title and
 * contents.
 */
package com.calledor.dongast.atv.module.notice;

import android.view.View;
import android.widget.EditText;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.talk.AtvTalkWrite;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;

/** 공지사항 작성 / 수정 (제목, 내용, 사진 2장): 사진 칸과 저장은 AtvTalkWrite 를 따른다 */
public class AtvNoticeWrite extends AtvTalkWrite {

	private EditText mEdtTitle = null;

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mHost = "https://board.example";
		mPhotoPath = new String[2];
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonDoc = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		mDocumentID = JSONUtil.getString(mJsonDoc, "id", "", false);
		// Always returns true. Without a document JSON the id falls back to an empty string, and
		// the screen writes a new notice.
		return true;
	}

	@Override
	protected void findView() {
		super.findView();
		mEdtTitle = (EditText) findViewById(R.id.edtWriteTitle);
	}

	@Override
	protected void init() {
		super.init();
		mTxtTopTitle.setText(LangUtil.getStringFromRes(this, isEdit() ? R.string.noticewrite_title_edit : R.string.noticewrite_title_new));
		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(this, R.string.complte));

		mEdtTitle.setVisibility(View.VISIBLE);
		mEdtTitle.setHint(LangUtil.getStringFromRes(this, R.string.noticewrite_hint_title));
		if(isEdit()) {
			mEdtTitle.setText(JSONUtil.getString(mJsonDoc, "title", ""));
		}
	}

	@Override
	protected GPClient createSaveClient() {
		String title = mEdtTitle.getText().toString();
		// A title made only of spaces counts as empty. In that case the toast is shown and null is
		// returned instead of a client.
		if(title.trim().length() < 1) {
			Alert.toastShort(this, LangUtil.getStringFromRes(this, R.string.noticewrite_title_empty));
			return null;
		}

		GPClient client = new GPClient(this);
		if(isEdit()) {
			client.setUri(mHost + "/api/v1/notice/" + mDocumentID);
			client.addParameter("_method", "PUT");
		} else {
			client.setUri(mHost + "/api/v1/notice");
			client.addParameter("_method", "POST");
		}
		client.addParameter("module_id", mModuleID);
		client.addParameter("title", title);
		// Contents go as typed, because only the title is checked.
		client.addParameter("contents", mEdtContents.getText().toString());
		return client;
	}
}
