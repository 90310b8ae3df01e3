/*
 * Shows the app's events in a list split into three state tabs, and lets the user add an event to
 * their own set or remove one from it. init asks the server for all events and stores the reply in
 * the local database through DBHelper. initDataLoading then reads back the rows for the selected
 * tab (mStateTypeID) and hands them to the GListView, which calls makeView for each row. Rows
 * marked as the user's own get a delete button and other rows a download button; each asks for
 * confirmation and then picks one of two server calls from the event's group numbers and the
 * user's group and level. Each of the four register/unregister success handlers updates the local
 * "my" events, reloads the list, posts PROGRESS_STOP and closes the activity.
 */
package com.calledor.dongast.atv.event;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvBase;
import com.calledor.dongast.atv.MainApplication;
import com.calledor.dongast.net.http.GFailedHandler;
import com.calledor.dongast.net.http.GJSONDecoder;
import com.calledor.dongast.net.http.GPClient;
import com.calledor.dongast.net.http.GResultHandler;
import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.InflateUtil;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.util.ProgressDialogUtil;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GImageView;
import com.calledor.dongast.view.GListView;
import com.calledor.dongast.view.MultiButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Acts as its own row builder: after setViewMaker in init, GListView calls makeView for each item.
 */
public class AtvEventList extends AtvBase implements GListView.IMakeView {
    private MultiButton mBtnCome = null;
    private MultiButton mBtnProgress = null;
    private MultiButton mBtnEnd = null;

    private LinearLayout mBaseNodata = null;
    private GListView mList = null;
    /**
     * Bitmaps already loaded for row icons, keyed by the "RS"+size+file-name key built in
     * setImageView_Icon, so a recycled row can show its icon without a new request.
     */
    private HashMap<String, Bitmap> mImgMap = new HashMap<String, Bitmap>();
    private Button delete = null;
    private JSONObject jsonObj = null;


    private int mCategoryID = 0;
    private JSONArray jsonArray = null;
    /**
     * Count of the user's own events. It is -1 when the intent carries no "myEventLength" extra,
     * which keeps the one-event delete block in makeView from firing. callApi_getMyEventList
     * overwrites it with the length of the server reply.
     */
    private int myEventLength = -1;
    JSONObject jsonobj = new JSONObject();

    private static final int PROGRESS_SHOW = 1;
    private static final int PROGRESS_STOP = 2;
    /**
     * Selected tab: 1, 2 or 3 for mBtnCome, mBtnProgress and mBtnEnd, passed as the state filter
     * to getEventAllList. It starts at 1, so the first load shows the first tab.
     */
    private int mStateTypeID = 1;

    private String mainEvent_yn =null;
    JSONArray list = null;
    private DBHelper mDbHelper = null;

    int user_level = 0;

    /**
     * Main event id read from MainApplication in init; in this class it is only written to the
     * log.
     */
    private int first_event_id = 0;

    /**
     * Creates one DBHelper on first use and reuses it for every later query and write from this
     * activity.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }

        return mDbHelper;
    }

    @Override
    protected boolean getBundle() {
        // A missing "EXTRAS_ID" extra gives 0, which still passes the >= 0 check below; only a
        // negative id makes getBundle return false.
        mCategoryID = getIntent().getIntExtra("EXTRAS_ID", 0);
        myEventLength = getIntent().getIntExtra("myEventLength", -1);
        return mCategoryID >= 0;
    }

    @Override
    protected void setView() {

        this.setView(R.layout.atv_event_list);
    }

    @Override
    protected void findView() {
        View base_top = InflateUtil.inflate(this.getContext(), R.layout.item_tab_event, null);
        mBaseTop.addView(base_top);

        mBtnCome = (MultiButton) findViewById(R.id.btnCome);
        mBtnProgress = (MultiButton) findViewById(R.id.btnProgress);
        mBtnEnd = (MultiButton) findViewById(R.id.btnEnd);

        mList = (GListView) findViewById(R.id.list);
        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);

    }

    @Override
    protected void init() {
        // Read on each init; makeView compares it with 20 to choose between the two server calls
        // for delete and for download.
        user_level = SPUtil.getInstance().getUserLevel(this);

        String title = LangUtil.getStringFromRes(getContext(), R.string.app_title);

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(title);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setBackground(null);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        //목록 탭
        mBtnCome.refresh();
        mBtnProgress.refresh();
        mBtnEnd.refresh();

        // GListView inflates row_event and passes it to makeView for every item; the no-data view
        // stays hidden until a load finds nothing.
        mList.setViewMaker(R.layout.row_event, this);
        mList.setNoData(mBaseNodata);
        mList.setNoDataVisibility(false);
        MainApplication myApp = (MainApplication) getApplication();
        // If the application object throws while returning the main event id, 0 is used instead.
        try {
            first_event_id = myApp.getMainEventId();
        } catch (Exception e) {
            first_event_id = 0;
        }
        // The list is filled only when this request finishes, through initDataLoading on either
        // success or failure.
        callApi_eventList_All();
    }

    /**
     * Marks the current tab's button as selected, then reads that tab's events from the local
     * database and shows them. It reads only the database, so a caller that changes data must
     * write to DBHelper first; the four event handlers call insertEvent_My or deleteEvent_My
     * before calling it.
     */
    private void initDataLoading() {
        mBtnCome.setSelected(false);
        mBtnProgress.setSelected(false);
        mBtnEnd.setSelected(false);
        // Any value other than 1, 2 or 3 leaves all three buttons unselected.
        switch (mStateTypeID) {
            case 1:
                mBtnCome.setSelected(true);
                break;
            case 2:
                mBtnProgress.setSelected(true);
                break;
            case 3:
                mBtnEnd.setSelected(true);
                break;
        }

        final int app_admin_id = SPUtil.getInstance().getAppAdminNumber(getContext());
        LogUtil.d("app_admin_id12: " + app_admin_id);
        // This local variable shadows the field list, so the field is left unchanged here.
        JSONArray list = getDBHelper().getEventAllList(mStateTypeID);
        LogUtil.d("getAppEventList" + list);
        // Rows are replaced only when the query returns something; an empty result just shows the
        // no-data view.
        if (list.length() > 0) {
            mList.removeAll();
            mList.addItems(list);
            mList.setNoDataVisibility(false);
        } else {
            mList.setNoDataVisibility(true);
        }
    }

    @Override
    protected void configureListener() {
        // Each tab button sets mStateTypeID and reloads from the local database alone, so changing
        // tabs makes no server request.
        initTopButtonConfigureListener();

        mBtnCome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateTypeID = 1;
                initDataLoading();
            }
        });
        mBtnProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateTypeID = 2;
                initDataLoading();
            }
        });
        mBtnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateTypeID = 3;
                initDataLoading();
            }
        });
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        // Called for each visible row with a recycled or newly inflated row_event view. Both
        // branches below set the button visibility, its text, the row listener and the button
        // listener, so a reused view keeps nothing from the item it showed before.
        final JSONObject json = adapter.getItem(position); // 현재 position에 해당하는 row의 json object얻음
        LogUtil.i("json_view: " + json.toString());
        // The user's group number. When delete or download is confirmed, it is compared as text
        // with the event's comma-separated group_number list.
        final int my_group = SPUtil.getInstance().getGroupNumber(this);



        GImageView imgProfile = (GImageView) convertView.findViewById(R.id.imgProfile);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        TextView txtPlace = (TextView) convertView.findViewById(R.id.txtPlace);
        Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
        ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
        ImageView imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);

        String imgUrl = JSONUtil.getString(json, "icon", "", false);
        LogUtil.i("imgUrl_event: " + imgUrl);
        // A value of 1 marks the user's own event, which gets the delete button; any other value,
        // including a missing key, gives the download button.
        int isMy = JSONUtil.getInteger(json, "isMy", 0);
        LogUtil.d("isMy_event: " + isMy);
        final int id = JSONUtil.getInteger(json, "id", 0);
        final int mainEvent = JSONUtil.getInteger(json, "is_main_event", -1);
        JSONUtil.getInteger(json, "id", -1);

        LogUtil.i("mainEvent_view: " + mainEvent);
        txtTitle.setText(JSONUtil.getString(json, "name"));
        txtPlace.setText(JSONUtil.getString(json, "location"));
        String begin_at = JSONUtil.getString(json, "begin_at", "", false);
        String begin_at1 = JSONUtil.getString(json, "begin_at", "", false);
        String begin_st = "";

        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
        final String groupNumbers = JSONUtil.getString(json, "group_number", "", false);
        // For example, "0,3" splits into ["0","3"]. An empty group_number gives one empty string,
        // which matches no group number, so such an event takes the register/unregister path.
        final String[] numbers = groupNumbers.split(",");

        LogUtil.d("groupNumbers1: " + groupNumbers);
        try {
            // begin_at must be in "yyyy-MM-dd" form. On a parse failure begin_st stays empty, and
            // the year-cutting below is skipped, so begin_at1 keeps the text as received. When it
            // parses, "yyyy년 " is exactly six characters, so the cut leaves "MM월 dd일".
            Date begin_dt = sDate.parse(begin_at1);
            sDate = new SimpleDateFormat("yyyy년 MM월 dd일");
            begin_st = sDate.format(begin_dt);
            LogUtil.d("begin_st: " + begin_st);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // 연도 부분을 잘라내고 "MM월 dd일"만 남김
        if (begin_st.length() > 6) {
            begin_at1 = begin_st.substring(6, begin_st.length());
        }


        String end_at = JSONUtil.getString(json, "end_at", "", false);
        // Strips begin_at's first five characters (the "yyyy-" part) wherever they occur in
        // end_at, so an end date in the same year is left as "MM-dd" for the parse below. A
        // begin_at shorter than five characters leaves end_at unchanged.
        if (begin_at.length() >= 5) {
            end_at = end_at.replace(begin_at.substring(0, 5), "");
        }

        // Requests the icon at size "100"; ic_launcher is shown while it loads, when the URL is
        // empty, or when loading fails.
        setImageView_Icon(imgProfile, imgUrl, "100", R.drawable.ic_launcher);
        Log.i("첫번쨰 이벤트 번호 ", Integer.toString(first_event_id));
        Log.i("목록 event id ", Integer.toString(id));

        Log.i("begin_at", begin_at);
        Log.i("end_at ", end_at);

        /** 시작 날짜와 끝나는 날
         * 년(월(일)) ~ 월(일) 이런 식으로 날짜 넣어 주기 */
        if (begin_at.length() >= 5) {
            end_at = end_at.replace(begin_at.substring(0, 5), "");
        }
        // For a same-year event end_at is now "MM-dd", and it is reformatted to "MM월 dd일" to match
        // begin_at1. On a parse failure end_at keeps its text and is shown as it is.
        SimpleDateFormat form = new SimpleDateFormat("MM-dd");
        try {
            Date end_dt = form.parse(end_at);
            form = new SimpleDateFormat("MM월 dd일");
            end_at = form.format(end_dt);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Log.i("end_at substring후", end_at);
        // Example: begin_at "2021-03-05" and end_at "2021-03-07" show "03월 05일 ~ 03월 07일", while a
        // one-day event with both dates "2021-03-05" shows only "03월 05일".
        if (begin_at1.equals(end_at)) {
            txtDate.setText(begin_at1);
        } else {
            txtDate.setText(begin_at1 + " ~ " + end_at);
        }

        if (isMy == 1) {
            btnDelete.setVisibility(View.VISIBLE);
            imgArrow.setVisibility(View.GONE);
            btnDelete.setText(LangUtil.getStringFromRes(getContext(), R.string.delete));
            // For the user's own events, tapping the row closes this screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the known count is exactly one own event, deletion is refused with a
                    // toast and no dialog is shown.
                    if (myEventLength == 1) {
                        Alert.toastShort(getContext(), "한 개의 이벤트가 남아 있을 때는 삭제가 불가능합니다!");
                    } else {

                        Alert alert = new Alert();
                        alert.setOnCloseListener(new Alert.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int which) {
                                // 1: 확인 버튼
                                if (which == 1) {
                                    // When the user's group is listed and "0" is listed too, a
                                    // user whose level is not 20 is unregistered. Otherwise, with
                                    // the group listed (no "0", or level 20), the event is put to
                                    // history, and with the group not listed the user is
                                    // unregistered. Example: group_number "0,3", my_group 3, level
                                    // 10 calls unregister; the same row at level 20 calls
                                    // callApi_removeEvent.
                                    if (Arrays.asList(numbers).contains(String.valueOf(my_group))) {
                                        if (Arrays.asList(numbers).contains("0") && user_level != 20) {
                                            callApi_UnregisterEvent(id);
                                            LogUtil.d("intArray1: " + numbers.toString() + ", my_group: " + my_group);
                                        } else {
                                            callApi_removeEvent(id);
                                            LogUtil.d("intArray: " + numbers.toString() + ", my_group: " + my_group);
                                        }
                                    } else {
                                        callApi_UnregisterEvent(id);
                                        LogUtil.d("intArray0: " + numbers.toString() + ", my_group: " + my_group);

                                    }
                                }
                            }
                        });
                        alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.event_delete), true
                                , new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});

                    }


                }


            });
        } else {
            imgArrow.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setText(LangUtil.getStringFromRes(getContext(), R.string.download));
            // a recycled row may still hold an own event's row listener
            convertView.setOnClickListener(null);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // 1: 확인 버튼
                            if (which == 1) {

                                // Mirrors the delete routing: callApi_RegistEvent where delete
                                // would unregister, and callApi_addEvent (pull from history) where
                                // delete would put the event to history.
                                if (Arrays.asList(numbers).contains(String.valueOf(my_group))) {
                                    if (Arrays.asList(numbers).contains("0") && user_level != 20) {
                                        // 이벤트 등록
                                        callApi_RegistEvent(id);
                                        LogUtil.d("intArray1: " + numbers.toString() + ", my_group: " + my_group);
                                    } else {
                                        callApi_addEvent(id);
                                        LogUtil.d("intArray: " + numbers.toString() + ", my_group: " + my_group);
                                    }
                                } else {
                                    //이벤트 등록
                                    callApi_RegistEvent(id);
                                    LogUtil.d("intArray0: " + numbers.toString() + ", my_group: " + my_group);

                                }
                            }
                        }
                    });
                    alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.event_download), true
                            , new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});


                }
            });
        }


        return convertView;
    }

    /**
     * Sets the image of a GImageView that may belong to a recycled row. An empty URL gets the
     * placeholder, a key already in mImgMap gets the cached bitmap, and anything else shows the
     * placeholder while the image is fetched under fileName. The labeled block lets each early
     * case leave with break out.
     */
    private void setImageView_Icon(GImageView v, String url, String size, int noImgResID) {
        // Cache key combining size and file name, so size "100" and a file named "a.png" give
        // "RS100a.png"; the same file at two sizes gets two keys.
        final String fileName = "RS" + size + FileUtil.getFileName(url);
        out:
        {
            // Drops any callback left by the row's earlier item, so a late result for that item
            // cannot replace this item's image.
            v.setCallback(null);
            if (FormatUtil.isNullorEmpty(url)) {
                v.setImageResource(noImgResID);
                break out;

            }
            if (mImgMap.containsKey(fileName)) {
                v.setImageBitmap(mImgMap.get(fileName));
                break out;

            }
            v.setImageResource(noImgResID);
            v.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int flag, Object tag, Bitmap bmp) {
                    v.setCallback(null);
                    // The bitmap is used only when flag is 1 and the tag equals this request's
                    // fileName; any other result, or a null bitmap, falls back to the placeholder.
                    if (flag == 1 && fileName.equals((String) tag)) {
                        if (bmp != null) {
                            v.setImageBitmap(bmp);
                            v.setTag(url);
                            // Bitmaps are cached only after a successful load, so a failed icon is
                            // requested again the next time the row is built.
                            mImgMap.put(fileName, bmp);
                        } else {
                            v.setImageResource(noImgResID);
                        }
                    } else {
                        v.setImageResource(noImgResID);
                    }
                }
            });
            // The URL goes through ImageUtil.wrapImgUrl with the size, and fileName goes along as
            // the tag that the callback above checks.
            v.setImageURLCache(ImageUtil.wrapImgUrl(url, size), fileName);
        }
    }


    /**
     * Registers the user for event id on the server. On success it records id in the local "my"
     * events, reloads the current tab, posts PROGRESS_STOP and closes the activity; on failure it
     * only posts PROGRESS_STOP. This client adds no progress, unlike the two removal calls.
     */
    private void callApi_RegistEvent(final int id) {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://events.example/api/v1/event/" + id + "/register");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean ret) {

                mHandler.sendEmptyMessage(PROGRESS_STOP);
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean ret) {
                // The local write comes before initDataLoading because that method reads only from
                // the database.
                getDBHelper().insertEvent_My(id);
                initDataLoading();
                mHandler.sendEmptyMessage(PROGRESS_STOP);
                finish();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Same flow as callApi_RegistEvent, but the server is asked to pull the event back from
     * history, and decoder 3 is used.
     */
    private void callApi_addEvent(final int id) {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://events.example/api/v1/event/" + id + "/pull_event_from_history");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(3));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean ret) {

                mHandler.sendEmptyMessage(PROGRESS_STOP);
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean ret) {
                getDBHelper().insertEvent_My(id);
                initDataLoading();
                mHandler.sendEmptyMessage(PROGRESS_STOP);
                finish();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);

    }

    /**
     * Clears the local "my" events, then fetches the user's events. It stores only their count in
     * myEventLength and writes the returned array to neither the database nor the list.
     */
    private void callApi_getMyEventList() {
        getDBHelper().deleteEventMy();
        GPClient client = new GPClient(this);
        client.setUri("https://events.example/api/v1/event");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean ret) {
                LogUtil.d("failedExecute bean : " + ret.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + ret.getHttpStatus());
                // Failures are only logged, with separate messages for 401, 400, 500 and any other
                // status.
                if (ret.getHttpStatus() == 401) {
                    Log.i("마이이벤트 가져오기 실패", "401에러");
                } else if (ret.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

                } else if (ret.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");

                } else {

                    Log.i("마이이벤트 가져오기 기타에러", "");
                }

            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean ret) {

                JSONArray jsonArray = ret.get("entity");
                LogUtil.d("AtvIntro 이벤트 리스트 jsonArray : " + jsonArray.toString());
                // Only the count of the returned events is kept.
                myEventLength = jsonArray.length();
                LogUtil.d("myEventLength12 : " + jsonArray.length());
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Sorts events by begin_at with the latest first and stores them as the user's events. It then
     * records the first event's id as the application's main event id and closes the activity.
     */
    private void addSortList(JSONArray jsonArray) {

        JSONArray jsonArray2 = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonValues.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                Log.e("Json exception", e.toString());
            }
        }
        // Comparing o2's begin_at with o1's gives descending order. Strings compare character by
        // character, so "yyyy-MM-dd" values sort by date: "2021-05-01" comes before "2021-04-30".
        // A missing begin_at counts as "" and sorts last.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                //compare the JSONObject by value of key.
                String v1 = JSONUtil.getString(o2, "begin_at", "");
                String v2 = JSONUtil.getString(o1, "begin_at", "");
                return v1.compareTo(v2);
            }
        });

        for (int index = 0; index < jsonArray.length(); index++) {
            jsonArray2.put(jsonValues.get(index));
        }
        getDBHelper().insertEventList_My(jsonArray2);

        // 처음번쨰 이벤트 번호 가져오기
        Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", jsonArray2.toString());
        // After the sort, index 0 holds the event with the latest begin_at.
        int mainEventId = JSONUtil.getInteger(JSONUtil.getJSONObject(jsonArray2, 0), "id");
        MainApplication myApp = (MainApplication) getApplication();

        myApp.setMainEventId(mainEventId);
        try {
            finish();
        } catch (Exception e) {
            finish();
        }


    }

    /**
     * Loads all events from the server with a progress indicator, writes them to the local
     * database and shows the current tab. On failure the tab is still built from whatever the
     * database already holds.
     */
    private void callApi_eventList_All() {
        GPClient client = new GPClient(this);
        client.setUri("https://events.example/api/v1/event/all");
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean ret) {
                initDataLoading();
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean ret, Object data, int httpStatus, String resultMessage, JSONObject responseData) {

                // The reply data is cast to JSONArray. The loop leaves jsonObj at the last element
                // and points the field list at the whole array; an empty array leaves both as they
                // were.
                jsonArray = (JSONArray) data;
                LogUtil.e("jsonArray22 : " + jsonArray.length());
                LogUtil.e("jsonArray_list : " + jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // 인덱스 별로 JSONObject 가져와서 저장함
                        jsonObj = jsonArray.getJSONObject(i);
                        list = jsonArray;


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The database write comes before initDataLoading, which reads the tab back from
                // it.
                getDBHelper().insertEventList(jsonArray);
                initDataLoading();


                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);

    }

    /**
     * Unregisters the user from event id on the server with a progress indicator. On success it
     * deletes id from the local "my" events, reloads the current tab, posts PROGRESS_STOP and
     * closes the activity; on failure it only posts PROGRESS_STOP.
     */
    private void callApi_UnregisterEvent(final int id) {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://events.example/api/v1/event/" + id + "/unregister");
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean ret) {

                mHandler.sendEmptyMessage(PROGRESS_STOP);
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean ret) {
                getDBHelper().deleteEvent_My(id);
                initDataLoading();
                mHandler.sendEmptyMessage(PROGRESS_STOP);
                finish();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Same flow as callApi_UnregisterEvent, but the server moves the event to history, and decoder
     * 3 is used.
     */
    private void callApi_removeEvent(final int id) {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://events.example/api/v1/event/" + id + "/put_event_to_history");
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(3));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean ret) {

                mHandler.sendEmptyMessage(PROGRESS_STOP);
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean ret) {
                getDBHelper().deleteEvent_My(id);
                initDataLoading();
                mHandler.sendEmptyMessage(PROGRESS_STOP);
                finish();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }


    private Dialog mProgressDownLoad = null;

    /**
     * Resets the stop counter and shows the custom progress dialog, passing the earlier dialog to
     * ProgressDialogUtil.showCustom.
     */
    private void showDownLoad() {
        mProgressHitCount = 0;
        mProgressDownLoad = ProgressDialogUtil.showCustom(getContext(), mProgressDownLoad);
    }

    private int mProgressHitCount = 0;

    /**
     * Counts stop requests and dismisses the dialog only from the second one on: after
     * showDownLoad one PROGRESS_STOP leaves it shown, and a second closes it. Being synchronized,
     * the count is changed by one caller at a time.
     */
    private synchronized void stopDownLoad() {
        mProgressHitCount++;
        if (mProgressHitCount >= 2) {
            ProgressDialogUtil.dismiss(mProgressDownLoad);
        }
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * activity. It turns PROGRESS_SHOW into showDownLoad and PROGRESS_STOP into stopDownLoad on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_SHOW) {
                showDownLoad();
            } else if (msg.what == PROGRESS_STOP) {
                stopDownLoad();
            }
        }
    };

    /**
     * A refresh reruns all of init, including a new server request for all events.
     */
    @Override
    protected void onRefresh() {
        init();
    }
}
