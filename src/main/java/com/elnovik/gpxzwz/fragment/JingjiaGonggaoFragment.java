/*
 * Shows a paged list of rows (title, time range, image, amount, deposit and a status badge) loaded
 * from one address, with a popup that sets filter values sent along with every request.
 * onCreateView builds the view and starts an automatic refresh. MyListener posts the page number,
 * page size, a fixed status and the five filter strings through the application's Volley queue,
 * parses the JSON reply into arrayList and advances pageNum. A refresh replaces the list from page
 * 1, while load-more appends the page at pageNum. MyAdapter draws rows straight from that shared
 * arrayList, and tapping a row opens the detail screen with the row's tnId and tnTitle. The filter
 * popup only writes the filter fields; they take effect when its confirm or clear button starts a
 * new refresh.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.AuctionDetailActivity;
import com.elnovik.gpxzwz.activity.MainActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.view.CustomDatePicker;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its view and list state in fields, so a later onCreateView on the same instance reuses
 * them instead of rebuilding and reloading.
 */
public class JingjiaGonggaoFragment extends Fragment
{
    private static final String TAG = JingjiaGonggaoFragment.class.getSimpleName();

    /**
     * A bar in the host activity, not in this fragment's layout; the filter popup drops down below
     * it.
     */
    private LinearLayout linearLayoutLine;
    /**
     * Inflated once and kept; onCreateView detaches it from any old parent before returning it
     * again.
     */
    private View rootView = null;
    private ListView listView;
    /**
     * Every refresh and load-more posts to this one address; only the form fields differ.
     */
    private String url = "http://app.trade-notice.example/api/tradeNotice/getList.json";
    private MyAdapter adapter;
    private PullToRefreshLayout ptrl;
    private RequestQueue mQueue;
    /**
     * Rows shared by both response listeners and MyAdapter. Each map holds tnId, tnTitle,
     * tnDeposit, tnType, tsStatus, tsStartTime, tsEndTime, tnNum, tnUnits and picUrl, and a row's
     * index is also its list position.
     */
    private ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

    private TextView txtShaiXuan;

    /**
     * Replaced with a new window on every showDialog call; the clear and confirm handlers dismiss
     * the latest one.
     */
    private PopupWindow popupWindowShaiXuan;

    //请求接口时的pageNum
    private int pageNum = 1;

    /**
     * Stays true until the first response that parses. Until then, onCreateView repeats its
     * one-time setup and the list has no adapter. The refresh listener and the load-more listener
     * can each clear it.
     */
    private boolean isFirstIn = true;

    /**
     * The five filter values are sent on every request, and an empty string means that filter is
     * unset. The popup's listeners and its clear button are the only code that writes them.
     */
    private String tnCreTime = "";//发布时间
    private String tnModtime = "";//结束时间
    private String classOne = "";//竞价类别
    private String tsSiteType = "";//所属标识：铺盘；单品
    private String tsType = "";//竞价状态：进行中开始；即将开始

    /**
     * Source of the shared request queue, read during first-time setup.
     */
    private MyApplication myApplication;

    /**
     * Reuses the cached root view, and runs setup (queue, list, row click, adapter, refresh
     * listener, automatic first load) only while isFirstIn holds. The filter button's click
     * listener is set on every call, and linearLayoutLine is looked up again in the activity each
     * time.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        linearLayoutLine = (LinearLayout)getActivity().findViewById(R.id.linearLayoutLine);
        if (rootView == null){
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }
        // A view can have only one parent, so a cached root still attached to the previous
        // container must be removed before the fragment hands it back.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        // If the first request fails to parse or errors, isFirstIn stays true, and the next
        // onCreateView repeats this block: it creates a new adapter and starts another refresh.
        if (isFirstIn){
            myApplication = (MyApplication)getActivity().getApplication();
            mQueue = myApplication.getQueue();
            listView = (ListView)rootView.findViewById(R.id.listView);
            txtShaiXuan = (TextView)rootView.findViewById(R.id.txtShaiXuan);
            txtShaiXuan.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, "onItemClick " + i);
                    //跳转详情页
                    Intent intent = new Intent(getActivity(), AuctionDetailActivity.class);
                    // Position i indexes arrayList directly, as the list is given no header rows
                    // here; the detail screen receives the row's id and title as string extras.
                    intent.putExtra("tnId", arrayList.get(i).get("tnId"));
                    intent.putExtra("tnTitle", arrayList.get(i).get("tnTitle"));
                    startActivity(intent);
                }
            });

            // Created here, but attached to the list only after the first parsed response.
            adapter = new MyAdapter(getActivity());
            ptrl = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
            ptrl.setOnRefreshListener(new MyListener());
            // Starts the first load through MyListener.onRefresh, which fetches page 1 with the
            // current filter values (all empty on first creation).
            ptrl.autoRefresh();
        }


        // Set outside the first-time block so the button keeps working whenever the cached view is
        // handed back.
        txtShaiXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return rootView;
    }

    /**
     * Only logs; no loading happens here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    /**
     * 弹出筛选框
     */
    private void showDialog() {
        // Each call inflates a new popup view, so its boxes and time labels start from the layout,
        // not from the filter fields. Those fields keep their earlier values until they are
        // changed or cleared.
        View view =LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_bottom, null);
        // Full-size and focusable, with the mask colour as background and outside touches set not
        // to dismiss it.
        popupWindowShaiXuan = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindowShaiXuan.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        popupWindowShaiXuan.setOutsideTouchable(false);
        popupWindowShaiXuan.showAsDropDown(linearLayoutLine);

        // Seven boxes in three groups: three category boxes, two status boxes and two site-type
        // boxes. Each listener restyles its group and unchecks the other boxes in that group, so
        // at most one box per group stays checked.
        final CheckBox rbTypeOne = (CheckBox)view.findViewById(R.id.rbTypeOne);
        final CheckBox rbTypeTwo = (CheckBox)view.findViewById(R.id.rbTypeTwo);
        final CheckBox rbTypeThree = (CheckBox)view.findViewById(R.id.rbTypeThree);
        final CheckBox rbJinXing = (CheckBox)view.findViewById(R.id.rbJinXing);
        final CheckBox rbKiaShi = (CheckBox)view.findViewById(R.id.rbKiaShi);
        final CheckBox rbTypePinPan = (CheckBox)view.findViewById(R.id.rbTypePinPan);
        final CheckBox rbTypeDanPin = (CheckBox)view.findViewById(R.id.rbTypeDanPin);

        final TextView txtStartTime = (TextView)view.findViewById(R.id.txtStartTime);
        final TextView txtEndTime = (TextView)view.findViewById(R.id.txtEndTime);
        TextView txtClean = (TextView)view.findViewById(R.id.txtClean);
        TextView txtQueDing = (TextView)view.findViewById(R.id.txtQueDing);

        LinearLayout linearLayoutProType = (LinearLayout)view.findViewById(R.id.linearLayoutProType);
        // Entries 0, 1 and 2 label the three boxes; a box without its entry is hidden. With an
        // empty list the category row is hidden and classOne cannot be set from here.
        if (MainActivity.leiBieList.size() > 0){
            linearLayoutProType.setVisibility(View.VISIBLE);
            rbTypeOne.setText(MainActivity.leiBieList.get(0).getMessage());
            if (MainActivity.leiBieList.size() > 1) rbTypeTwo.setText(MainActivity.leiBieList.get(1).getMessage()); else rbTypeTwo.setVisibility(View.GONE);
            if (MainActivity.leiBieList.size() > 2) rbTypeThree.setText(MainActivity.leiBieList.get(2).getMessage()); else rbTypeThree.setVisibility(View.GONE);
        }else {
            linearLayoutProType.setVisibility(View.GONE);
        }


        // This status box maps to "0" and the other one to "1"; unchecking sets tsType back to
        // empty. A red background and red text mark the chosen box, and the plain drawable and
        // text1 colour mark the rest.
        rbJinXing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    tsType = "0";
                    rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbJinXing.setTextColor(getResources().getColor(R.color.red));
                    rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbKiaShi.setTextColor(getResources().getColor(R.color.text1));
                    rbKiaShi.setChecked(false);
                }else {
                    rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbJinXing.setTextColor(getResources().getColor(R.color.text1));
                    tsType = "";
                }
            }
        });

        rbKiaShi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    tsType = "1";
                    rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbJinXing.setTextColor(getResources().getColor(R.color.text1));
                    rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbKiaShi.setTextColor(getResources().getColor(R.color.red));
                    rbJinXing.setChecked(false);
                }else {
                    tsType = "";
                    rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbKiaShi.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Stores the id of leiBieList entry 0 in classOne; boxes two and three read entries 1 and
        // 2 the same way. A box is hidden when its entry is missing at the time the popup is
        // built.
        rbTypeOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    classOne = MainActivity.leiBieList.get(0).getLeibieid();
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.red));
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeTwo.setChecked(false);
                    rbTypeThree.setChecked(false);
                }else {
                    classOne = "";
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        rbTypeTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    classOne = MainActivity.leiBieList.get(1).getLeibieid();
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.red));
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeOne.setChecked(false);
                    rbTypeThree.setChecked(false);
                }else {
                    classOne = "";
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        rbTypeThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    classOne = MainActivity.leiBieList.get(2).getLeibieid();
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.red));
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeOne.setChecked(false);
                    rbTypeTwo.setChecked(false);
                }else {
                    classOne = "";
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Site type: this box stores "1" and the other site-type box stores "0"; unchecking either
        // sets tsSiteType back to empty.
        rbTypePinPan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    tsSiteType = "1";
                    rbTypePinPan.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypePinPan.setTextColor(getResources().getColor(R.color.red));
                    rbTypeDanPin.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeDanPin.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeDanPin.setChecked(false);
                }else {
                    tsSiteType = "";
                    rbTypePinPan.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypePinPan.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        rbTypeDanPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    tsSiteType = "0";
                    rbTypeDanPin.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeDanPin.setTextColor(getResources().getColor(R.color.red));
                    rbTypePinPan.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypePinPan.setTextColor(getResources().getColor(R.color.text1));
                    rbTypePinPan.setChecked(false);
                }else {
                    tsSiteType = "";
                    rbTypeDanPin.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeDanPin.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Opens a date picker. The chosen time, in yyyy-MM-dd HH:mm form, is shown on the label
        // and stored as tnCreTime, which is sent with the next request.
        txtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // now is both the earliest selectable time and the picker's starting position.
                // "2099-12-31 00:00" is the latest selectable time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String now = sdf.format(new Date());
                CustomDatePicker customDatePickerGongGao  = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        txtStartTime.setText(time);
                        tnCreTime = time;
                    }
                }, now, "2099-12-31 00:00"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
                customDatePickerGongGao.showSpecificTime(true);
                customDatePickerGongGao.setIsLoop(false); // 不允许循环滚动
                customDatePickerGongGao.show(now);
            }
        });

        // Uses the same picker bounds as the start time, from now to 2099-12-31 00:00, and stores
        // the result in tnModtime.
        txtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String now = sdf.format(new Date());
                CustomDatePicker customDatePickerGongGao  = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        txtEndTime.setText(time);
                        tnModtime = time;
                    }
                }, now, "2099-12-31 00:00"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
                customDatePickerGongGao.showSpecificTime(true);
                customDatePickerGongGao.setIsLoop(false); // 不允许循环滚动
                customDatePickerGongGao.show(now);
            }
        });

        // Resets the box styles and time labels in this popup, empties all five filter fields,
        // reloads page 1 without filters and closes the popup.
        txtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbTypeThree.setTextColor(getResources().getColor(R.color.text1));
                rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbKiaShi.setTextColor(getResources().getColor(R.color.text1));
                rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbJinXing.setTextColor(getResources().getColor(R.color.text1));

                // Labels go back to the prompt text; the stored times are cleared just below.
                txtStartTime.setText("请选择时间>>");
                txtEndTime.setText("请选择时间>>");

                tnCreTime = "";//发布时间
                tnModtime = "";//结束时间
                classOne = "";//竞价类别
                tsSiteType = "";//所属标识：铺盘；单品
                tsType = "";//竞价状态：进行中开始；即将开始

                // The fields are emptied above before this refresh starts, so its request is built
                // from the empty values.
                ptrl.setOnRefreshListener(new MyListener());
                ptrl.autoRefresh();

                popupWindowShaiXuan.dismiss();
            }
        });

        // Applies whatever the filter fields now hold by reloading from page 1, then closes the
        // popup.
        txtQueDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrl.setOnRefreshListener(new MyListener());
                ptrl.autoRefresh();
                popupWindowShaiXuan.dismiss();
            }
        });
    }




    /**
     * Both callbacks build the same form fields from the current filters and post them. They
     * differ in the page sent and in whether arrayList is cleared or appended to. The listener
     * holds no state of its own, so installing a new instance changes only the object.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener
    {

        /**
         * Reloads from page 1. The reply replaces arrayList, and after a parsed reply pageNum ends
         * at 2, so the next load-more asks for page 2.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
        {
            //下拉刷新时将pageNum重置为 1
            pageNum = 1;
            // The fields are the page number, a page size of 5 rows and a fixed status of "0",
            // then the five filters, which are sent as empty strings when unset.
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("status", "0");
            mParams.put("tnCreTime", tnCreTime);
            mParams.put("tnModtime", tnModtime);
            mParams.put("classOne", classOne);
            mParams.put("tsSiteType", tsSiteType);
            mParams.put("tsType", tsType);


            File file = null;
            // Posted through MultipartRequest with a null file under the name uploadFile and
            // mParams as the form fields. The retry policy set below gives a 20000 ms timeout and
            // one retry. With a multiplier of 1.0, Volley adds the current timeout again, so the
            // retry waits 40000 ms, roughly 60 seconds in all before the error listener runs.
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Cleared before parsing, so a reply whose JSON fails leaves the list empty,
                    // or holding only the rows parsed before the failure.
                    arrayList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing "object" array, or a row missing any key from tnId to
                        // tsEndTime, throws JSONException and goes to the catch branch.
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        if (jsonArray.length() != 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jo = (JSONObject)jsonArray.get(i);
                                String tnId = jo.getString("tnId");
                                String tnTitle = jo.getString("tnTitle");
                                String tnDeposit = jo.getString("tnDeposit");
                                String tnType = jo.getString("tnType");
                                String tsStatus = jo.getString("tsStatus");
                                String tsStartTime = jo.getString("tsStartTime");
                                String tsEndTime = jo.getString("tsEndTime");

                                // tnNum and tnUnits are optional. Without tnNum the row shows the
                                // placeholder text and an empty unit, and tnUnits is read only
                                // when tnNum exists.
                                String tnNum = "暂无";
                                String tnUnits = "";
                                if (jo.has("tnNum")){
                                    tnNum = jo.getString("tnNum");
                                    if (jo.has("tnUnits")){
                                        tnUnits = jo.getString("tnUnits");
                                    }
                                }

                                // Left null when tnPic is absent. The adapter then puts the text
                                // "null" into the image path, because string concatenation turns a
                                // null into "null".
                                String picUrl = null;
                                if (jo.has("tnPic")) {
                                    picUrl = jo.getString("tnPic");
                                }

                                HashMap<String,String> map = new HashMap<>();
                                map.put("tnId", tnId);
                                map.put("tnTitle", tnTitle);
                                map.put("tnDeposit", tnDeposit);
                                map.put("tnType", tnType);

                                map.put("tsStatus", tsStatus);
                                map.put("tsStartTime", tsStartTime);
                                map.put("tsEndTime", tsEndTime);
                                map.put("tnNum", tnNum);
                                map.put("tnUnits", tnUnits);
                                map.put("picUrl", picUrl);

                                arrayList.add(map);
                            }
                        }else {
                            // An empty page only shows a toast, and only while the fragment is
                            // attached to an activity. The code after it still runs, so after a
                            // refresh the list ends up empty.
                            if (JingjiaGonggaoFragment.this != null && JingjiaGonggaoFragment.this.isAdded()
                                    && JingjiaGonggaoFragment.this.getActivity() != null)
                                Toast.makeText(JingjiaGonggaoFragment.this.getActivity().getApplicationContext(), "没有更多信息",
                                        Toast.LENGTH_SHORT).show();
                        }
                        /** 一定要将这个放到这里，等第一次请求成功后才给 adapter设置，否则不协调 */
                        if (isFirstIn){
                            // Shared with onLoadMore, so whichever parsed reply comes first
                            // attaches the adapter; later replies only notify it.
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        //刷新成功后pageNum+1，这样才便于加载下一页
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The list was already cleared or partly refilled: tell the adapter and
                        // report the failure, leaving pageNum as it was.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    // 千万要在这里停止刷新，否则不管你服务器请求的情况如何，都不会停止刷新动画的
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list and pageNum are left unchanged on this path.
                    Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"error,response = "+error.getMessage());
                    // 1 is passed from this error path and from a response whose JSON failed to
                    // parse.
                    pullToRefreshLayout.refreshFinish(1);
                }
            },"uploadFile",file,mParams);
            //设置请求的超时与重试
            request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
            //将请求加入全局队列中
            mQueue.add(request);
        }

        /**
         * Fetches the page at pageNum and appends it. After a refresh pageNum is 2, so the first
         * load-more asks for page 2 and leaves pageNum at 3. pageNum also advances after an empty
         * page, so the next call asks for the page after that one.
         */
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
        {
            // 加载下一页
            Map<String, String> mParams = new HashMap<>();
            // Unlike onRefresh, pageNum is sent as it stands, without being reset.
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("status", "0");
            mParams.put("tnCreTime", tnCreTime);
            mParams.put("tnModtime", tnModtime);
            mParams.put("classOne", classOne);
            mParams.put("tsSiteType", tsSiteType);
            mParams.put("tsType", tsType);


            File file = null;
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Row count before this page; the catch branch trims the list back to it.
                    // Example: with 10 rows, a page that fails on its third row leaves 12, and the
                    // trim removes the 2 rows just added.
                    int before = arrayList.size();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        // Rows are appended after the existing ones in the order of the array; an
                        // empty array keeps the list as it was.
                        if (jsonArray.length() != 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jo = (JSONObject)jsonArray.get(i);
                                String tnId = jo.getString("tnId");
                                String tnTitle = jo.getString("tnTitle");
                                String tnDeposit = jo.getString("tnDeposit");
                                String tnType = jo.getString("tnType");
                                String tsStatus = jo.getString("tsStatus");
                                String tsStartTime = jo.getString("tsStartTime");
                                String tsEndTime = jo.getString("tsEndTime");

                                String tnNum = "暂无";
                                String tnUnits = "";
                                if (jo.has("tnNum")){
                                    tnNum = jo.getString("tnNum");
                                    if (jo.has("tnUnits")){
                                        tnUnits = jo.getString("tnUnits");
                                    }
                                }

                                String picUrl = null;
                                if (jo.has("tnPic")) {
                                    picUrl = jo.getString("tnPic");
                                }

                                HashMap<String,String> map = new HashMap<>();
                                map.put("tnId", tnId);
                                map.put("tnTitle", tnTitle);
                                map.put("tnDeposit", tnDeposit);
                                map.put("tnType", tnType);

                                map.put("tsStatus", tsStatus);
                                map.put("tsStartTime", tsStartTime);
                                map.put("tsEndTime", tsEndTime);
                                map.put("tnNum", tnNum);
                                map.put("tnUnits", tnUnits);
                                map.put("picUrl", picUrl);

                                arrayList.add(map);
                            }
                        }else {
                            if (JingjiaGonggaoFragment.this != null && JingjiaGonggaoFragment.this.isAdded()
                                    && JingjiaGonggaoFragment.this.getActivity() != null)
                                Toast.makeText(JingjiaGonggaoFragment.this.getActivity().getApplicationContext(), "没有更多信息",
                                        Toast.LENGTH_SHORT).show();
                        }
                        /** 一定要将这个放到这里，等第一次请求成功后才给 adapter设置，否则不协调 */
                        if (isFirstIn){
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        //刷新成功后page+1，这样才便于加载下一页
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Drops the rows this page had already appended, so the same page can be
                        // asked for again without duplicates.
                        arrayList.subList(before, arrayList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    // 千万要在这里停止刷新，否则不管你服务器请求的情况如何，都不会停止刷新动画的
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"error,response = "+error.getMessage());
                    // A failure leaves arrayList and pageNum as they were, so pulling up again
                    // asks for the same page.
                    pullToRefreshLayout.refreshFinish(1);
                }
            },"uploadFile",file,mParams);
            //设置请求的超时与重试
            request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
            //将请求加入全局队列中
            mQueue.add(request);
        }

    }


    /**
     * Draws arrayList rows. As an inner class it reads the fragment's list directly, so the
     * listeners only need to notify it after changing that list.
     */
    public class MyAdapter extends BaseAdapter {
        /**布局加载器*/
        private LayoutInflater mInflater = null;
        /**
         * Takes its inflater from the context given at creation, which is the activity during
         * first-time setup.
         */
        private MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return arrayList.size();
        }

        /**
         * Returns the position itself, not the row map; code that needs row data reads arrayList,
         * as the item click listener does.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // 获得ViewHolder对象
            ViewHolder holder;
            // Rows are recycled: a new row view is inflated only when none is passed in, and its
            // children are looked up once and cached in a ViewHolder tag.
            if(view == null) {
                holder = new ViewHolder();
                // 导入布局并赋值给convertview
                view = mInflater.inflate(R.layout.listview_jingjia_gonggao_item, null);
                holder.image = (ImageView) view.findViewById(R.id.imageView);
                holder.statusIV = (ImageView)view.findViewById(R.id.statusIV);
                holder.title = (TextView) view.findViewById(R.id.titleTV);
                holder.time = (TextView) view.findViewById(R.id.fabuTimeTV);
                holder.moshi = (TextView) view.findViewById(R.id.moshiTV);
                holder.shuliang = (TextView) view.findViewById(R.id.numTV);
                holder.baozhengjin = (TextView) view.findViewById(R.id.baozhengjinTV);
                // 为view设置标签
                view.setTag(holder);
            }else {
                // 取出holder
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(arrayList.get(i).get("tnTitle"));
            // Start and end times are joined with a single hyphen, as the server sent them.
            String time = arrayList.get(i).get("tsStartTime") + "-"
                    + arrayList.get(i).get("tsEndTime");
            holder.time.setText(time);

            // The image path is the fixed upload prefix plus the row's picUrl, resized to 120 by
            // 100. The default image shows while loading and on error.
            Picasso.with(getActivity()).load("http://img.trade-notice.example/Upload/"+arrayList.get(i).get("picUrl"))
                    .placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default).resize(120,100).into(holder.image);

            // Amount and unit are joined directly: tnNum "10" with tnUnits "kg" gives 数量：10kg. A
            // row without tnNum shows the placeholder and no unit.
            String shuliang = arrayList.get(i).get("tnNum")+arrayList.get(i).get("tnUnits");
            holder.shuliang.setText("数量："+shuliang);
            String baozhengjin = arrayList.get(i).get("tnDeposit");
            holder.baozhengjin.setText("¥"+baozhengjin);

            // Status "0" and "1" each choose one of two badges. For any other value the badge is
            // not set here, so a recycled row keeps its earlier one.
            String status = arrayList.get(i).get("tsStatus");
            if ("0".equals(status)){
                holder.statusIV.setImageResource(R.mipmap.list_item_zhengzaijinxing);
            }else if ("1".equals(status)){
                holder.statusIV.setImageResource(R.mipmap.list_item_jijiangkaishi);
            }
            return view;
        }
    }

    /**
     * 列表项视图缓存
     */
    static class ViewHolder {
        /**
         * Child views of one row, found once when the row is inflated and reused on each later
         * bind.
         */
        public ImageView image;
        public ImageView statusIV;//标志是正在进行还是即将开始
        public TextView title;
        public TextView time;//发布时间
        public TextView moshi;//模式
        public TextView shuliang;//数量，重量
        public TextView baozhengjin;//保证金

    }


}
