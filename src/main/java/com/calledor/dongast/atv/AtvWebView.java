/*
 * Opens the document from the "link_url" extra through the server's viewer page inside a WebView,
 * with JavaScript and zoom on and caching off. Links followed from that page load in the same
 * WebView. The header back button closes the screen.
 */
package com.calledor.dongast.atv;

import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.dongast.R;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;

/**
 * 문서(hwp, doc, *x, ppt, pdf) 보기
 * "link_url" 의 문서를 서버의 뷰어 페이지로 WebView 안에서 연다.
 */
public class AtvWebView extends AtvBase {

	private WebView wvMain = null;
	private String link_url = "";

	@Override
	protected boolean getBundle() {
		link_url = getIntent().getStringExtra("link_url");
		LogUtil.d("AtvWebView link_url : " + link_url);

		// False when the extra is null or empty.
		return !FormatUtil.isNullorEmpty(link_url);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_webview);
	}

	@Override
	protected void findView() {
		wvMain = (WebView) findViewById(R.id.wvMain);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		WebSettings ws = wvMain.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);                //줌 설정 여부
		ws.setBuiltInZoomControls(true);        //줌 확대/축소 버튼 여부
		ws.setLoadsImagesAutomatically(true);
		ws.setUseWideViewPort(true);            //"viewport"태그가 없는 경우
		// LOAD_NO_CACHE fetches every page from the network.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 페이지 이동도 이 WebView 안에서
		wvMain.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps navigation in this WebView instead of handing
				// the link to another app.
				view.loadUrl(url);
				return true;
			}
		});

		// Uri.encode escapes characters such as /, ? and & in link_url so the whole document
		// address stays a single query value.
		wvMain.loadUrl("https://app-server.example/pdfViewer?file=" + Uri.encode(link_url));
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
