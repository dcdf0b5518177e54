/*
 * Collects a phone number, SMS code and password, checks them locally, then talks to the server in
 * two steps: requesting a code and submitting the registration. Both requests go through the
 * application-wide Volley queue with a 20-second timeout and one retry. Requesting a code starts a
 * 60-second countdown that relabels the code button and blocks clicks until it ends. A successful
 * registration opens the login screen and closes this one; other outcomes are reported with
 * toasts.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.utils.MyUtil;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText phoneET; //手机号输入块
    private EditText codeET; //验证码输入块
    private EditText pwdET; //密码输入块
    private EditText repeatPwdET; //重复密码输入块
    private Button getCodeBtn; //获取验证码键
    private Button registerBtn; //注册按钮
    private CheckBox cbXieYi; //同意注册协议
    private TextView txtXieYi; //注册协议
    /**
     * Shared request queue taken from the application object rather than created by this screen.
     */
    private RequestQueue mQueue;
    /**
     * Countdown for the code button, created once with 60000 ms total and 1000 ms ticks, and
     * restarted by each code request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Set before initView installs any click handler, so getCode and register always find a
        // queue.
        mQueue = ((MyApplication) getApplication()).getQueue();
        time = new TimeCount(60000, 1000);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("注册");

        phoneET = (EditText) findViewById(R.id.phoneET);
        codeET = (EditText) findViewById(R.id.codeET);
        pwdET = (EditText) findViewById(R.id.pwdET);
        repeatPwdET = (EditText) findViewById(R.id.repeatPwdET);
        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        cbXieYi = (CheckBox) findViewById(R.id.cbXieYi);
        txtXieYi = (TextView) findViewById(R.id.txtXieYi);

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is trimmed before validation, so leading or trailing spaces don't
                // make isMobileNO fail.
                String phone = phoneET.getText().toString().trim();
                if (MyUtil.isMobileNO(phone)) {
                    getCode(phone);
                } else {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtXieYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, ZhuCeXieYiActivity.class));
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneET.getText().toString().trim();
                String code = codeET.getText().toString().trim();
                // Passwords are not trimmed, unlike phone and code, so spaces count toward the
                // 6-character minimum and must match exactly in both fields.
                String pwd = pwdET.getText().toString();
                String repeatPwd = repeatPwdET.getText().toString();
                // Checks run in this order and only the first failure is shown; for example, a
                // valid phone with a 5-character code stops at the code check even if the
                // passwords also differ.
                if (!MyUtil.isMobileNO(phone)) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (6 != code.length()) {
                    Toast.makeText(RegisterActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码长度太短", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(repeatPwd)) {
                    Toast.makeText(RegisterActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else if (!cbXieYi.isChecked()) {
                    Toast.makeText(RegisterActivity.this, "请阅读并同意注册协议", Toast.LENGTH_SHORT).show();
                } else {
                    register(phone, code, pwd);
                }
            }
        });
    }

    /**
     * 获取验证码（类型0：注册）
     */
    private void getCode(String phone) {
        // The URL is sendSMSCode + phone + "/0.json", so for phone 13800000000 it ends in
        // "13800000000/0.json". The body is null, so all data travels in the path.
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, BaseContents.sendSMSCode + phone + "/0.json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt throws JSONException when the code key is missing; that is
                            // caught below and only printed, so the user then sees no message.
                            int code = response.getInt("code");
                            // Only the four codes listed here produce a toast; any other value
                            // leaves the screen without a message.
                            if (200 == code) {
                                Toast.makeText(RegisterActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                            } else if (1305 == code) {
                                Toast.makeText(RegisterActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
                            } else if (1306 == code) {
                                Toast.makeText(RegisterActivity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
                            } else if (1324 == code) {
                                Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application instance as the toast context instead of this activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error : " + error.getMessage());
            }
        });
        // Timeout 20 s, 1 retry and backoff multiplier 1.0, so the retry also waits 20 s; a
        // request can take about 40 s before onErrorResponse runs.
        jr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mQueue.add(jr);
        // The countdown starts as soon as the request is queued, without waiting for the reply, so
        // the button stays locked for 60 s even when sending fails.
        time.start();
    }

    /**
     * 注册
     */
    private void register(String phone, String code, String pwd) {
        // Form fields of the multipart request; the key is "mobil" exactly as written, and
        // changing it changes what the server receives.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobil", phone);
        mParams.put("password", pwd);
        mParams.put("code", code);
        File file = null;
        // The reply arrives as a raw string and is parsed here, unlike getCode, which receives
        // parsed JSON.
        MultipartRequest request = new MultipartRequest(BaseContents.url + "/xy/user/register.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Success leads to the login screen rather than logging in. finish keeps back
                    // from returning to the filled-in form.
                    if (200 == code) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        finish();
                    } else if (1302 == code) {
                        Toast.makeText(RegisterActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                    } else if (1306 == code) {
                        Toast.makeText(RegisterActivity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
                    } else if (1324 == code) {
                        Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Drives the code button label; as an inner class it reaches getCodeBtn directly.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the original label and re-enables the button after the full 60 s.
            getCodeBtn.setText("获取验证码");
            getCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clicks are blocked again on every tick and re-enabled only in onFinish.
            getCodeBtn.setClickable(false);
            // Integer division drops the fraction, so 59400 ms remaining shows as 59.
            getCodeBtn.setText(" 获取验证码（" + millisUntilFinished / 1000 + "）");
        }
    }

    /**
     * Only delegates to the base class for the back button; the other buttons use their own
     * listeners set in initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
