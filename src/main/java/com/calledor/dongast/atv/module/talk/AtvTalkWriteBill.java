package com.calledor.dongast.atv.module.talk;

import com.calledor.dongast.R;
import com.calledor.dongast.util.LangUtil;

/** bill_posting 게시판 새 글 (수정은 AtvTalkWrite 가 맡는다) */
public class AtvTalkWriteBill extends AtvTalkWrite {

	@Override
	protected boolean getBundle() {
		boolean valid = super.getBundle();
		// 새 글만 쓴다
		mJsonDoc = null;
		mDocumentID = "";
		mComponentType = "bill_posting";
		return valid;
	}

	@Override
	protected void init() {
		super.init();
		mTxtTopTitle.setText(LangUtil.getStringFromRes(this, R.string.talkwritebill_title));
	}
}
