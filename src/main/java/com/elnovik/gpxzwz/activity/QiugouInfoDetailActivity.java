/*
 * Shows one purchase request and lets the user answer it. onCreate reads riId and riTitle from the
 * intent before initView so the title can be shown at once, then getInfo fetches the full record
 * by riId and fills the text fields. The answer button opens SendGongYingYiYuanActivity with the
 * same two extras when MyInfo.isLogin is true, and LoginActivity otherwise. A network error only
 * shows a toast.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购信息详情
 */
public class QiugouInfoDetailActivity extends BaseActivity {
    private static final String TAG = QiugouInfoDetailActivity.class.getSimpleName();
    private TextView titleTV, timeTV, keywordTV, faburenTV, companyTV, areaTV, jianjieTV, txtGongYing;
    private String riId, riTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiugou_info_detail);
        // Both extras have to be read before initView, which puts riTitle on screen and captures
        // both values for the click handler.
        riId = getIntent().getStringExtra("riId");
        riTitle = getIntent().getStringExtra("riTitle");
        initView();
        getInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("求购详情");
        titleTV = (TextView) findViewById(R.id.titleTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        keywordTV = (TextView) findViewById(R.id.keywordTV);
        faburenTV = (TextView) findViewById(R.id.faburenTV);
        companyTV = (TextView) findViewById(R.id.companyTV);
        areaTV = (TextView) findViewById(R.id.areaTV);
        jianjieTV = (TextView) findViewById(R.id.jianjieTV);
        txtGongYing = (TextView) findViewById(R.id.txtGongYing);
        // Shows the title passed in right away; getInfo replaces it with the server's value.
        titleTV.setText(riTitle);
        txtGongYing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on each tap rather than once at creation, so a later change to
                // MyInfo.isLogin takes effect on the next tap.
                if (MyInfo.isLogin) {
                    startActivity(new Intent(QiugouInfoDetailActivity.this, SendGongYingYiYuanActivity.class)
                            .putExtra("riId", riId).putExtra("riTitle", riTitle));
                } else {
                    startActivity(new Intent(QiugouInfoDetailActivity.this, LoginActivity.class));
                }
            }
        });
    }

    private void getInfo() {
        Map<String, String> mParams = new HashMap<>();
        // The server expects this key as "id", not "riId" as used in the list.
        mParams.put("id", riId);
        MultipartRequest request = new MultipartRequest("http://app.example/xy/requirement/getRequtrementInfo.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject jo = new JSONObject(response).getJSONObject("object");
                            // Every field uses getString, so a missing key throws at that field:
                            // fields set before it show new values, and later ones keep their
                            // earlier text.
                            titleTV.setText(jo.getString("riTitle"));
                            timeTV.setText(jo.getString("riModtime"));
                            keywordTV.setText(jo.getString("riKeyword"));
                            faburenTV.setText(jo.getString("riPerson"));
                            companyTV.setText(jo.getString("riCompanyName"));
                            areaTV.setText(jo.getString("riAddress"));
                            jianjieTV.setText(jo.getString("riContent"));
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
