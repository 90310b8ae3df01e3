/*
 * Shows one image, either the photo_1 entry of a JSON map record or a bare image path, inside a
 * fragment, and turns taps into screens. The record or path arrives through a constructor, is also
 * stored in the arguments Bundle, and is restored from there in onCreateView when both fields are
 * empty. onCreateView then builds the loader options, finds the views and calls setData. setData
 * starts the image load, wires taps on the image and on the download row, and passes the record's
 * links array to addLinks, which adds one tappable row per entry. A link tap opens a web view, a
 * photo viewer or an outside app, chosen by how the URL ends.
 */
package com.calledor.dongast.atv.module.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.AtvShowPhotoView;
import com.calledor.dongast.atv.AtvWebView;
import com.calledor.dongast.atv.module.notice.AtvNormalWebView;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrgSketchMap extends Fragment {

    private View mBase = null;
    private JSONObject mMapInfo = null;
    private String imgInfo = null;
    private GImageView mImg = null;
    private LinearLayout viewAddLinkBase = null;
    private int[] mDeviceSize = null;
    private LinearLayout mBaseLinks = null;
    /**
     * Static, so it is shared by every instance; each onCreateView replaces it with the view of
     * the fragment created last, and setData loads into whatever it holds at that moment.
     */
    public static ResizableImageView ivImage = null;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private String[] array_link;

    /** For the system, which makes the fragment again from its arguments. */
    public FrgSketchMap() {
    }

    /**
     * Keeps the record for immediate use and also stores its text form under map_info, so a
     * fragment that the system rebuilds with the empty constructor can parse it back in
     * onCreateView.
     */
    public FrgSketchMap(JSONObject mapInfo) {
        mMapInfo = mapInfo;
        Bundle args = new Bundle();
        args.putString("map_info", mapInfo == null ? null : mapInfo.toString());
        setArguments(args);
    }

    /**
     * Same as the record constructor but for a plain image path kept under img_info; with this
     * form mMapInfo stays null, which switches setData and the image tap to their path-based
     * branches.
     */
    public FrgSketchMap(String imgInfo) {
        this.imgInfo = imgInfo;
        Bundle args = new Bundle();
        args.putString("img_info", imgInfo);
        setArguments(args);
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FrgSketchMap", "onCreateView");
        // Both fields are null only after the empty constructor, so arguments are read just for a
        // rebuilt fragment; a map_info entry is parsed back into a JSON object and img_info is
        // copied as it is.
        if (mMapInfo == null && imgInfo == null && getArguments() != null) {
            String mapInfo = getArguments().getString("map_info");
            if (mapInfo != null) mMapInfo = JSONUtil.createObject(mapInfo);
            imgInfo = getArguments().getString("img_info");
        }

        imageLoader = ImageLoader.getInstance();

        // Images are cached in memory and on disc, and RGB_565 stores two bytes per pixel instead
        // of four, halving bitmap memory at the cost of transparency.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)

                .imageScaleType(ImageScaleType.EXACTLY)

                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mDeviceSize = ImageUtil.getDisplaySize(getActivity());

        // The view lookups below must finish before setData, since its listeners and addLinks use
        // these fields.
        mBase = inflater.inflate(R.layout.atv_img_slide, null);
        mImg = (GImageView) mBase.findViewById(R.id.img);
        viewAddLinkBase = (LinearLayout) mBase.findViewById(R.id.llFileDownload);
        ivImage = (ResizableImageView) mBase.findViewById(R.id.ivImage);

        mBaseLinks = (LinearLayout) mBase.findViewById(R.id.baseLink);
        setData();

        return mBase;
    }

    /**
     * Requires onCreateView to have run first, because it uses imageLoader, options and the view
     * fields set there.
     */
    public void setData() {
        String img_url = "";
        // A record supplies its photo_1 value, empty if missing; otherwise the bare path from the
        // second constructor is used.
        if(mMapInfo != null) {

            img_url = JSONUtil.getString(mMapInfo, "photo_1", "", false);
        } else {
            img_url = imgInfo;
        }

        final JSONArray link_url_arry = JSONUtil.getJSONArray(mMapInfo, "links");

        // The stored value is a path relative to the media host, so it is appended to the fixed
        // host prefix before loading.
        String real_url = "https://media.example"+img_url;

        //이미지로딩
        imageLoader.displayImage(real_url, ivImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // Only logs the failure kind; since resetViewBeforeLoading is off, the view keeps
            // whatever it showed before.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Log.i("이미지로딩결과 message", message);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // Without a record, the single path is sent as a list extra to AtvShowPhoto; the
                // list is empty when the path is null or empty, and the screen still opens.
                if(mMapInfo == null) {
                    ArrayList<String> urlList = new ArrayList<String>();
                    if(!FormatUtil.isNullorEmpty(imgInfo)) urlList.add(imgInfo);

                    final Intent i = new Intent(v.getContext(), AtvShowPhoto.class);
                    i.putExtra("EXTRAS_DATA", urlList);
                    startActivity(i);
                }
                else {
                    // With a record, only a non-empty photo_1 opens AtvShowPhotoView, and that
                    // screen receives the string itself rather than a list.
                    ArrayList<String> urlList = new ArrayList<String>();
                    String url = JSONUtil.getString(mMapInfo, "photo_1", "");
                    if(FormatUtil.isNullorEmpty(url)) url = JSONUtil.getString(mMapInfo, "photo_1", "");
                    if(!FormatUtil.isNullorEmpty(url)) urlList.add(url);

                    if (urlList.size() > 0) {
                        final Intent i = new Intent(v.getContext(), AtvShowPhotoView.class);
                        i.putExtra("EXTRAS_DATA", url);
                        startActivity(i);
                    }
                }
            }
        });

        viewAddLinkBase.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Reads href from the top level of the record, not from the links array; an empty
                // value makes the tap do nothing.
                String link_url = JSONUtil.getString(mMapInfo, "href", "");
                if(!"".equals(link_url)) {
                    int setting_download = 0;// 웹뷰로 링크 오픈여부
                    if(setting_download == 1){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));

                            startActivity(intent);
                        }catch(Exception e){
                            Log.e("ACTION_VIEW 에러", e.toString());
                        }

                    }
                    else if(setting_download == 0){
                        // Endings are checked in this order and case-sensitively: hwp, doc and any
                        // URL ending in x, such as a.docx or b.xlsx, go to AtvWebView; a.pdf or
                        // A.PDF go to AtvNormalWebView; jpg or png go to the photo viewer;
                        // anything else, including a.HWP, goes to an ACTION_VIEW intent.
                        if (link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x")|| link_url.endsWith("ppt") ) {

                            Intent i = new Intent(getContext(), AtvWebView.class);
                            i.putExtra("link_url", link_url);

                            startActivity(i);
                        } else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")) {

                            Intent i = new Intent(getContext(), AtvNormalWebView.class);
                            i.putExtra("link_url", link_url);

                            startActivity(i);
                        } else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {

                            ArrayList<String> urlList = new ArrayList<String>();
                            if (!FormatUtil.isNullorEmpty(link_url)) urlList.add(link_url);

                            if (urlList.size() > 0) {
                                final Intent i = new Intent(v.getContext(), AtvShowPhoto.class);
                                i.putExtra("EXTRAS_DATA", urlList);
                                startActivity(i);
                            }
                        } else {
                            // Errors such as no app handling the URI are caught and logged, so the
                            // tap does not crash the fragment.
                            try{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));

                                startActivity(intent);
                            }catch(Exception e){
                                Log.e("ACTION_VIEW 에러", e.toString());
                            }
                        }
                    }
                }
            }
        });

        addLinks(mBaseLinks, link_url_arry);
    }

    /**
     * Returns a bitmap of src rotated by degree, with filtering on so that angled edges are
     * smoothed.
     */
    public Bitmap rotateImage(Bitmap src, float degree) {
        // Matrix 객체 생성
        Matrix matrix = new Matrix();
        // 회전 각도 셋팅
        matrix.postRotate(degree);
        // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Downloads and decodes an image on the calling thread, which Android forbids for network
     * access on the main thread. Any IOException is printed and null is returned, and decodeStream
     * itself yields null for data it cannot decode.
     */
    public Bitmap loadBitmap(String strUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strUrl);
            // 서버와 접속하는 클라이언트 객체 생성
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // 연결
            conn.connect();
            InputStream is = conn.getInputStream();
            // Bitmap 으로 변환
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Does nothing for a null or empty array; otherwise one container is added to base and one row
     * is inflated into it per entry.
     */
    private void addLinks(final ViewGroup base, final JSONArray linkArray) {
        if (linkArray != null && linkArray.length() > 0) {
            // This local container is separate from the field of the same name.
            final View viewAddLinkBase = InflateUtil.inflate(getActivity(), R.layout.item_add_base, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            base.addView(viewAddLinkBase, layoutParams);

            for (int i = 0; i < linkArray.length(); i++) {
                // Rows are built in array order, and the same layout params object is reused for
                // the container and every row.
                final JSONObject json = JSONUtil.getJSONObject(linkArray, i);


                final View viewAddLink = InflateUtil.inflate(getActivity(), R.layout.item_add_link, null);
                ((LinearLayout) viewAddLinkBase).addView(viewAddLink, layoutParams);

                final LinearLayout baseRow = (LinearLayout) viewAddLink.findViewById(R.id.baseRow);
                final TextView txtHomePageTitle = (TextView) viewAddLink.findViewById(R.id.txtHomePageTitle);
                final TextView txtHomePage = (TextView) viewAddLink.findViewById(R.id.txtHomePage);
                // The URL text is hidden, so only the name shows, and it is empty when the entry
                // has no name.
                txtHomePage.setVisibility(View.GONE);
                txtHomePageTitle.setText(JSONUtil.getString(json, "name", ""));

                String href = JSONUtil.getString(json, "href", "");
                if(!href.startsWith("http://") && !href.startsWith("https://"))
                    href = "http://" + href;

                // Copied into a final local so each row's listener captures its own URL.
                final String link_url = href;
                txtHomePage.setText(link_url);

                baseRow.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(final View v) {

                        int setting_download = 0;// 웹뷰로 링크 오픈여부
                        if(!"".equals(link_url)) {

                            if (setting_download == 1) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));

                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e("ACTION_VIEW 에러", e.toString());
                                }
                            } else if (setting_download == 0) {
                                // Same ending-based dispatch as the download row, applied to this
                                // row's normalized URL.
                                if (link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x")|| link_url.endsWith("ppt")) {

                                    Intent i = new Intent(getContext(), AtvWebView.class);
                                    i.putExtra("link_url", link_url);

                                    startActivity(i);
                                } else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")) {

                                    Intent i = new Intent(getContext(), AtvNormalWebView.class);
                                    i.putExtra("link_url", link_url);

                                    startActivity(i);
                                }else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {

                                    ArrayList<String> urlList = new ArrayList<String>();
                                    if (!FormatUtil.isNullorEmpty(link_url)) urlList.add(link_url);

                                    if (urlList.size() > 0) {
                                        final Intent i = new Intent(v.getContext(), AtvShowPhoto.class);
                                        i.putExtra("EXTRAS_DATA", urlList);
                                        startActivity(i);
                                    }
                                } else {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));

                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e("ACTION_VIEW 에러", e.toString());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }







    /**
     * Loads a relative path through GImageView's cached download, keyed by the path's file name,
     * and resizes the view once the bitmap arrives; a null or empty path leaves the view
     * untouched.
     */
    private void setImageView(final GImageView v, final String url) {
        if(!FormatUtil.isNullorEmpty(url)) {
            v.setScaleType(ImageView.ScaleType.FIT_XY);

            final String fileName = FileUtil.getFileName(url);

            v.setCallback(new GImageView.Callback() {
                @Override public void callback(int flag, Object tag, Bitmap bmp) {
                    if(bmp != null) {
                        // Height follows the bitmap's aspect ratio scaled to the first entry of
                        // mDeviceSize: an 800 wide by 600 high bitmap with an entry of 1080 gives
                        // 600 / 800 * 1080 = 810.
                        v.getLayoutParams().height = (int) ((float) bmp.getHeight() / bmp.getWidth() * FrgSketchMap.this.mDeviceSize[0]);

                        v.setImageBitmap(bmp);

                        // The tag records which path the view now shows.
                        v.setTag(url);
                    }
                }
            });
           v.setImageURLCache("https://media.example" + url, fileName);
        }
    }

}
