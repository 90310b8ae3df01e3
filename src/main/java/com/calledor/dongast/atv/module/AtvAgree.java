/*
 * Shows one text passage under a title, with both strings taken from the launching intent's
 * extras. The back arrow in the top bar closes the screen.
 */
package com.calledor.dongast.atv.module;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;

public class AtvAgree extends AtvBase {

	private TextView tvmain = null;
	private String data = "";
	private String title = "";

	@Override
	protected boolean getBundle() {
		// A missing extra leaves the field null instead of the empty default. TextView shows null
		// text as empty, so the screen stays blank rather than failing.
		data = getIntent().getStringExtra("EXTRAS_DATA");
		title = getIntent().getStringExtra("EXTRAS_TITLE");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_agree);
	}

	@Override
	protected void findView() {
		tvmain = (TextView) findViewById(R.id.tvmain);

	}
	
	@Override
	protected void init() {

		// The title text and back button belong to the top bar inherited from the base class. Here
		// they are made visible and filled in.
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		int back_button_bg_yn = 0;
		if (back_button_bg_yn == 0) {
			// Clearing the background leaves only the arrow image visible on the button.
			mBtnTopLeftImg.setBackground(null);
		}

		mTxtTopTitle.setText(title);
		
		tvmain.setText(data);

	}

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					finish();
			}
		});

	}
}
