/*
 * Lists the notices of one module as a tree. It fetches every notice of the module and shows only
 * those whose "parent_notice" equals parent_notice_id, which is "0" for the top level. When a row
 * is tapped, the click handler scans the full response for that row's children. If any exist, it
 * opens another AtvNotice scoped to that row. Otherwise it opens AtvNoticeDetail with the row's
 * JSON. The response is kept in totalJsonArray, which the network callback writes and the row
 * click handlers read, so clicks rely on the notice request having finished.
 */
package com.calledor.dongast.atv.module.notice;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvNotice extends AtvBase {

    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonEvent = null;
    private JSONObject mJsonBoard = null;
    /**
     * Full, unfiltered notice list from the last response; it stays null until callApi_getNotice
     * succeeds.
     */
    private JSONArray totalJsonArray = null;

    private GListView mList = null;

    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;

    /**
     * True when no module id was passed; in that case jsonStr and mJsonBoard stay null and the
     * title is fixed text.
     */
    boolean isEvent = false;
    String jsonStr = null;

    /**
     * Id of the notice whose children this screen shows; "0" marks the top level.
     */
    private String parent_notice_id = "0";
    String title = "";

    @Override
    protected boolean getBundle() {
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        // A module id of 0 (or a missing extra) switches the screen into event mode.
        if(mModuleID==0) isEvent = true;
        else jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");

        mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());

        //intent로 게시글id가 왔을경우 고유아이디 대체
        parent_notice_id = getIntent().getStringExtra("parent_notice_id");
        // A missing extra becomes "0", so the later equals checks have a value and the top-level
        // rows are shown.
        if(parent_notice_id==null){
            parent_notice_id = "0";
        }

        title = getIntent().getStringExtra("title");

        if(!isEvent) {
            try {
                // If parsing fails, mJsonBoard stays null and only a log line records it.
                mJsonBoard = JSONUtil.createObject(jsonStr);
            } catch (Exception e) {
                Log.e("mJsonBoard createObject 에러", e.toString());
            }

            LogUtil.d("mEventID : "+mEventID);
            LogUtil.d("mModuleID : "+mModuleID);

            LogUtil.d("parent_notice_id : " + parent_notice_id);
        }

        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_list);
    }

    @Override
    protected void findView() {

        mList = (GListView)findViewById(R.id.list);

        mBaseNodata = (LinearLayout)findViewById(R.id.baseNodata);
        mTxtNoData = (TextView)findViewById(R.id.txtNoData);
    }

    @Override
    protected void init() {
        findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        int back_button_bg_yn = 0;
        if(back_button_bg_yn == 0){
            mBtnTopLeftImg.setBackground(null);
        }

        if(!isEvent) {
            // The header shows the board's "name" field in module mode.
            mTxtTopTitle.setText(JSONUtil.getString(mJsonBoard, "name"));
        } else {
            mTxtTopTitle.setText("공지사항");
        }

        // The row view maker is registered before the notice request starts, so rows added in the
        // callback are drawn with it.
        setData();
        callApi_getNotice();
        callApi_getModuleInfo();
    }

    @Override
    protected void configureListener() {

        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AtvNotice.this.finish();
            }
        });
    }

    private void setData(){

        // Each row shows the notice title in the first text view and its "summary" in the second;
        // the photo view is always hidden.
        mList.setViewMaker(R.layout.row_module_notice, new GListView.IMakeView() {
            @Override
            public View makeView(GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
                final JSONObject json = adapter.getItem(position);
                GImageView imgPhoto = (GImageView)v.findViewById(R.id.imgPhoto);
                TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle1);
                TextView txtDate = (TextView)v.findViewById(R.id.txtTitle2);
                final LinearLayout baseTitle = (LinearLayout)v.findViewById(R.id.baseTitle);

                txtTitle.setTextSize(16);
                txtTitle.setText(JSONUtil.getString(json, "title"));
                txtTitle.setTextColor(Color.BLACK);

                txtDate.setTextSize(12);
                txtDate.setText(JSONUtil.getString(json, "summary"));

                String title = JSONUtil.getString(json, "title");

                imgPhoto.setVisibility(View.GONE);

                // Ids are read as strings because they are compared with the "parent_notice"
                // string of other rows.
                final String notice_id = JSONUtil.getString(json,"id");
                final String module_id = JSONUtil.getString(json,"module_id");
                final String parent_notice = JSONUtil.getString(json,"parent_notice");


                baseTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = JSONUtil.getString(json, "title");
                        Log.i("리스트 클릭 id",notice_id);
                        Log.i("리스트 클릭 parent_notice",parent_notice);
                        Log.i("리스트 클릭 intent로 받은 parent_notice_id",parent_notice_id);

                        JSONArray jsonArrayTempMove = new JSONArray();
                        // Finds the tapped row's children: with notice_id "12", every entry whose
                        // parent_notice is "12" is collected.
                        for(int i=0; i<totalJsonArray.length(); i++) {
                            try {
                                JSONObject js = (JSONObject)totalJsonArray.get(i);
                                String small_parent_notice = JSONUtil.getString(js, "parent_notice");

                                Log.i("리스트클릭for문안 small_parent_notice",small_parent_notice);

                                if(notice_id.equals(small_parent_notice)){
                                    jsonArrayTempMove.put(js);
                                }
                            } catch(JSONException e) {
                                Log.i("공지 넘어갈 array 데이터 에러", e.toString());
                            }
                        }

                        // Only the child count matters here; the new screen fetches the list again
                        // and applies its own filter with this row's id.
                        if(jsonArrayTempMove.length()>0){
                            //하위의 리스트가 있는경우.

                            Log.i("리스트 클릭시 하위 목록이 있는 경우 row의 notice_id ",notice_id);

                            Intent intent = new Intent(getApplicationContext(), AtvNotice.class);

                            intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                            intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                            // The board JSON is forwarded only in module mode, because in event
                            // mode mJsonBoard was never parsed.
                            if(!isEvent) intent.putExtra("EXTRAS_JSON_STRING", mJsonBoard.toString());

                            intent.putExtra("parent_notice_id",notice_id);
                            intent.putExtra("title", title);
                            startActivity(intent);


                        }else {
                            //하위 리스트가 없는경우
                            Intent intentTemp = new Intent(v.getContext(), AtvNoticeDetail.class);
                            // A leaf notice opens its detail screen, which receives the row's full
                            // JSON.
                            intentTemp.putExtra("EXTRAS_JSON_STRING", json.toString());
                            startActivity(intentTemp);
                        }


                    }
                });

                return v;
            }
        });
    }

    /**
     * Requests the module record for mModuleID; the handlers registered here take no action on the
     * reply or on failure.
     */
    private void callApi_getModuleInfo() {
        GPClient client = new GPClient(this);
        client.setUri("https://app-server.example" + String.format("/api/v1/module/%s", mModuleID));
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean _bean) {

            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean _bean, Object _obj, int _result, String _resultMessage, JSONObject _resultJson) {
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    private void callApi_getNotice() {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://app-server.example" + "/api/v1/notice");
        client.addParameter("_method", "GET");
        // The server is asked for all notices of the module; the parent filtering happens on the
        // client, in handle.
        client.addParameter("module_id", mModuleID);

        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean _bean) {
                LogUtil.d("failedExecute bean : " + _bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + _bean.getHttpStatus());
                // A 401 shows the no-data toast, a 400 or 500 is only logged, and any other status
                // shows the generic system toast.
                if (_bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
                } else if (_bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + _bean.getHttpStatus());
                } else if (_bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + _bean.getHttpStatus());
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean _bean) {
                // The whole "entity" array is kept so that row clicks can look for children
                // without another request.
                totalJsonArray = (JSONArray) _bean.get("entity");

                JSONArray jsonArrayTemp = new JSONArray();
                for(int i=0; i<totalJsonArray.length(); i++) {
                    try {
                        JSONObject js = (JSONObject)totalJsonArray.get(i);

                        String row_parent_notice_id = JSONUtil.getString(js, "parent_notice");

                        String title = JSONUtil.getString(js, "title");
                        // At the top level, only rows whose parent_notice is "0" pass this check.
                        if(parent_notice_id.equals(row_parent_notice_id)){
                            jsonArrayTemp.put(js);
                            Log.i("공지 parent id"+row_parent_notice_id+" 인 데이터", title);
                        }


                    } catch(JSONException e) {
                        Log.i("공지 array 데이터 에러", e.toString());
                    }
                }

                // The filtered rows are appended. The empty view then depends on the list's total
                // count, so a module whose notices all sit under other parents shows the no-data
                // text.
                mList.addItems(jsonArrayTemp);

                setNodata(mList.getCountAll() == 0);
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Switches between the list and the no-data panel; the no-data text is set only when the panel
     * is shown.
     */
    private void setNodata(boolean _isNo){
        if(_isNo) {
            mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

}
