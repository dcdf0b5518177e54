/*
 * Lets the user name a bidding session, pick its notice, start and end times with date pickers,
 * and review a product list before going on to the next step. Products come from one of two
 * sources: with no "tsId" extra, a '='-separated string stored under "list" in
 * MyApplication.PinPanDate is rebuilt into a JSON array; otherwise a multipart request loads an
 * existing session and fills both the form and the product list. The inner adapter reads
 * productBeanList directly, so replacing that list and notifying the adapter refreshes the screen.
 * The next button checks every field, then hands the form values, the fetched session fields and
 * the products as JSON to PinPanJingJiaNextActivity. The static success flag is cleared in
 * onCreate and closes this screen on resume once it reads "成功".
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.beans.ProductBean;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.CustomDatePicker;
import com.elnovik.gpxzwz.view.MyListView;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 拼盘竞价
 */
public class PinPanJingJiaActivity extends BaseActivity {
    private ImageView returnBtn;
    private MyApplication myApplication;
    private RequestQueue mQueue;

    private LinearLayout linearLayoutAddProduct, linearLayoutSelectGongGao, linearLayoutSelectStarTime, linearLayoutSelectEndTime;
    private TextView txtNext, txtGongGaoDate, txtStartDate, txtEndDate;
    private CustomDatePicker customDatePickerGongGao, customDatePickerStartTime, customDatePickerEndTime;
    private EditText editChangCiName;

    private MyListView listViewProduct;
    private MyAdapter myadapter;
    /**
     * Read by the adapter on every getCount and getView call, so after reassigning it the list
     * only changes once notifyDataSetChanged runs or a new adapter is set.
     */
    private List<ProductBean> productBeanList = new ArrayList<>();

    /**
     * Collects the JSON object strings split out of the stored value; its toString wraps them in
     * brackets separated by ", ", which is the text JSON.parseArray then reads as an array.
     */
    private List<String> list = new ArrayList<>();

    /**
     * Static so other screens can set it; onCreate resets it and onResume checks it.
     */
    public static String success = "";   // 创建拼盘场次结果标识，为"成功"时关闭本页面
    private String findTradeSiteForUpdateUrl = "https://app.example/xy/tradeSite/token/findTradeSiteForUpdate.json";
    /**
     * Only findTradeSiteForUpdate assigns these; tsTradeDate, tsNum, tsUnits and tsType are never
     * set from the response, so they keep their empty value and are still passed on as extras.
     */
    private String tsId = "",tsTradeDate = "",tsSiteType = "",tsMinPrice = ""
            ,tsAddPrice = "",tsProtectPrice = "",tsNum = "", tsUnits = ""
            ,tsType = "",tsTradeType = "", tsName = "",tsNoticeDate = "",tsStartTime = "",tsEndTime = "", tsJjfs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_pan_jing_jia);
        success = "";
        // getStringExtra returns null when the extra is absent, and that null is what initView
        // tests to choose between local storage and the server.
        tsId = getIntent().getStringExtra("tsId");  //拼盘id，为空时从本地读取产品列表
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("拼盘竞价");
        linearLayoutAddProduct = (LinearLayout) findViewById(R.id.linearLayoutAddProduct);
        listViewProduct = (MyListView) findViewById(R.id.listViewProduct);
        editChangCiName = (EditText) findViewById(R.id.editChangCiName);
        linearLayoutSelectGongGao = (LinearLayout) findViewById(R.id.linearLayoutSelectGongGao);
        linearLayoutSelectStarTime = (LinearLayout) findViewById(R.id.linearLayoutSelectStarTime);
        linearLayoutSelectEndTime = (LinearLayout) findViewById(R.id.linearLayoutSelectEndTime);
        txtNext = (TextView) findViewById(R.id.txtNext);
        txtGongGaoDate = (TextView) findViewById(R.id.txtGongGaoDate);
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);

        txtNext.setOnClickListener(this);
        linearLayoutSelectGongGao.setOnClickListener(this);
        linearLayoutSelectStarTime.setOnClickListener(this);
        linearLayoutSelectEndTime.setOnClickListener(this);
        linearLayoutAddProduct.setOnClickListener(this);

        myadapter = new MyAdapter();
        listViewProduct.setAdapter(myadapter);

        // A null tsId means a new session built from products saved locally; any other value loads
        // an existing session from the server.
        if(tsId == null){
            String jsonArrayStr = MyApplication.PinPanDate.getString("list","");
            if(jsonArrayStr != null && !"".equals(jsonArrayStr)){
                // Example: a stored value "{a}={b}" splits into "{a}" and "{b}", list.toString()
                // gives "[{a}, {b}]", and two beans are parsed. A value with no '=' is one object,
                // and an empty value leaves list empty so "[]" parses to an empty list.
                if(jsonArrayStr.indexOf("=") != -1){
                    for(int i = 0; i < jsonArrayStr.split("=").length; i++){
                        list.add(jsonArrayStr.split("=")[i]);
                    }
                }else{
                    list.add(jsonArrayStr);
                }
            }
            productBeanList = JSON.parseArray(list.toString(),ProductBean.class);
            // The new adapter is attached after productBeanList has been replaced, so the first
            // layout pass reads the parsed products.
            myadapter = new MyAdapter();
            listViewProduct.setAdapter(myadapter);
        } else {
            findTradeSiteForUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate set success to a non-null value, so equals can be called on it; another screen
        // setting "成功" before returning here closes this page.
        if(success.equals("成功")){
            finish();
        }
    }

    /**
     * 根据id查询场次
     */
    private void findTradeSiteForUpdate(){
        // The session is looked up by the logged-in user's token together with tsId, both sent as
        // multipart fields.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        mParams.put("tsId", tsId);

        File file = null;
        MultipartRequest request = new MultipartRequest(findTradeSiteForUpdateUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("@@@@@ response=" + response);
                // Only code 200 counts as success; any other code shows a toast and leaves the
                // form untouched. The "object" field holds the session as a JSON string, which is
                // parsed again for each field read below.
                if( JSON.parseObject(response).getIntValue("code") ==200){
                    String jsonResult = JSON.parseObject(response).getString("object");

                    tsId = JSON.parseObject(jsonResult).getString("tsId");
                    tsName = JSON.parseObject(jsonResult).getString("tsName");
                    tsNoticeDate = JSON.parseObject(jsonResult).getString("tsNoticeDate");
                    tsStartTime = JSON.parseObject(jsonResult).getString("tsStartTime");
                    tsEndTime = JSON.parseObject(jsonResult).getString("tsEndTime");

                    tsSiteType = JSON.parseObject(jsonResult).getString("tsSiteType");
                    tsMinPrice = JSON.parseObject(jsonResult).getString("tsMinPrice");
                    tsAddPrice = JSON.parseObject(jsonResult).getString("tsAddPrice");
                    tsProtectPrice = JSON.parseObject(jsonResult).getString("tsProtectPrice");
                    tsTradeType = JSON.parseObject(jsonResult).getString("tsTradeType");

                    tsJjfs = JSON.parseObject(jsonResult).getString("tsJjfs");

                    // Writing the fetched times and name into the form means the placeholder
                    // checks in onClick compare against these values rather than the "选择时间" text.
                    txtGongGaoDate.setText(tsNoticeDate);
                    txtStartDate.setText(tsStartTime);
                    txtEndDate.setText(tsEndTime);
                    editChangCiName.setText(tsName);

                    String productList = JSON.parseObject(jsonResult).getString("productList");
                    // productList is parsed to a JSONArray and serialized back before being mapped
                    // to ProductBean; the adapter is then notified because it reads the field
                    // directly.
                    productBeanList = JSON.parseArray(JSONArray.parseArray(productList).toJSONString(),ProductBean.class);
                    myadapter.notifyDataSetChanged();


                } else {
                    Toast.makeText(PinPanJingJiaActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application instance as context to show the failure toast.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                System.out.println("@@@ error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);

        //设置超时和重新连接次数
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley sends the request asynchronously and delivers the listener callbacks later, so
        // the form stays as it is until the response arrives.
        mQueue.add(request);
    }

    /**
     * 监听事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Formats the current time with the same minute-level pattern as the pickers' upper bound
        // string, so it serves as both the earliest bound and the initial position for the notice
        // and start pickers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());

        switch (v.getId()){
            case R.id.linearLayoutSelectGongGao:    // 选择公告时间
                customDatePickerGongGao = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        txtGongGaoDate.setText(time);
                    }
                }, now, "2099-12-31 00:00");  // 这之后的不能选择
                customDatePickerGongGao.show(now);
                break;
            case R.id.linearLayoutSelectStarTime:   // 选择拼盘开始时间
                customDatePickerStartTime = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        txtStartDate.setText(time);
                    }
                }, now, "2099-12-31 00:00");  // 这之后的不能选择
                customDatePickerStartTime.show(now);
                break;
            case R.id.linearLayoutSelectEndTime:    // 选择拼盘结束时间
                // The end picker opens only after a start time is chosen; the chosen start time is
                // passed as its lower bound and initial position.
                if(txtStartDate.getText().toString().equals("选择时间")){
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    customDatePickerEndTime = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) {
                            txtEndDate.setText(time);
                        }
                    }, txtStartDate.getText().toString(), "2099-12-31 00:00");  // 这之后的不能选择
                    customDatePickerEndTime.show(txtStartDate.getText().toString());
                }
                break;
            case R.id.linearLayoutAddProduct:   //添加产品
                // Adding a product just closes this screen and returns to the previous one.
                finish();
                break;
            case R.id.txtNext:  //下一步
                // The checks run in order, and only the first missing field is reported; the next
                // screen opens only when all four have been filled.
                if(editChangCiName.getText().toString().equals("")){
                    Toast.makeText(this, "请输入场次名称", Toast.LENGTH_SHORT).show();
                } else if(txtGongGaoDate.getText().toString().equals("选择时间")){
                    Toast.makeText(this, "请选择公告时间", Toast.LENGTH_SHORT).show();
                } else if(txtStartDate.getText().toString().equals("选择时间")){
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                } else if(txtEndDate.getText().toString().equals("选择时间")){
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this,PinPanJingJiaNextActivity.class);
                    intent.putExtra("tsName", editChangCiName.getText().toString());
                    intent.putExtra("tsStartTime", txtStartDate.getText().toString());
                    intent.putExtra("tsEndTime", txtEndDate.getText().toString());
                    intent.putExtra("tsNoticeDate", txtGongGaoDate.getText().toString());
                    // tsId is still null here for a new session built from local storage.
                    intent.putExtra("tsId", tsId);
                    intent.putExtra("tsTradeDate", tsTradeDate);
                    intent.putExtra("tsSiteType", tsSiteType);
                    intent.putExtra("tsMinPrice", tsMinPrice);
                    intent.putExtra("tsAddPrice", tsAddPrice);
                    intent.putExtra("tsAddPrice", tsAddPrice);
                    intent.putExtra("tsProtectPrice", tsProtectPrice);
                    intent.putExtra("tsNum", tsNum);
                    intent.putExtra("tsUnits", tsUnits);
                    intent.putExtra("tsType", tsType);
                    intent.putExtra("tsTradeType", tsTradeType);
                    intent.putExtra("tsJjfs", tsJjfs);
                    // The current product list, whether local or fetched, is sent as one fastjson
                    // string.
                    intent.putExtra("productList", JSON.toJSONString(productBeanList));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Row adapter over productBeanList; it also reads tsId to decide how the quantity is shown.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero when the list is null, so the list view shows no rows.
            return productBeanList == null ? 0 : productBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return productBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and builds a new holder for it.
            View view = LayoutInflater.from(PinPanJingJiaActivity.this).inflate(R.layout.layout_list_item_pinpai, parent, false);
            MyViewHolder holder = new MyViewHolder(view);

            holder.txtProductName.setText(productBeanList.get(position).getPiName());
            holder.txtProductNianXian.setText(productBeanList.get(position).getPiGzxs());
            holder.txtProductPinPan.setText(productBeanList.get(position).getPiCpcd());
            // Locally stored beans hold number and unit separately and are joined, e.g. "5" and
            // "箱" show as "5箱"; beans fetched for an existing session show pNum as it is.
            if(tsId == null){
                holder.txtProductShuLiang.setText(productBeanList.get(position).getPiNumber() +  productBeanList.get(position).getPiUnit());
            } else {
                holder.txtProductShuLiang.setText(productBeanList.get(position).getpNum());
            }
            holder.txtProductXingHao.setText(productBeanList.get(position).getPiCpxh());
            return view;
        }

        /**
         * Looks up the five text views of one row once, so getView can fill them by field.
         */
        class MyViewHolder{
            private TextView txtProductName;        // 物资名称
            private TextView txtProductPinPan;      // 物资品牌
            private TextView txtProductXingHao;     // 物资型号
            private TextView txtProductShuLiang;    // 数量
            private TextView txtProductNianXian;    // 产品年限

            public MyViewHolder(View view){
                txtProductName = (TextView) view.findViewById(R.id.txtProductName);
                txtProductPinPan = (TextView) view.findViewById(R.id.txtProductPinPan);
                txtProductXingHao = (TextView) view.findViewById(R.id.txtProductXingHao);
                txtProductShuLiang = (TextView) view.findViewById(R.id.txtProductShuLiang);
                txtProductNianXian = (TextView) view.findViewById(R.id.txtProductNianXian);
            }
        }
    }
}
