/*
 * Shows one closed-deal record. onCreate builds the views, then calls getData with the "tnId"
 * extra; getData posts that id, and the response handler sets the title and final price, then
 * appends one text row per session field and per product to infoList, which backs the list
 * adapter. A network error only shows a toast.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.view.MyListView;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成交案例详情
 */
public class ChengjiaoAnliDetailActivity extends BaseActivity {
    private static final String TAG = ChengjiaoAnliDetailActivity.class.getSimpleName();
    private TextView txtTnTitle, txtTsEndPrice;
    /**
     * Backing list for the adapter; rows are only appended, and getData runs once from onCreate.
     */
    private List<String> infoList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chengjiao_anli_detail);
        initView();
        getData(getIntent().getStringExtra("tnId"));
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("成交案例");
        txtTnTitle = (TextView) findViewById(R.id.txtTnTitle);
        txtTsEndPrice = (TextView) findViewById(R.id.txtTsEndPrice);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, infoList);
        ((MyListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    private void getData(String tnId) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("tnId", tnId);
        // No file is passed (null), so the form carries just the tnId parameter.
        MultipartRequest request = new MultipartRequest("http://app.auction.example/xy/tradeNotice/detail.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject jo = new JSONObject(response).getJSONObject("object");
                            JSONObject jo1 = jo.getJSONObject("tradeSite");
                            txtTnTitle.setText(jo.getString("tnTitle"));
                            // When tradeSite has no tsEndPrice, the placeholder text is shown
                            // instead of an amount followed by the currency unit.
                            txtTsEndPrice.setText("成交价格： " + (jo1.has("tsEndPrice") ? jo1.getString("tsEndPrice") + "元" : "暂无"));
                            // These fields use getString, so a missing one throws JSONException,
                            // which is logged; the remaining rows are skipped and the adapter is
                            // not notified.
                            infoList.add("场次名称： " + jo1.getString("tsName"));
                            infoList.add("场次编号： " + jo1.getString("tsTradeNo"));
                            infoList.add("开始时间： " + jo1.getString("tsStartTime"));
                            infoList.add("结束时间： " + jo1.getString("tsEndTime"));
                            infoList.add("起拍价： " + jo1.getString("tsMinPrice") + "元");
                            JSONArray jsonArray = jo.getJSONArray("xpiList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // One row per entry in xpiList, labelled with its piName.
                                infoList.add("产品： " + jsonArray.getJSONObject(i).getString("piName"));
                            }
                            // Notified once after all rows are appended, so the list redraws a
                            // single time.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }
        }, "uploadFile", null, mParams);
        // 20-second timeout with one retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ((MyApplication) getApplication()).getQueue().add(request);
    }
}
