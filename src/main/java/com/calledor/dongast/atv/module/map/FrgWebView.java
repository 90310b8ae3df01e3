/*
 * Shows a single web page in a fragment: the URL comes from the constructor, is kept in the
 * arguments Bundle, and is read back in onCreateView, which configures the WebView and calls
 * setData to load it.
 */
package com.calledor.dongast.atv.module.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.dongast.R;

public class FrgWebView extends Fragment {


    private View mBase = null;

    private WebView wvMain = null;

    String link_url = "";

    /** For the system, which makes the fragment again from its arguments. */
    public FrgWebView() {
    }

    /**
     * Stores the URL under link_url so a fragment rebuilt through the empty constructor still
     * loads the same page.
     */
    public FrgWebView(String _url) {
        this.link_url = _url;
        Bundle args = new Bundle();
        args.putString("link_url", _url);
        setArguments(args);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FrgWebView", "onCreateView");
        // When arguments exist they replace the field, and a missing key yields null.
        if (getArguments() != null) link_url = getArguments().getString("link_url");

        mBase = inflater.inflate(R.layout.atv_webview_slide, null);

        wvMain = (WebView)mBase.findViewById(R.id.wvMain);

        WebSettings webSettings = wvMain.getSettings();
        webSettings.setJavaScriptEnabled(true); // 자바스크립트 사용여부
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // window.open 허용 여부
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSupportMultipleWindows(true); // 여러개의 윈도우 허용여부
        webSettings.setSupportZoom(true); // 확대/축소 가능
        webSettings.setBuiltInZoomControls(true); // 줌 컨트롤러 가능
        webSettings.setLoadsImagesAutomatically(true);//이미지 자동 로드
        webSettings.setUseWideViewPort(true); // 화면 사이즈 맞추기 허용 여부
        // Every load goes to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 웹뷰 캐쉬 사용x

        setData();

        return mBase;
    }

    /**
     * Needs wvMain from onCreateView, so it must not run before the view exists.
     */
    public void setData() {
        wvMain.setWebViewClient(new WebViewClient() { //html 로드시 안드로이드 - 새창뜨는거 막기.

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebview, String url) {
                // Each link followed in the page loads in this same WebView; returning true stops
                // the system from handing the URL to another app.
                mWebview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }


        });
        wvMain.loadUrl(link_url);


    }
}
