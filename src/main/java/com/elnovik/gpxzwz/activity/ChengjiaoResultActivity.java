/*
 * Shows the outcome of one trade session. onCreate reads the "tsId" and "type" extras, binds the
 * views in initView, then calls getResult. getResult posts token, tsId and type as a
 * MultipartRequest through the application's Volley queue while a non-cancelable progress dialog
 * covers the screen. Either listener dismisses the dialog. On code "200", the reply's
 * object.tradeInfo fills the session, seller, price and time views and object.zfzt fills the
 * payment-status view; any other code shows a toast.
 */
package com.elnovik.gpxzwz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChengjiaoResultActivity extends BaseActivity {
    private static final String TAG = ChengjiaoResultActivity.class.getSimpleName();

    private MyApplication myApplication;
    private RequestQueue mQueue;

    private TextView changciNameTV;//场次名称
    private TextView ChangciNumTV;//场次编号
    private TextView MaifangNameTV;//卖方名称
    private TextView QipaijiaTV;//起拍价
    private TextView ChenngjiaoPriceTV;//成交价
    private TextView JingdetimeTV;//竞得时间
    private ImageButton returnBtn;//返回
    private TextView zhifuStatusTV;
    /**
     * Filled from the Intent's "type" extra in onCreate and passed unchanged as the "type" request
     * parameter; getStringExtra gives null when that extra is absent.
     */
    private String type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chengjiao_result);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        final String tsId = getIntent().getStringExtra("tsId");
        type = getIntent().getStringExtra("type");
        System.out.println("@@@ tsId=" + tsId);
        // initView has to run before getResult, because the response listener writes into the
        // views that initView looks up.
        initView();
        getResult(tsId);
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("成交结果");
        changciNameTV = (TextView) findViewById(R.id.changciNameTV);
        ChangciNumTV = (TextView) findViewById(R.id.ChangciNumTV);
        MaifangNameTV = (TextView) findViewById(R.id.MaifangNameTV);
        QipaijiaTV = (TextView) findViewById(R.id.QipaijiaTV);
        ChenngjiaoPriceTV = (TextView) findViewById(R.id.ChenngjiaoPriceTV);
        // The buy-time view's layout id is timeTV, not a name that matches the field.
        JingdetimeTV = (TextView) findViewById(R.id.timeTV);
        zhifuStatusTV = (TextView) findViewById(R.id.zhifuStatusTV);
    }

    //查询成交结果
    private void getResult(String tsId) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        // With both cancel paths turned off, only the success or error listener closes the dialog,
        // so the user waits out the whole request, including its retry.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String posturl = "https://app.auction-host.example/xy/tradeSite/token/getTradeSiteDetail.json";
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        mParams.put("tsId", tsId);
        mParams.put("type", type);
        // No file is attached; the query data travels only in mParams.
        File file = null;
        MultipartRequest request = new MultipartRequest(posturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.i(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // org.json's getString turns a numeric code into text, so both 200 and
                            // "200" in the reply pass this check.
                            String code = jsonObject.getString("code");
                            if ("200".equals(code)) {
                                JSONObject jo = jsonObject.getJSONObject("object");
                                String zfzt = jo.getString("zfzt");
                                // Each getter below throws JSONException on a missing key, which
                                // jumps to the catch and leaves the later views untouched. For
                                // example, if tsEndPrice is absent, the name, number, seller and
                                // start price are shown, but the deal price, time and status keep
                                // their layout values.
                                JSONObject tradeInfo = jo.getJSONObject("tradeInfo");
                                changciNameTV.setText(tradeInfo.getString("tsName"));
                                ChangciNumTV.setText(tradeInfo.getString("tsTradeNo"));
                                MaifangNameTV.setText(tradeInfo.getString("saleUsername"));
                                QipaijiaTV.setText(tradeInfo.getString("tsMinPrice"));
                                ChenngjiaoPriceTV.setText(tradeInfo.getString("tsEndPrice"));
                                JingdetimeTV.setText(tradeInfo.getString("buyTime"));
                                ChangciNumTV.setText(tradeInfo.getString("tsTradeNo"));
                                zhifuStatusTV.setText(zfzt);
                            } else {
                                Toast.makeText(ChengjiaoResultActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; the dialog is already dismissed
                            // and no toast appears.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                        Log.i("uploaderror", "error,response = " + error.getMessage());
                    }
                }, "uploadFile", file, mParams);
        // Sets a 20 s initial timeout, one retry and a multiplier of 1.0. Volley grows the timeout
        // by timeout × multiplier, so the retry gets 40 s and the error listener can fire about 60
        // s after sending.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1, 1.0f));
        mQueue.add(request);
    }
}
