/*
 * Shows a paged list of idle items fetched from a server, filtered by three tabs: product state,
 * product category and keyword. Tab clicks open drop-down popups or start KeyworkActivity, and a
 * choice rewrites the tab label and calls autoRefresh. MyListener then builds the request
 * parameters from the label texts, where a label equal to its placeholder means no filter, and
 * sends a Volley MultipartRequest. The JSON reply is parsed into maps in arrayList, which
 * MyAdapter renders, and a row tap opens DeviceDetailActivity with that row's piId and piName.
 * Refresh and load-more share pageNum and arrayList, and the category id is read from
 * searchListLeiBie at the static position, so a category must be picked in showPopupwindowLeiBie
 * before a category-filtered request.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.beans.SearchBean;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList1Activity extends BaseActivity {

    private static final String TAG = DeviceList1Activity.class.getSimpleName();

    private ListView listView;
    private Button filterBtn;
    private ImageButton returnBtn;

    /**
     * Endpoint used by both onRefresh and onLoadMore; the page and the filters travel as form
     * parameters, not in the URL.
     */
    private String url = "http://app.example/xy/product/list.json";
    private MyAdapter adapter;
    /**
     * One map per list row, with keys piId, piName, piCpxh, piCpcd, piGzxs, picUrl, piUnit and
     * piNumber. MyAdapter reads it directly by row index, onRefresh clears it and onLoadMore
     * appends to it.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    private PullToRefreshLayout ptrl;

    /**
     * Page number sent with the next request. onRefresh resets it to 1 and each successfully
     * parsed reply adds one, so after a refresh the first load-more asks for page 2. A JSON
     * failure leaves it unchanged, so the same page is asked for again.
     */
    private int pageNum = 1;
    /**
     * The adapter is attached to listView only on the first parsed reply, and later replies just
     * notify it. Until then the list has no adapter and shows nothing.
     */
    private boolean isFirstIn = true;

    private TextView txtZhuangTai;   //产品状态、产品类别、关键字
    /**
     * All three popups are built once in initView and reused each time a tab opens them.
     */
    private PopupWindow popupWindowZhuangTai, popupWindowLeiBie, popupWindowKeyword;
    private View viewZhuangTai, viewLeiBie, viewKeyword;
    private LinearLayout linearLayoutLine;
    private TextView txtLeiBie;
    private TextView txtKeyword;
    private SearchAdapter searchAdapter;
    /**
     * Rebuilt with five fixed rows every time the state popup opens; index 0 is the placeholder
     * row.
     */
    private List<SearchBean> searchList = new ArrayList<>();
    /**
     * Holds the placeholder row at index 0 followed by MainActivity.leiBieList, so its indexes
     * match the rows the category popup shows.
     */
    private List<SearchBean> searchListLeiBie = new ArrayList<>();
    /**
     * Index into searchListLeiBie of the chosen category, read by both MyListener methods to get
     * the category id. Being static, it is shared by every instance of this activity. Picking
     * index 0 puts the placeholder text back on the label, so no category parameter is sent.
     */
    private static int position = 0;
    
    /**
     * Each of these three flags is true while its tab is closed, so the next click opens it. Every
     * tab click sets the other two flags back to true, so only one tab is marked open at a time.
     */
    private boolean isZhuangTai = true;
    private boolean isLeiBie = true;
    private boolean isKeyword = true;
    
    private MyApplication myApplication;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list1);
        myApplication = (MyApplication) getApplication();
        // The request queue comes from the application object, so requests from this screen share
        // it.
        mQueue = myApplication.getQueue();
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        //关键字已设置时刷新
        if(!txtKeyword.getText().equals("关键字")){
            // A fresh MyListener is installed before each autoRefresh. It keeps no state of its
            // own; everything it reads lives in the activity's fields.
            ptrl.setOnRefreshListener(new MyListener());
            ptrl.autoRefresh();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 关键字页返回：设置关键字，onResume 随后按它刷新
        if (requestCode == 1 && resultCode == RESULT_OK) {
            txtKeyword.setText(data.getStringExtra("keyword"));
        }
        // These reset steps run for any result, including a cancelled one, so the keyword tab
        // loses its green open look and its next tap starts KeyworkActivity again.
        isKeyword = true;
        Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);      //向下箭头
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        txtKeyword.setCompoundDrawables(null, null, drawable1, null);
        txtKeyword.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("闲置物资");
        txtZhuangTai = (TextView) findViewById(R.id.txtZhuangTai);
        txtLeiBie = (TextView) findViewById(R.id.txtLeiBie);
        linearLayoutLine = (LinearLayout) findViewById(R.id.linearLayoutLine);
        txtKeyword = (TextView) findViewById(R.id.txtKeyword);

        listView = (ListView) findViewById(R.id.listView);
        // The tapped position indexes arrayList directly, because MyAdapter shows one row per map
        // in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick " + position);
                Intent intent = new Intent(DeviceList1Activity.this,DeviceDetailActivity.class);
                intent.putExtra("piId",arrayList.get(position).get("piId"));
                intent.putExtra("piName",arrayList.get(position).get("piName"));
                startActivity(intent);
            }
        });
        adapter = new MyAdapter(this);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new MyListener());
        // autoRefresh ends in MyListener.onRefresh, which loads page 1. At this point every label
        // still shows its placeholder, so no filter is sent.
        ptrl.autoRefresh();  //进入界面后，自动刷新

        //给产品状态列表初始化
        viewZhuangTai = LayoutInflater.from(this).inflate(R.layout.popupwindow_zhuangtai, null);
        // Full-screen popup with the mask colour as background; showPopupwindowZhuangTai shows it
        // below linearLayoutLine. It is created with focusable false, while the keyword popup
        // below uses true.
        popupWindowZhuangTai = new PopupWindow(viewZhuangTai, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindowZhuangTai.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));

        //给产品分类列表初始化
        viewLeiBie = LayoutInflater.from(this).inflate(R.layout.popupwindow_leibie, null);
        popupWindowLeiBie = new PopupWindow(viewLeiBie, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindowLeiBie.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        
        //关键字
        viewKeyword = LayoutInflater.from(this).inflate(R.layout.popupwindow_keywork, null);
        popupWindowKeyword = new PopupWindow(viewKeyword, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowKeyword.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));

        // The up arrow marks the open tab (green text) and drawable1, the down arrow, marks closed
        // tabs. Bounds must be set because setCompoundDrawables draws each drawable with its own
        // bounds, which are empty until set.
        final Drawable drawable = getResources().getDrawable(R.mipmap.up2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        final Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        
        // Closes the other two popups and resets their flags, then toggles the state tab. Opening
        // it repaints all three labels and shows the popup; closing it repaints all three as
        // closed and dismisses the popup.
        txtZhuangTai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowKeyword.isShowing()) {
                    popupWindowKeyword.dismiss();
                }
                if (popupWindowLeiBie.isShowing()) {
                    popupWindowLeiBie.dismiss();
                }
                isKeyword = true;
                isLeiBie = true;
                if (isZhuangTai) {
                    isZhuangTai = false;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.green));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    //查询产品状态类别
                    showPopupwindowZhuangTai();

                } else {
                    isZhuangTai = true;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    popupWindowZhuangTai.dismiss();
                }
                // Debug print of the flag after the toggle.
                System.out.println("@@@@ isZhuangTai="+isZhuangTai);

            }
        });
        // Same pattern as the state tab, applied to the category tab and its popup.
        txtLeiBie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isZhuangTai = true;
                isKeyword = true;
                if (popupWindowKeyword.isShowing()) {
                    popupWindowKeyword.dismiss();
                }
                if (popupWindowZhuangTai.isShowing()) {
                    popupWindowZhuangTai.dismiss();
                }
                if (isLeiBie) {
                    isLeiBie = false;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.green));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    showPopupwindowLeiBie();

                } else {
                    isLeiBie = true;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    popupWindowLeiBie.dismiss();
                }
                System.out.println("@@@@ isLeiBie="+isLeiBie);
            }
        });
        txtKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLeiBie = true;
                isZhuangTai = true;
                if (popupWindowLeiBie.isShowing()) {
                    popupWindowLeiBie.dismiss();
                }
                if (popupWindowZhuangTai.isShowing()) {
                    popupWindowZhuangTai.dismiss();
                }
                // There is no else branch. isKeyword stays false after KeyworkActivity opens, until
                // onActivityResult or the state or category tab resets it to true.
                if (isKeyword) {
                    isKeyword = false;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.green));
                    // Request code 1 is what onActivityResult checks before reading the keyword
                    // extra.
                    Intent intent = new Intent(DeviceList1Activity.this,KeyworkActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    /**
     * The rows are rebuilt on every open. The chosen row's text itself becomes the piDqzt
     * parameter, and choosing row 0 brings the placeholder label back, which drops the state
     * filter.
     */
    private void showPopupwindowZhuangTai() {
        searchList.clear();  //清除数据

        searchList.add(new SearchBean("产品状态", R.mipmap.ic_productstatus_0));
        searchList.add(new SearchBean("正常使用", R.mipmap.ic_productstatus_1));
        searchList.add(new SearchBean("故障", R.mipmap.ic_productstatus_2));
        searchList.add(new SearchBean("报废", R.mipmap.ic_productstatus_3));
        searchList.add(new SearchBean("其他", R.mipmap.ic_productstatus_4));

        popupWindowZhuangTai.setOutsideTouchable(false);   //点空白处不自动消失
        popupWindowZhuangTai.showAsDropDown(linearLayoutLine);

        // A new SearchAdapter and a new item listener are set on each open, replacing the previous
        // ones.
        ListView listViewZhuangTai = (ListView) viewZhuangTai.findViewById(R.id.listViewZhuangTai);

        searchAdapter = new SearchAdapter(searchList);

        listViewZhuangTai.setAdapter(searchAdapter);

        listViewZhuangTai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowZhuangTai.dismiss();
                txtZhuangTai.setText(searchList.get(position).getMessage());
                Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);      //向下箭头
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                // Re-running the refresh after a pick sends page 1 with the new state label.
                ptrl.setOnRefreshListener(new MyListener());
                ptrl.autoRefresh();
            }
        });
    }

    /**
     * Rebuilds the category rows from MainActivity.leiBieList on each open, with the placeholder
     * row at index 0. The index stored on a pick stays meaningful only while searchListLeiBie
     * holds the same rows, since both refresh methods read searchListLeiBie.get(position).
     */
    private void showPopupwindowLeiBie() {

        searchListLeiBie.clear();  //清除数据

        searchListLeiBie.add(0, new SearchBean("产品类别", R.mipmap.ic_productcategory));
        searchListLeiBie.addAll(MainActivity.leiBieList);

        // The background is set again here, as it already is in initView.
        popupWindowLeiBie.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        popupWindowLeiBie.setOutsideTouchable(false);   //点空白处不自动消失
        popupWindowLeiBie.showAsDropDown(linearLayoutLine);

        ListView listViewLeiBie = (ListView) viewLeiBie.findViewById(R.id.listViewLeiBie);

        searchAdapter = new SearchAdapter(searchListLeiBie);

        listViewLeiBie.setAdapter(searchAdapter);

        listViewLeiBie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The class name is needed because the parameter named position hides the static
                // field.
                DeviceList1Activity.position = position;
                popupWindowLeiBie.dismiss();
                txtLeiBie.setText(searchListLeiBie.get(position).getMessage());
                Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);      //向下箭头
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                ptrl.setOnRefreshListener(new MyListener());
                ptrl.autoRefresh();
            }
        });
    }

    /**
     * Pull-to-refresh callbacks. onRefresh replaces the list with page 1, and onLoadMore appends
     * the page in pageNum. Both build the same filter parameters from the tab labels and finish
     * the gesture with refreshFinish(0) on success or refreshFinish(1) on failure.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            pageNum = 1;  //下拉刷新，第一页每页5条数据
            //上传的参数
            Map<String, String> mParams = new HashMap<String, String>();
            // Fixed page size of 5. For example, after a refresh pageNum is 2, so the next
            // load-more sends pageNum 2 and pageSize 5.
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", 5 + "");
            // A label still equal to its placeholder means that filter is left out of the request.
            if(!txtZhuangTai.getText().toString().equals("产品状态")){
                mParams.put("piDqzt", txtZhuangTai.getText().toString());  //产品状态
            }
            if(!txtLeiBie.getText().toString().equals("产品类别")){
                // Reads the id of the category stored at position. It depends on searchListLeiBie
                // having been filled by showPopupwindowLeiBie.
                mParams.put("piCateFirst.proCategoryId", searchListLeiBie.get(position).getLeibieid());  //产品类别id
            }
            if(!txtKeyword.getText().toString().equals("关键字")){
                mParams.put("piName", txtKeyword.getText().toString());  //关键字
            }

            // No file is built; the query is carried by mParams.
            File file = null;

            //实例化MultipartRequest
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    //清空数据
                    arrayList.clear();
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(response);
                        JSONArray jsonArray = jo.getJSONArray("object");
                        // An empty array shows the no-more-data toast and leaves the list empty
                        // after the clear; pageNum still advances below.
                        if (jsonArray.length() != 0) {
                            //获取闲置列表
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo1 = (JSONObject) jsonArray.get(i);
                                // getString throws JSONException when piId, piName, piNumber or
                                // piUnit is missing. That stops the loop for the whole page. Rows
                                // added before the bad one stay in arrayList, and the catch
                                // notifies the adapter and reports the failure.
                                String piId = jo1.getString("piId");
                                String piName = jo1.getString("piName");
                                String piNumber = jo1.getString("piNumber");   //数量
                                String piUnit = jo1.getString("piUnit");
                                String piCpxh = "暂无";
                                if (jo1.has("piCpxh")) {
                                    piCpxh = jo1.getString("piCpxh");
                                }
                                String piCpcd = "暂无";
                                if (jo1.has("piCpcd")) {
                                    piCpcd = jo1.getString("piCpcd");
                                }
                                String piGzxs = "暂无";
                                if (jo1.has("piGzxs")) {
                                    piGzxs = jo1.getString("piGzxs");
                                }
                                String picUrl = null;
                                if (jo1.has("picUrl")) {
                                    picUrl = jo1.getString("picUrl");
                                }
                                HashMap<String, String> map = new HashMap<String, String>();  //用于保存单一数据
                                map.put("piId", piId);
                                map.put("piName", piName);
                                map.put("piCpxh", piCpxh);
                                map.put("piCpcd", piCpcd);
                                map.put("piGzxs", piGzxs);
                                map.put("picUrl", picUrl);
                                map.put("piUnit", piUnit);
                                map.put("piNumber", piNumber);
                                arrayList.add(map);
                            }
                        } else {
                            Toast.makeText(DeviceList1Activity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                        // listView绑定数据适配器
                        if (isFirstIn) {
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        } else {
                            //更新数据
                            adapter.notifyDataSetChanged();
                        }
                        // Only reached when the whole reply parsed.
                        pageNum++;   //下一页
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        // 1 is the failure code passed to the layout, as in the error listener.
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());
                    // 千万别忘了告诉控件刷新失败了哦！
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);

            // 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
            // 20 s and there are at most two attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));

            //执行请求
            mQueue.add(request);
        }

        /**
         * Unlike onRefresh, it neither resets pageNum nor clears arrayList, so earlier pages stay
         * and the new rows are appended.
         */
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            //上传的参数
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", 5 + "");
            if(!txtZhuangTai.getText().toString().equals("产品状态")){
                mParams.put("piDqzt", txtZhuangTai.getText().toString());
            }
            if(!txtLeiBie.getText().toString().equals("产品类别")){
                mParams.put("piCateFirst.proCategoryId", searchListLeiBie.get(position).getLeibieid());
            }
            if(!txtKeyword.getText().toString().equals("关键字")){
                mParams.put("piName", txtKeyword.getText().toString());
            }

            File file = null;

            //实例化MultipartRequest
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    JSONObject jo = null;
                    // Size before this page is appended. If parsing fails partway, rows from this
                    // page are cut off again. For example, with 5 rows present and a page whose
                    // third item lacks piUnit, rows 6 and 7 are added, then subList(5, 7).clear()
                    // brings the list back to 5.
                    int before = arrayList.size();
                    try {
                        jo = new JSONObject(response);
                        JSONArray jsonArray = jo.getJSONArray("object");
                        if (jsonArray.length() != 0) {
                            //获取闲置列表
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo1 = (JSONObject) jsonArray.get(i);
                                String piId = jo1.getString("piId");
                                String piName = jo1.getString("piName");
                                String piNumber = jo1.getString("piNumber");   //数量
                                String piUnit = jo1.getString("piUnit");
                                String piCpxh = "暂无";
                                if (jo1.has("piCpxh")) {
                                    piCpxh = jo1.getString("piCpxh");
                                }
                                String piCpcd = "暂无";
                                if (jo1.has("piCpcd")) {
                                    piCpcd = jo1.getString("piCpcd");
                                }
                                String piGzxs = "暂无";
                                if (jo1.has("piGzxs")) {
                                    piGzxs = jo1.getString("piGzxs");
                                }
                                String picUrl = null;
                                if (jo1.has("picUrl")) {
                                    picUrl = jo1.getString("picUrl");
                                }
                                HashMap<String, String> map = new HashMap<String, String>();  //用于保存单一数据
                                map.put("piId", piId);
                                map.put("piName", piName);
                                map.put("piCpxh", piCpxh);
                                map.put("piCpcd", piCpcd);
                                map.put("piGzxs", piGzxs);
                                map.put("picUrl", picUrl);
                                map.put("piUnit", piUnit);
                                map.put("piNumber", piNumber);
                                arrayList.add(map);
                            }
                        } else {
                            // An empty page shows the toast, and pageNum still advances at the
                            // increment below.
                            Toast.makeText(DeviceList1Activity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                        // listView绑定数据适配器
                        if (isFirstIn) {
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        } else {
                            //更新数据
                            adapter.notifyDataSetChanged();
                        }
                        pageNum++;   //下一页
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Removes only the rows added by this page, keeping earlier pages intact.
                        arrayList.subList(before, arrayList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    // 千万别忘了告诉控件加载完毕了哦！
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The application instance is the toast context, as in onRefresh's error
                    // listener.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());
                    // 千万别忘了告诉控件刷新失败了哦！
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);

            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));

            //执行请求
            mQueue.add(request);
        }

    }

    /**
     * Renders arrayList from the enclosing activity by reference; a change to that list shows only
     * after notifyDataSetChanged or setAdapter.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        /**
         * Private constructor: only the enclosing activity creates it, once in initView.
         */
        private MyAdapter(Context context) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return arrayList.size();
        }

        /**
         * Returns the index itself, not the row's map; code in this file reads arrayList directly
         * instead.
         */
        @Override
        public Object getItem(int position) {
            //Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            ViewHolder holder = null;
            // Views are looked up once per inflated row and kept in a ViewHolder through setTag;
            // recycled rows reuse it through getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.listview_xianzhi_device_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.xinghao = (TextView) convertView.findViewById(R.id.xinghaoTV);
                holder.pinpai = (TextView) convertView.findViewById(R.id.pinpaiTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //将数据一一添加到自定义的布局中
            holder.title.setText(arrayList.get(position).get("piName"));  //物资名称
            holder.xinghao.setText("型号：" + arrayList.get(position).get("piCpxh"));  //产品型号
            holder.pinpai.setText("品牌：" + arrayList.get(position).get("piCpcd"));
            holder.time.setText("使用年限:" + arrayList.get(position).get("piGzxs"));
            // Number and unit are joined with no space; for example piNumber "3" and piUnit "pcs"
            // give "数量：3pcs".
            holder.txtNumber.setText("数量：" + arrayList.get(position).get("piNumber")+arrayList.get(position).get("piUnit"));  //数量
            // The image path is the base URL plus picUrl. When picUrl was absent, the map holds
            // null, and string concatenation turns it into the text null. The same default image
            // is used as placeholder and error image, resized to 120 by 80 pixels.
            Picasso.with(DeviceList1Activity.this).load("http://img.example/ElnoVikUpload/" + arrayList.get(position).get("picUrl")).placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default).resize(120,80).into(holder.image);
            return convertView;
        }

    }

    /**
     * Caches one list row's six child views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView xinghao;
        public TextView pinpai;
        public TextView time;
        public TextView txtNumber;  //数量
    }


    /**
     * Shows a list of SearchBean rows, each with its text and image, for the state and category
     * popups. It keeps the list it was given, not a copy, so the rows shown are the activity's own
     * list.
     */
    class SearchAdapter extends BaseAdapter {

        /**
         * The empty default is replaced by the constructor argument.
         */
        private List<SearchBean> searchList = new ArrayList<>();

        public SearchAdapter(List<SearchBean> searchList) {
            this.searchList = searchList;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                // Inflating with the parent and false applies the parent's layout parameters
                // without attaching the row; the ListView adds it itself.
                convertView = LayoutInflater.from(DeviceList1Activity.this).inflate(R.layout.list_item_search, parent, false);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            holder.txtSearchMessage.setText(searchList.get(position).getMessage());
            holder.imgSearch.setImageResource(searchList.get(position).getImageId());
            return convertView;
        }

        /**
         * Holds the text and image views of one popup row, looked up once when the row is
         * inflated.
         */
        class MyViewHolder {
            private TextView txtSearchMessage;
            private ImageView imgSearch;

            public MyViewHolder(View view) {
                txtSearchMessage = (TextView) view.findViewById(R.id.txtSearchMessage);
                imgSearch = (ImageView) view.findViewById(R.id.imgSearch);
            }
        }
    }
}
