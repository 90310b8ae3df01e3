/*
 * Shows the notice board as a list. On view creation it registers a row builder, then requests the
 * notice endpoint with module_id 0. The returned 'entity' array is added to the list and also kept
 * in totalJsonArray. Each row shows only the notice title. A tap scans totalJsonArray for entries
 * whose parent_notice equals the tapped id: if any exist it opens AtvNotice for that parent,
 * otherwise AtvNoticeDetail with the tapped row's JSON. Rows are only ever added from the array
 * the response handler has just stored, so totalJsonArray is set before any row can be tapped.
 */
package com.calledor.dongast.atv.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.atv.module.notice.AtvNoticeDetail;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** 메인 메뉴 : 공지사항 */
public class FraMainNotice extends Fragment {
    /**
     * Root view inflated in onCreateView and returned to the host; list is looked up inside it.
     */
    private View mBase = null;
    private GListView list = null;

    ///
    /// Data
    ///
    private JSONArray totalJsonArray = null;           ///< 최종 게시판 항목 배열
    private boolean onflg = false;
    private int pos = 0;

    ///
    /// Lifecycle
    ///
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // resolved against a container here; the fragment host attaches the returned view.
        this.mBase = inflater.inflate(R.layout.frg_oneapp_notice, null);
        this.list = (GListView) this.mBase.findViewById(R.id.list);
        // init must run after list is found, because it installs the row builder on list and
        // starts the request that fills it.
        this.init();
        this.configureListener();
        return mBase;
    }

    protected void init() {
        final DisplayMetrics disp = new DisplayMetrics();
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(disp);

        // The row builder is set before the request starts, so rows can be built as soon as items
        // arrive.
        setlist();
        callApi_notice();
    }

    protected void configureListener() {
    }

    private void setlist() {
        list.setViewMaker(R.layout.row_module_notice, new GListView.IMakeView() {
            @Override
            public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
                final JSONObject json = adapter.getItem(position);
                GImageView imgPhoto = (GImageView) convertView.findViewById(R.id.imgPhoto);
                TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle1);
                TextView txtDate = (TextView) convertView.findViewById(R.id.txtTitle2);
                LinearLayout baseTitle = (LinearLayout) convertView.findViewById(R.id.baseTitle);

                // Only the title stays visible: the photo and the summary line are hidden, though
                // the summary text is still filled in.
                imgPhoto.setVisibility(View.GONE);
                txtTitle.setTextSize(16);
                txtTitle.setText(JSONUtil.getString(json, "title"));
                txtTitle.setTextColor(Color.BLACK);
                txtDate.setTextSize(12);
                txtDate.setText(JSONUtil.getString(json, "summary"));
                txtDate.setVisibility(View.GONE);

                final String title = JSONUtil.getString(json, "title");
                final String notice_id = JSONUtil.getString(json, "id");
                final String module_id = JSONUtil.getString(json, "module_id");
                final String parent_notice = JSONUtil.getString(json, "parent_notice");

                baseTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read again from the row JSON at click time; this is the title handed to
                        // AtvNotice.
                        final String title = JSONUtil.getString(json, "title");

                        LogUtil.i("리스트 클릭 id " + notice_id);
                        LogUtil.i("리스트 클릭 parent_notice " + parent_notice);

                        // Collect child notices of the clicked notice: a notice with children opens them, one without opens the detail
                        String small_parent_notice = "";
                        JSONArray jsonArrayTempMove = new JSONArray();
                        // Linear scan over the whole board. For example, a tap on id "7" collects
                        // every entry whose parent_notice is "7", so two such entries give
                        // jsonArrayTempMove a length of 2 and open AtvNotice.
                        for (int i = 0; i < totalJsonArray.length(); i++) {
                            try {
                                JSONObject js = (JSONObject) totalJsonArray.get(i);
                                small_parent_notice = JSONUtil.getString(js, "parent_notice");
                                LogUtil.i("리스트클릭for문안 small_parent_notice " + small_parent_notice);
                                if (notice_id.equals(small_parent_notice)) {
                                    jsonArrayTempMove.put(js);
                                }
                            } catch (final JSONException e) {
                                // An element that cannot be read as a JSONObject is logged and
                                // skipped, and the scan goes on with the next index.
                                LogUtil.i("공지 넘어갈 array 데이터 에러 " + e.toString());
                            }
                        }

                        // The collected children are not passed on; AtvNotice receives only the
                        // parent id, the module id read as an integer and the title.
                        if (jsonArrayTempMove.length() > 0) {
                            Intent intent = new Intent(v.getContext(), AtvNotice.class);
                            intent.putExtra("EXTRAS_MODULE_ID", JSONUtil.getInteger(json, "module_id"));
                            intent.putExtra("parent_notice_id", notice_id);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(v.getContext(), AtvNoticeDetail.class);
                            // The detail screen gets the whole row serialised as a JSON string.
                            intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                            startActivity(intent);
                        }
                    }
                });
                return convertView;
            }
        });
    }

    private void callApi_notice() {
        final GPClient client = new GPClient(getActivity(), 200);
        client.setUri("https://app-server.example/api/v1/notice");
        client.addParameter("_method", "GET");
        client.addParameter("module_id", 0);

        client.setDecoder(new GJSONDecoder(2));
        // The failure handler only logs the response and its HTTP status and shows nothing to the
        // user.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean response) {
                LogUtil.d("failedExecute bean : " + response.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean response) {
                // Expects 'entity' to be a JSON array; the same array object backs both the list
                // rows and the parent/child scan done on click.
                totalJsonArray = (JSONArray) response.get("entity");
                LogUtil.e("callApi_notice " + totalJsonArray.toString());
                list.addItems(totalJsonArray);
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records the visibility flag before passing it on to the framework.
        this.onflg = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setImageView(final GImageView imageView, final String url) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setCallback(null);
        imageView.setTag(null);

        if (!FormatUtil.isNullorEmpty(url)) {
            imageView.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int flag, Object tag, Bitmap bmp) {
                    if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                        imageView.setTag(url);
                    }
                }
            });
            imageView.setImageURL(ImageUtil.wrapImgUrl(url, ""), url);
        } else {
            imageView.setTag(url);
        }
    }
}
