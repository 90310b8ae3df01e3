/*
 * Hosts a configurable in-app web page that also acts as a router for custom link schemes and as a
 * sender of document files. Launch extras are read into fields first, the WebView is configured
 * next, and setData then either loads the link in the WebView or hands image and other links to
 * other screens. While a page runs, shouldOverrideUrlLoading turns special URLs into new screens,
 * result intents, email or share choosers, passing along the same event and module extras this
 * screen received. The send flow runs in order: callApi_getpdf fetches document data and fills
 * file_1, file_title and mail_text; a permission check, or the later permission result, starts
 * ImageDownload; ImageDownload saves the file and opens a share chooser with mail_text attached.
 */
package com.calledor.dongast.atv;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.regist.AtvModuleRegist;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.ProgressDialogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvWebViewCust extends AtvBase {
    private WebView     wvMain      = null;
    private GImageView  image       = null;
    /**
     * Address to open, read from the linkaddr extra; setData picks the display path from its
     * scheme and suffix.
     */
    String link_url                 = null;
    String title                    = "";
    int user_number                 = 0;
    /**
     * Target and title for the top-right button; the button is shown only when both are non-empty.
     */
    String nextlink                = "";
    String nexttitle                = "";


    String endtitle                = "";
    /**
     * When true, back always closes this screen instead of stepping back through WebView history;
     * child screens started from links set it through EXTRAS_TYPE_end.
     */
    boolean endflg                 = false;
    /**
     * Progress dialog shared by page loading and the file download; it is passed back into
     * ProgressDialogUtil.show and dismissed through removeProgress.
     */
    private Dialog mDialog  = null;

    private int     mEventID    = 0;
    private boolean isPart      = false;


    /**
     * Values from here down to is_online are only carried over: they are copied from the launch
     * intent and put unchanged into the intents started for share, new and page links.
     */
    private boolean         code                    = false;
    private boolean         flgfinish               = true;
    private String modulejson                       = null;
    private String eventjson                        = null;

    /**
     * Filled by the callApi_getpdf response and read later by the permission callback and
     * ImageDownload, so they must be set before a download starts.
     */
    private String file_1 = "";
    private String file_title = "";
    private String mail_text = "";

    private String event_notice = "";

    /**
     * Stays -1 when the launching intent has no is_online extra.
     */
    private int is_online = -1;

    @Override
    protected boolean getBundle() {
        link_url = getIntent().getStringExtra("linkaddr");
        title = getIntent().getStringExtra("EXTRAS_TITLE");

        LogUtil.d("link_url_cust: "+link_url);

        nextlink  = getIntent().getStringExtra("nextlink");
        nexttitle  = getIntent().getStringExtra("nexttitle");

        // A missing or empty EXTRAS_TYPE falls back to a fixed label.
        endtitle  = getIntent().getStringExtra("EXTRAS_TYPE");
        if(endtitle!=null&&endtitle.length()>0){

        }else{
            endtitle="이전";
        }
        endflg  = getIntent().getBooleanExtra("EXTRAS_TYPE_end",false);

        mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
        isPart = getIntent().getBooleanExtra("isPart", false);

        code = getIntent().getBooleanExtra("code", false);
        flgfinish = getIntent().getBooleanExtra("flgfinish", true);

        modulejson = getIntent().getStringExtra("EXTRAS_JSON_STRING_regist");
        eventjson = getIntent().getStringExtra("EXTRAS_JSON_STRING");


        LogUtil.e("getIntent modulejson "+modulejson);
        LogUtil.e("getIntent eventjson "+eventjson);
        LogUtil.e("getIntent mEventID "+mEventID);

        // Normalised to an empty string so it can be forwarded without a null check.
        event_notice  = getIntent().getStringExtra("EXTRAS_DATA_notice");
        if(event_notice==null) {
            event_notice = "";
        }

        is_online = getIntent().getIntExtra("is_online", -1);

        return true;

    }

    @Override
    protected void setView() {
        setView(R.layout.atv_webview);
    }

    @Override
    protected void findView() {

        wvMain  = (WebView) findViewById( R.id.wvMain );
        image  = (GImageView) findViewById( R.id.image);


        // JavaScript and multiple windows are enabled because pages signal actions by navigating
        // to custom-scheme URLs handled below; LOAD_NO_CACHE makes every load fetch from the
        // network.
        WebSettings webSettings = wvMain.getSettings();
        webSettings.setJavaScriptEnabled( true );
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        webSettings.setPluginState( WebSettings.PluginState.ON_DEMAND );
        webSettings.setSupportMultipleWindows( true );
        webSettings.setSupportZoom( true );
        webSettings.setBuiltInZoomControls( false );
        webSettings.setLoadsImagesAutomatically( true );
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvMain.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Starts at 35 percent scale; together with the wide viewport and overview mode set after
        // loading, wide pages fit the screen at first.
        wvMain.setInitialScale( 35 );
        wvMain.getSettings().setUseWideViewPort( true );



        wvMain.setWebChromeClient( new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setVisibilityProgress(true);
                if( newProgress >= 100 ) {
                    setVisibilityProgress(false);
                }
            }



        } );

    }

    /**
     * true shows the shared progress dialog with a cancel listener that does nothing; false
     * dismisses it.
     */
    public void setVisibilityProgress( boolean b ) {
        if( b ) {
            addProgress(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel( DialogInterface arg0) {
                }
            });
        } else {
            removeProgress();
        }
    }


    public void addProgress(final DialogInterface.OnCancelListener listener ) {
        mDialog = ProgressDialogUtil.show(getContext(), mDialog);
        if( listener != null ) {
            mDialog.setOnCancelListener(listener);
        }
    }

    public Dialog getProgress() {
        return mDialog;
    }

    public void removeProgress() {
        ProgressDialogUtil.dismiss(mDialog);
    }


    @Override
    protected void init() {
        // The passed title wins; an empty or missing one falls back to a string resource.
        mTxtTopTitle.setVisibility( View.VISIBLE );
        if(title!=null&&title.length()>0){
            mTxtTopTitle.setText(title);
        }else{
            mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail) );
        }
        mBtnTopLeftImg.setVisibility( View.VISIBLE );
        mBtnTopLeftImg.setImageResource( R.drawable.btn_top_prev);

        // The value is the constant 0, so the back button's background is always cleared.
        int back_button_bg_yn = 0;
        if(back_button_bg_yn == 0){
            mBtnTopLeftImg.setBackground(null);
        }

        user_number = SPUtil.getInstance().getUserNumber(getApplicationContext());

        // The next button and the calendar button appear only when both nextlink and nexttitle are
        // non-empty.
        if(nextlink!=null&&nextlink.length()>0
                &&nexttitle!=null&&nexttitle.length()>0) {
            mBtnTopRightImg.setVisibility(View.VISIBLE);
            mBtnTopRightImg.setBackgroundResource( R.drawable.ic_top_pdf );

            // Tablets get a 70dp button and other devices 55dp, converted to pixels for the layout
            // width.
            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
            if(tabletSize) {
                mBtnTopRightImg.getLayoutParams().width = (int)ImageUtil.dipToPixel(getContext(), 70);
            } else {
                mBtnTopRightImg.getLayoutParams().width = (int)ImageUtil.dipToPixel(getContext(), 55);
            }

            mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the next link in a new instance of this same screen, with a fixed
                    // label as EXTRAS_TYPE.
                    Intent i = new Intent(getContext(), AtvWebViewCust.class);
                    i.putExtra("linkaddr", nextlink);
                    i.putExtra("EXTRAS_TITLE", nexttitle);
                    i.putExtra("EXTRAS_TYPE", "학회 리스트");
                    startActivity(i);

                }
            });


            mBtnTopLeftTxt2.setVisibility(View.VISIBLE);
            mBtnTopLeftTxt2.setText("캘린더");
            mBtnTopLeftTxt2.setBackgroundResource( R.drawable.btn_white_bg);

            mBtnTopLeftTxt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Builds the calendar page address with the stored user number and user ID as
                    // query parameters, then opens it in a new instance that closes on back.
                    String url = "https://app.example";
                    url += "/web/eventnotice/show_eventnotice_calendar";
                    url += "?id="+SPUtil.getInstance().getUserNumber(getContext());
                    url += "&email="+SPUtil.getInstance().getUserID(getContext());
                    Intent i = new Intent(getContext(), AtvWebViewCust.class);
                    i.putExtra("linkaddr", url);
                    i.putExtra("EXTRAS_TITLE", "캘린더");
                    i.putExtra("EXTRAS_TYPE", "학회 리스트");
                    i.putExtra("EXTRAS_TYPE_end", true);//뒤로가기 종료라고 명시

                    startActivity(i);

                }
            });

        }

        // Runs last in init because it needs the WebView from findView and the fields read in
        // getBundle.
        setData();

    }
    public void setData()
    {

        // Routing is by suffix and scheme: http or https links and names ending in pdf, PDF, hwp,
        // doc, ppt or x go to the WebView; the x suffix also catches docx, xlsx or pptx names, so
        // report.pptx is loaded here. jpg and png go to the photo viewer, and anything else goes
        // to the system viewer.
        if( ! "".equals(link_url) ){
            LogUtil.d("link_url_level: "+link_url);
            if (link_url.startsWith( "http://" ) || link_url.startsWith( "https://" ) || link_url.endsWith( "PDF" )||link_url.endsWith( "pdf" )
                    || link_url.endsWith( "hwp" )|| link_url.endsWith( "doc" )
                    || link_url.endsWith( "x" )|| link_url.endsWith( "ppt" )) {
                // 웹뷰 클라이언트 지정

                wvMain.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The send button is hidden on every navigation; only the pdf slider
                        // branch below shows it again.
                        mBtnTopRightTxt2.setVisibility(View.GONE);

                        LogUtil.e("shouldOverrideUrlLoading "+url);
                        if(url.startsWith( "http://event_id:"))
                        {
                            String event_id = url.substring( 16 );
                            event_id = event_id.replace("/","");
                            LogUtil.e("webviewurl http://event_id: in "+event_id);
                            Intent intent = new Intent();
                            intent.putExtra("EXTRAS_EVENT_ID", Integer.parseInt(event_id));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else if (url.startsWith( "http://app.example/data/uploaded/eventnotice" )
                                ||url.startsWith( "http://app.example/data/uploaded/firsthalf" )

                                ||  url.startsWith( "http://app.example/data/uploaded/pdfs-file-" ) ){
                            //새로운 url로 변환
                            String newurl = "https://docs.google.com/gview?embedded=true&url=" + url;

                            Intent i = new Intent(getContext(), AtvWebViewCust.class);
                            i.putExtra("linkaddr", newurl);
                            i.putExtra("EXTRAS_TITLE", title);
                            i.putExtra("EXTRAS_TYPE_end", true);//뒤로가기 종료라고 명시

                            startActivity(i);
                        }else if (url.contains( "/show_pdf_slider" )
                                &&url.contains( "/web/pdf/" )) {
                            final String pdf_id = url.replace( "http://app.example/web/pdf/", "" ).replace( "/show_pdf_slider", "" );
                            mBtnTopRightTxt2.setVisibility(View.VISIBLE);
                            mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);

                            mBtnTopRightTxt2.setText("보내기");
                            mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    callApi_getpdf(pdf_id);

                                }
                            });
                        }
                        else if(url.startsWith( "share:" ))
                        {
                            String jsonstr = url.replace("share:", "");

                            Intent i = new Intent(getContext(), AtvModuleRegist.class);
                            i.putExtra("EXTRAS_JSON_STRING", eventjson);
                            i.putExtra("EXTRAS_JSON_STRING_regist", modulejson);

                            i.putExtra("share", jsonstr);

                            i.putExtra("EXTRAS_ID", mEventID);

                            i.putExtra("isPart", isPart);

                            i.putExtra("code", code);

                            i.putExtra("flgfinish", flgfinish);

                            i.putExtra("EXTRAS_DATA_notice", event_notice);

                            i.putExtra("is_online", is_online);

                            startActivity(i);
                            return true;


                        }
                        else if(url.startsWith( "new:" ))
                        {

                            Intent i = new Intent(getContext(), AtvModuleRegist.class);
                            i.putExtra("EXTRAS_JSON_STRING", eventjson);
                            i.putExtra("EXTRAS_JSON_STRING_regist", modulejson);

                            i.putExtra("EXTRAS_ID", mEventID);

                            i.putExtra("isPart", isPart);

                            i.putExtra("code", code);

                            i.putExtra("flgfinish", flgfinish);

                            i.putExtra("EXTRAS_DATA_notice", event_notice);

                            i.putExtra("is_online", is_online);

                            startActivity(i);
                            return true;


                        }
                        else if(url.startsWith( "appsurveysendemail:" ))
                        {
                            // The rest of the URL is JSON with parallel arrays short_link and
                            // pdf_names; index i of one is matched with index i of the other.
                            JSONObject json = JSONUtil.createObject( url.replace( "appsurveysendemail:", "" ) );
                            JSONArray short_link = JSONUtil.getJSONArray( json, "short_link" );
                            JSONArray pdf_names = JSONUtil.getJSONArray( json, "pdf_names" );

                            String message = "";
                            // Each pair becomes one line, name URL-decoded: name A%20B with link L
                            // gives A B : L followed by a newline. A name that fails to decode
                            // drops that line.
                            for(int i = 0; i < short_link.length(); i++){
                                String link = JSONUtil.getString(short_link, i);
                                String name = JSONUtil.getString(pdf_names, i);
                                try {
                                    message += URLDecoder.decode(name, "UTF-8")+" : "+link+"\n";
                                } catch (Exception e) {

                                }
                            }
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setType("plain/text");
                            email.putExtra(Intent.EXTRA_SUBJECT, "");
                            email.putExtra(Intent.EXTRA_TEXT, message);

                            startActivity(Intent.createChooser(email, "Sending Email"));

                            return true;


                        }
                        else if(url.startsWith( "campaignemail:" ))
                        {
                            // The JSON gives the image, the recipient email and parallel
                            // short_links and pdf_names arrays, which fill an email message in the
                            // photo screen.
                            JSONObject json = JSONUtil.createObject( url.replace( "campaignemail:", "" ) );
                            String photo = JSONUtil.getString( json, "photo_1" );//이미지
                            // The host name is 11 characters long, so the image URL is cut to the
                            // path after the host, and any query string is removed after that.
                            if(photo.contains("app.example")){
                                photo = photo.substring(photo.indexOf("app.example") + 11);
                            }
                            if(photo.contains("?")){
                                photo = photo.substring(0, photo.indexOf("?"));
                            }
                            String doctor_email = JSONUtil.getString( json, "doctor_email" );//이메일

                            JSONArray short_link = JSONUtil.getJSONArray( json, "short_links" );//문헌링크
                            JSONArray pdf_names = JSONUtil.getJSONArray( json, "pdf_names" );//문헌명

                            String message = "";
                            // Unlike the survey branch, a missing or empty short_links array gives
                            // an empty message instead of building lines.
                            if(short_link!=null&&short_link.length()>0) {
                                for (int i = 0; i < short_link.length(); i++) {
                                    String link = JSONUtil.getString(short_link, i);
                                    String name = JSONUtil.getString(pdf_names, i);
                                    try {
                                        message += URLDecoder.decode(name, "UTF-8") + " : " + link + "\n";
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            ArrayList<String> urlList = new ArrayList<String>();
                            LogUtil.e("photo "+photo);
                            urlList.add(photo);
                            Intent i = new Intent(getContext(), AtvShowPhoto.class);
                            i.putExtra("EXTRAS_TITLE", "");
                            i.putExtra("EXTRAS_DATA", urlList);
                            i.putExtra("EXTRAS_USER_EMAIL", doctor_email);
                            i.putExtra("EXTRAS_DATA_message", message);


                            startActivity(i);
                            return true;


                        }
                        else if(url.startsWith( "appoppenpage:" ))
                        {
                            // The link field is a path that is joined to the app host, then opened
                            // in a new instance that closes on back and gets the event extras.
                            JSONObject obj = JSONUtil.createObject( url.replace( "appoppenpage:", "" ) );
                            String pageUrl = "https://app.example" + JSONUtil.getString( obj, "link" );
                            Intent i = new Intent(getContext(), AtvWebViewCust.class);
                            i.putExtra("linkaddr", pageUrl);
                            i.putExtra("EXTRAS_JSON_STRING", eventjson);
                            i.putExtra("EXTRAS_JSON_STRING_regist", modulejson);

                            i.putExtra("EXTRAS_ID", mEventID);
                            i.putExtra("EXTRAS_DATA_notice", event_notice);


                            i.putExtra("EXTRAS_TYPE_end", true);//뒤로가기 종료라고 명시
                            i.putExtra("EXTRAS_TITLE", title);
                            startActivity(i);
                            return true;


                        }

                        // Any URL not caught by a branch that returns is loaded in this same
                        // WebView, and returning true stops the WebView's own handling.
                        view.loadUrl(url);
                        return true;
                    }
                });
                try{
                    // Each stored session cookie is copied into the WebView cookie store for the
                    // app host with the Secure attribute added, so the first page load is sent
                    // with the session.
                    Cookie[] cookies = SPUtil.getInstance().getCookie( getContext() );
                    for ( int i = 0; i < cookies.length; i++ ) {
                        String cookieName = cookies[i].getName();
                        String cookieValue = cookies[i].getValue();
                        String cookieString = cookieName + "=" + cookieValue + "; Secure";
                        LogUtil.e("cookie "+cookieName);


                        CookieManager cmanager = CookieManager.getInstance();
                        cmanager.setAcceptCookie( true );
                        cmanager.setCookie("https://app.example", cookieString);
                    }

                    try {
                        // Waits half a second after setting cookies before loading; an error in
                        // the cookie step is printed and the load still goes ahead.
                        Thread.sleep(500);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                wvMain.loadUrl( link_url );
                // Overview mode is set after loadUrl, so it takes effect along with the initial 35
                // percent scale set in findView.
                wvMain.getSettings().setLoadWithOverviewMode(true);
                wvMain.getSettings().setUseWideViewPort(true);

            }
            else if (link_url.endsWith( "jpg" )|| link_url.endsWith( "png" )) {
                ArrayList<String> urlList = new ArrayList<String>();

                // The list holds at most the single link and is sent only when not empty.
                if(FormatUtil.isNullorEmpty( link_url ) == false)
                    urlList.add( link_url );

                if(urlList.size() > 0) {
                    Intent intent = new Intent(this, AtvShowPhoto.class);
                    intent.putExtra("EXTRAS_DATA", urlList);
                    startActivity(intent);
                }
            }
            else{
                try {
                    // Other links go to whatever app handles ACTION_VIEW; if nothing can handle
                    // it, the error is only logged.
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( link_url ) );
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("ACTION_VIEW 에러", e.toString() );
                }

            }



        }
    }
    @Override
    protected void configureListener() {
        // Mirrors onBackPressed so the on-screen back button and the hardware back key behave
        // alike.
        mBtnTopLeftImg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBtnTopRightTxt2.setVisibility(View.GONE);
                if (endflg){
                    finish();
                } else if (wvMain.canGoBack()) {
                    wvMain.goBack();
                } else {
                    finish();
                }
            }
        } );
    }
    @Override
    public void onBackPressed() {
        LogUtil.e("onBackPressed "+wvMain.getUrl());
        mBtnTopRightTxt2.setVisibility(View.GONE);
        // Order matters: endflg is checked first so screens opened as end-of-flow close at once
        // even when the WebView has history.
        if (endflg){
            finish();
        } else if (wvMain.canGoBack()) {
            wvMain.goBack();
        } else {
            finish();
        }
        mBtnTopRightTxt2.setVisibility(View.GONE);


    }

    private void callApi_getpdf( String id){
        // Asks for the image data of one document; on success the handler builds the email text,
        // then either requests storage permissions or starts the download.
        GPClient client = new GPClient( getContext(), 200 );
        client.setUri( "https://app.example/api/v1/pdf/"+id+"/get_image_of_pdf" );
        client.addParameter( "_method", "GET" );
        client.setDecoder( new GJSONDecoder( 1 ) );
        client.addHandler( new GFailedHandler() {

            @Override
            public void failedExecute( GBean bean ) {
                LogUtil.d("callApi_speaker failedExecute bean : " + bean.toString());
                LogUtil.d("callApi_speaker failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
            }
        });
        client.addHandler( new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // The decoded JSON response is read from the entity key of the bean.
                JSONObject result = (JSONObject) bean.get( "entity" );
                LogUtil.e("callApi_getpdf "+result.toString());

                String title = JSONUtil.getString( result, "description" );//문헌명
                String sub_description = JSONUtil.getString( result, "sub_description" );//학회명
                file_title = JSONUtil.getString( result, "title" );//PDF명

                file_1 = JSONUtil.getString( result, "file_1" );//PDF파일
                // Reads photo_1 up to photo_20 until the first empty one: with photo_1 to photo_3
                // present and photo_4 empty, max_photo becomes 2 and three link lines are added.
                // An empty photo_1 gives -1, so no link lines.
                String[] photo = new String[20];
                int max_photo = 0;
                for(int i=0;i<photo.length;i++){
                    String image = JSONUtil.getString( result, "photo_"+(i+1) );//이미지
                    if(image==null||image.length()==0){
                        max_photo = i-1;
                        break;
                    }else{
                        photo[i] = image;
                    }
                }
                // The message is the document name, an optional separator and subtitle, the PDF
                // title on an indented line, then one numbered link per image.
                mail_text="문헌명 : "+title;
                if(sub_description.length()>0){
                    mail_text+=" | "+sub_description;
                }
                mail_text+="\n        "+file_title+"\n";

                for(int i=0;i<=max_photo;i++){
                    mail_text+="\n문헌링크_"+(i+1)+" : http://app.example"+photo[i];
                }

                String text = mail_text;

                // Both storage permissions must be granted to download now; otherwise a request is
                // made and onRequestPermissionsResult resumes the download with the saved file_1
                // and mail_text.
                int permissionResult = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                int permissionResult2 = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if(permissionResult == PackageManager.PERMISSION_DENIED
                        || permissionResult2 == PackageManager.PERMISSION_DENIED)
                {
                    // 권한을 얻지 못했으므로 권한을 요청하는 팝업을 띄운다.
                    ActivityCompat.requestPermissions(getContext(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION);
                }else {
                    new ImageDownload().execute("https://app.example"+file_1,text);
                }


                return null;
            }
        });
        GExecutor.getInstance().execute( client );
    }

    /**
     * Request code that ties the permission request in callApi_getpdf to its result below.
     */
    public static final int REQUEST_PERMISSION = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ImageDownload().execute("https://app.example"+file_1,mail_text);
                }
                return;
            }
        }
    }

    /**
     * Copies the file in 1024-byte chunks to save_file. The result shows only whether the source
     * existed: an exception while copying is printed and true is still returned.
     */
    private boolean copyFile( File file, String save_file ){
        boolean result;
        if( file != null && file.exists() ) {
            try {

                FileInputStream  fis = new FileInputStream ( file );
                FileOutputStream newfos = new FileOutputStream(save_file);
                int          readcount=0;
                byte[] buffer = new byte[1024];

                // 새로운 파일을 생성해서 복사를 진행한다.
                while( ( readcount = fis.read( buffer, 0, 1024 ) ) != -1 ){

                    newfos.write( buffer, 0, readcount );
                }
                newfos.close();
                fis.close();
            }catch( Exception e ){

                e.printStackTrace();
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A BitmapDrawable returns its own bitmap directly; any other drawable is drawn at its
     * intrinsic size onto a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Downloads the document into the Download folder of external storage off the main thread,
     * then offers it through a share chooser; param[0] is the file URL and param[1] the message
     * text.
     */
    private class ImageDownload extends AsyncTask<String, Void, Void> {

        private final String SAVE_FOLDER = "/Download";
        private String text = "";

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download, so the shared progress dialog is shown
            // there.
            setVisibilityProgress(true);
        }

        @Override
        protected Void doInBackground(String... param) {

            String savePath = Environment.getExternalStorageDirectory().toString()+SAVE_FOLDER;
            LogUtil.i("savePath: "+savePath);
            File dir = new File(savePath);
            if( !dir.exists() )
                dir.mkdirs();
            if(param.length>=2) {
                text = param[1];
            }
            // The saved name is file_title from the last API response plus the URL's extension.
            String fileName = file_title;
            String fileUrl = param[0];

            // The query string is removed first, so the last four characters are the extension: a
            // URL ending in report.pdf?v=2 becomes report.pdf and gives .pdf.
            if(fileUrl.contains("?")){
                fileUrl = fileUrl.substring(0, fileUrl.indexOf("?"));
            }

            String extension = fileUrl.substring(fileUrl.length()-4);
            LogUtil.i("fileUrl: "+fileUrl);
            LogUtil.i("last3: "+extension);

            String localPath = savePath+"/"+fileName+extension;

            LogUtil.i("localPath: "+localPath);

            try {
                File target = new File(localPath);
                // The target's canonical path must sit inside the download folder; a title that
                // resolves outside it returns with file still null, which leads to the error
                // toast.
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return null;
                }
                URL imgUrl = new URL(fileUrl);
                HttpURLConnection conn= (HttpURLConnection)imgUrl.openConnection();
                byte[] buffer = new byte[8192];

                InputStream is = conn.getInputStream();
                // The file field is set before writing, so onPostExecute sees it only when the
                // download finishes without an exception; the catch block sets it back to null.
                file = target;
                FileOutputStream fos = new FileOutputStream(file);
                int read;

                // Copies the response body in 8192-byte chunks until read returns zero or -1.
                for (;;) {
                    read = is.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, read);
                }

                is.close();
                fos.close();
                conn.disconnect();

            } catch(Exception e) {
                e.printStackTrace();
                file = null;
                return null;
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Written by doInBackground and read by onPostExecute; AsyncTask runs these one after the
         * other, so the value is complete when read.
         */
        File file = null;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setVisibilityProgress(false);
            // A null file means the download failed or was refused, so a system error toast is
            // shown instead of the share sheet.
            if (file == null) {
                Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                return;
            }

            Uri uri = Uri.fromFile(file);
            // From Android N a content URI from the app's FileProvider authority is used in place
            // of a file URI, so other apps can open the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), "com.calledor.dongast.provider", file);
            }
            LogUtil.e("send file "+uri.toString());

            // Sends the file as EXTRA_STREAM and the built mail_text as EXTRA_TEXT through a
            // chooser, so the user picks the app.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, text);

            intent.setType("file/*");
            startActivity(Intent.createChooser(intent, "Choose App"));
        }
    }

}
