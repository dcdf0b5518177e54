/*
 * Shows the detail of one advance notice, identified by the "tnId" extra. The "tnTitle" extra
 * becomes the header title, while the title returned by the server fills titleTV. onCreate takes
 * the shared Volley queue from MyApplication, looks up the views, then posts tnId. The response
 * handler copies the fields into the views and renders the HTML body in a WebView. The join button
 * shows a dialog with the hotline when MyInfo.isLogin is set and opens LoginActivity otherwise.
 */
package com.elnovik.gpxzwz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

public class JiaoyiYugaoDetailActivity extends BaseActivity {

    private static final String TAG = JiaoyiYugaoDetailActivity.class.getSimpleName();
    private TextView joinBtn;
    private TextView fabuTimeTV;
    private TextView kanhuoTimeTV;
    private TextView kanhuoDidianTV;
    private TextView baozhengjinTV;
    private WebView wbDetail;
    private TextView titleTV;
    /**
     * These start empty, but getStringExtra returns null for a missing extra, so either field can
     * end up null after onCreate.
     */
    private String tnId = "";
    private String title = "";
    private MyApplication myApplication;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoyi_yugao_detail);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        tnId = getIntent().getStringExtra("tnId");
        title = getIntent().getStringExtra("tnTitle");
        // initView must run before getData because the response callback writes into the views
        // that initView looks up.
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText(title);
        joinBtn = (TextView) findViewById(R.id.joinBtn);
        fabuTimeTV = (TextView) findViewById(R.id.fabuTimeTV);
        kanhuoTimeTV = (TextView) findViewById(R.id.kanhuoTimeTV);
        kanhuoDidianTV = (TextView) findViewById(R.id.kanhuoDidianTV);
        baozhengjinTV = (TextView) findViewById(R.id.baozhengjinTV);
        wbDetail = (WebView) findViewById(R.id.wbDetail);
        titleTV = (TextView) findViewById(R.id.titleTV);
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static login flag is read on each tap, so a login finished after this screen
                // opened takes effect on the next tap.
                if (MyInfo.isLogin) {
                    showNormalDialog();
                } else {
                    Intent intent = new Intent(JiaoyiYugaoDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // JavaScript is on for the notice HTML; the wide viewport together with overview mode fits
        // the page width to the screen, and SINGLE_COLUMN reflows text into one column.
        wbDetail.getSettings().setJavaScriptEnabled(true);
        wbDetail.getSettings().setSupportZoom(true);
        wbDetail.getSettings().setBuiltInZoomControls(true);
        wbDetail.getSettings().setUseWideViewPort(true);
        wbDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wbDetail.getSettings().setLoadWithOverviewMode(true);
    }

    private void getData() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("tnId", tnId);
        // No attachment is sent with this lookup; null goes in the file slot of MultipartRequest
        // and tnId travels in mParams.
        File file = null;
        MultipartRequest request = new MultipartRequest("http://app.portal.example/xy/advanceNotice/getAdvanceNoticeDetail.json", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                // The fields are read and shown in order: title, address, viewing time, content,
                // publish time, deposit. A missing key throws JSONException, which is only
                // printed, so any view after the failing key stays unset. For example, a missing
                // tnContent leaves the WebView, publish time and deposit blank.
                try {
                    JSONObject jo = new JSONObject(response);
                    jo = jo.getJSONObject("object");
                    String tnTitle = jo.getString("tnTitle");
                    titleTV.setText(tnTitle);
                    String tnAddress = jo.getString("tnAddress");
                    kanhuoDidianTV.setText(tnAddress);
                    String tnSeeTime = jo.getString("tnSeeTime");
                    kanhuoTimeTV.setText(tnSeeTime);
                    String tnContent = jo.getString("tnContent");
                    // With a null base URL, relative links in the HTML have no base to resolve
                    // against; the string is rendered as UTF-8 HTML.
                    wbDetail.loadDataWithBaseURL(null, tnContent, "text/html", "utf-8", null);
                    String tnCretime = jo.getString("tnCretime");
                    fabuTimeTV.setText(tnCretime);
                    String tnMark = jo.getString("tnMark");
                    baozhengjinTV.setText(tnMark);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast uses the application instance rather than the activity, so it can
                // still be shown if the screen has already closed.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);
        // Volley's DefaultRetryPolicy gives a 20000 ms first timeout and one retry. The retry's
        // timeout grows by timeout × 1.0 to 40000 ms, so a dead server is reported after about 60
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Only informs the user of the hotline; the single button dismisses the dialog and sends
     * nothing.
     */
    private void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("看货申请");
        normalDialog.setMessage("请致电客服热线 000-0000000申请看货，平台通过审核后将第一时间以电话或短信通知您看货时间及看货地址，请耐心等待！");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.show();
    }
}
