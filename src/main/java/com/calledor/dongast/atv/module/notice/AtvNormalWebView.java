/*
 * Shows one notice link, chosen by how the URL passed in the intent ends. getBundle stores the
 * "link_url" extra and findView configures the WebView. init then calls setData, which uses both
 * of these. Document links open in the embedded WebView through a remote viewer page, jpg/png
 * links open in AtvShowPhoto, and any other link is handed to an external ACTION_VIEW activity.
 */
package com.calledor.dongast.atv.module.notice;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvNormalWebView extends AtvBase {

    private JSONObject mJsonBoard = null;

    private WebView wvMain = null;

    private String mDocumentID = "";
    private int mType = 0;

    private int mModuleID = 0;
    /**
     * Target URL read from the "link_url" intent extra; setData chooses its branch from the suffix
     * of this value.
     */
    String link_url="";

    @Override
    protected boolean getBundle() {
        link_url = getIntent().getStringExtra("link_url");
        LogUtil.d("replace: "+link_url);
        Log.i("link_url",link_url);
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_webview);
    }

    @Override
    protected void findView() {

        wvMain = findViewById(R.id.wvMain);
        WebSettings ws = wvMain.getSettings();
        // Scripts, popup windows and multiple windows are enabled so the hosted viewer page can
        // run its own script.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        ws.setSupportMultipleWindows(true);
        ws.setSupportZoom(true);                        //줌 설정 여부
        ws.setBuiltInZoomControls(true);   //줌 확대/축소 버튼 여부

        ws.setLoadsImagesAutomatically(true);   //웹뷰 이미지 로딩 여부
        ws.setUseWideViewPort(true);   //웹뷰 wide viewport 설정 여부 "viewport"태그가 없는 경우

        // Cache is bypassed, so a reopened document is fetched again rather than served from a
        // stored copy.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        // Relies on findView having set wvMain, since setData loads into it.
        setData();
    }

    public void setData(){

        // An empty link does nothing: the screen stays with a blank WebView.
        if(!"".equals(link_url)) {

            // Suffix matching is plain text, so "a.docx", "b.xlsx" and "c.pptx" all reach this
            // branch through the "x" check.
            if(link_url.endsWith("pdf") || link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")){
                wvMain.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links followed inside the viewer keep loading in this WebView and are
                        // not passed to an outside browser.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }
                });
                // The document URL is percent-encoded by Uri.encode so its own '?', '&' and '/'
                // stay inside the file parameter.
                wvMain.loadUrl("https://app-server.example/pdfViewer?file="+Uri.encode(link_url));
            }else if(link_url.endsWith("jpg") || link_url.endsWith("png")){
                ArrayList<String> alImages = new ArrayList<>();
                if(!FormatUtil.isNullorEmpty(link_url)) alImages.add(link_url);

                if(alImages.size()>0) {
                    Intent i = new Intent(this, AtvShowPhoto.class);
                    // AtvShowPhoto receives a one-item list under "EXTRAS_DATA".
                    i.putExtra("EXTRAS_DATA", alImages);
                    this.startActivity(i);
                }
            }else{
                try {
                    // Any other scheme or suffix goes to whatever app handles ACTION_VIEW; if none
                    // does, the exception is only logged and the screen stays open.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("ACTION_VIEW 에러", e.toString());
                }
            }
        }
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtvNormalWebView.this.finish();
            }
        });
    }


}
