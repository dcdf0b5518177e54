/*
 * Message centre with three entries (purchase requests, messages, notices), each showing an unread
 * count taken from the server. onCreate calls initView first, which binds the count TextViews and
 * the click handlers. It then calls getInfo, which posts MyInfo.token as a multipart request and
 * writes lmCount, mnCount and riCount into those views when the response code is 200.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {

    /**
     * Log tag used for the raw response.
     */
    private static final String TAG = MessageCenterActivity.class.getSimpleName();
    //返回按钮
    private ImageButton returnBtn;

    /**
     * Count labels filled by getInfo; they stay empty until a response with code 200 arrives.
     */
    private TextView xuqiuNumTV;//询价需求数量
    private TextView liuyanNumTV;//留言数量
    private TextView tongzhiNumTV;//通知数量

    private RelativeLayout xuqiuView;//求购需求
    private RelativeLayout liuyanView;//留言
    private RelativeLayout tongzhiView;//通知

    private RequestQueue mQueue;
    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        // initView must run first, because the response handler writes into the TextViews it
        // binds.
        initView();
        getInfo();
    }

    @Override
    protected void initView() {
        // txtTitle is a BaseActivity field, used right after super.initView has run.
        super.initView();
        txtTitle.setText("消息中心");
        xuqiuView = (RelativeLayout)findViewById(R.id.xuqiuView);
        xuqiuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the purchase-request list.
                startActivity(new Intent(MessageCenterActivity.this, MyXuqiuActivity.class));
            }
        });
        liuyanView = (RelativeLayout)findViewById(R.id.liuyanView);
        liuyanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tongzhiView = (RelativeLayout)findViewById(R.id.tongzhiView);
        tongzhiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notices list.
                startActivity(new Intent(MessageCenterActivity.this, MyTongzhiActivity.class));
            }
        });

        xuqiuNumTV = (TextView)findViewById(R.id.xuqiuNumTV);
        liuyanNumTV = (TextView)findViewById(R.id.liuyanNumTV);
        tongzhiNumTV = (TextView)findViewById(R.id.tongzhiNumTV);

    }

    private void getInfo() {

        Map<String, String> mParams = new HashMap<>();
        // The count endpoint takes the token from MyInfo in the form parameters.
        mParams.put("token", MyInfo.token);

        File file=null;
        MultipartRequest multipartRequest = new MultipartRequest("https://api.example/xy/messageCenter/token/MessageCenterIndexCount.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG,response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only codes 200 and 500 are handled; any other code leaves the counts
                            // as they are and shows nothing.
                            if(200 == code){
                                JSONObject jo = jsonObject.getJSONObject("object");

                                //留言
                                int lmCount = jo.getInt("lmCount");
                                // Concatenating with "" passes a String, because setText(int)
                                // would treat the number as a string resource id.
                                liuyanNumTV.setText(""+lmCount);

                                //通知
                                int mnCount = jo.getInt("mnCount");
                                tongzhiNumTV.setText(""+mnCount);

                                //询价
                                int riCount = jo.getInt("riCount");
                                xuqiuNumTV.setText(""+riCount);
                            }else if(500 == code){
                                Toast.makeText(MessageCenterActivity.this,"服务器内部错误",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application instance as the context for the toast.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);

        // 20-second timeout, one retry, backoff multiplier 1.0.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mQueue.add(multipartRequest);
    }
}
