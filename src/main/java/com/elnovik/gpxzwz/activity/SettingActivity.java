/*
 * Settings screen that shows the logged-in mobile number and performs logout. Its rows open the
 * password and phone change screens (both require login), the about page, the invitation page and
 * the app store entry. Logout posts the token, and on code 200 it blanks the static MyInfo fields,
 * saves those blanks to shared preferences, clears MyApplication.editor and posts a "logout"
 * MessageEvent. The activity is registered on EventBus from onCreate until onDestroy, so it
 * receives its own event in onEventMainThread, which blanks the number and closes the screen; a
 * "login" event refreshes the number instead.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.elnovik.gpxzwz.eventbus.MessageEvent;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private static final String TAG = SettingActivity.class.getSimpleName();

    private MyApplication myApplication;
    private RequestQueue mQueue;



    private Button logoutBtn;

    private ImageButton returnBtn;

    private TextView phoneTV;

    private RelativeLayout changePwdView,changePhoneView, aboutView, yaoqingView,likeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        initView();

        // Registration happens after initView, so phoneTV is already assigned before any event can
        // reach the handler that writes to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the default EventBus would keep a
        // reference to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("设置");

        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network call is made only while MyInfo.isLogin is true; otherwise the user
                // gets a toast and no request is sent.
                if (MyInfo.isLogin) {
                    logout();
                } else {
                    Toast.makeText(SettingActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneTV = (TextView) findViewById(R.id.accountTypeTV);

        // The number is set once from the current static state; later login or logout changes
        // reach this view through onEventMainThread.
        if(MyInfo.isLogin){
            phoneTV.setText(MyInfo.mobil);
        }else{
            phoneTV.setText("");
        }

        changePwdView = (RelativeLayout) findViewById(R.id.changePwdView);
        changePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MyInfo.isLogin){
                    Intent intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(SettingActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        likeView = (RelativeLayout) findViewById(R.id.likeView);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a market URI for this app's own package name, so the store opens on this
                // app's listing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intentComment = new Intent(Intent.ACTION_VIEW, uri);
                // Starts the store in its own task instead of stacking it on this activity's task.
                intentComment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intentComment);
            }
        });
        changePhoneView = (RelativeLayout) findViewById(R.id.changePhoneView);
        changePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MyInfo.isLogin){
                    Intent intent = new Intent(SettingActivity.this, ChangePhoneActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(SettingActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        aboutView = (RelativeLayout) findViewById(R.id.aboutView);
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        yaoqingView = (RelativeLayout) findViewById(R.id.yaoqingView);
        yaoqingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, YaoqingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches on the event's message string; the two checks are independent, and any other
     * message leaves the screen unchanged.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        if ("login".equals(event.message)) {
            phoneTV.setText(MyInfo.mobil);
        }
        if ("logout".equals(event.message)) {
            phoneTV.setText("");
            // Closes settings once the session ends; this also happens when some other screen
            // posts "logout".
            finish();
        }
    }

    /**
     * Sends only the current token; all local clearing waits for the server's reply.
     */
    private void logout() {
        Map<String, String> mParams = new HashMap<>();

        mParams.put("token", MyInfo.token);

        File file = null;

        String requestUrl = "https://app.example/xy/user/layout.json";

        MultipartRequest request = new MultipartRequest(requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int code = jsonObject.getInt("code");

                    // The order matters: in-memory fields are reset and saved before the event is
                    // posted, so subscribers that read MyInfo already see logged-out values.
                    if (200 == code) {
                        Toast.makeText(SettingActivity.this, "退出成功", Toast.LENGTH_SHORT).show();

                        MyInfo.isLogin = false;

                        MyInfo.token = "";
                        MyInfo.caseName = "";
                        MyInfo.facUserType = "";
                        MyInfo.facIsTrade = "";
                        MyInfo.loginName = "";
                        MyInfo.facHeadPic = "";
                        MyInfo.mobil = "";
                        MyInfo.codeId = "";
                        MyInfo.facUserid = "";

                        // Writes blank strings and isLogin false under each key, so a later read
                        // of these preferences finds a logged-out state.
                        SharedPreferences.Editor editor = MyApplication.mySharedPreferences.edit();

                        editor.putString("token", MyInfo.token);
                        editor.putString("caseName", MyInfo.caseName);
                        editor.putString("facUserType", MyInfo.facUserType);
                        editor.putString("facIsTrade", MyInfo.facIsTrade);
                        editor.putString("loginName", MyInfo.loginName);
                        editor.putString("mobil", MyInfo.mobil);
                        editor.putString("facHeadPic", MyInfo.facHeadPic);
                        editor.putBoolean("isLogin", MyInfo.isLogin);
                        editor.putString("codeId", MyInfo.codeId);
                        editor.putString("facUserid", MyInfo.facUserid);
                        editor.commit();

                        // clear() followed by commit() removes every entry from the preferences
                        // that this static editor was created for.
                        MyApplication.editor.clear();
                        MyApplication.editor.commit();

                        // This activity's own subscriber receives this event and finishes; every
                        // other registered subscriber gets the same event.
                        EventBus.getDefault().post(new MessageEvent("logout"));

                    } else {
                        // A code other than 200 leaves all login state in memory and in
                        // preferences unchanged.
                        Toast.makeText(SettingActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A parse failure is thrown before any field is reset, so the user stays
                    // logged in and sees no toast.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as a failed send: a long toast on the application context and a
                // log line, with state untouched.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);

        // 20 s first timeout, then Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }
}
