/*
 * Lets a user reset a forgotten password by phone. The code button checks the number, posts a
 * send-code request and starts a 60-second countdown that keeps the button unclickable. The change
 * button checks the phone, a six-character code and two matching passwords, then posts a multipart
 * reset. The send-code response's first Set-Cookie pair is kept in the static localCookie, and the
 * reset request sends it back as a cookie header. So a code must be requested in the same process
 * before the reset for that session to travel with it. Both replies are JSON whose numeric code
 * field picks a toast.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.utils.MyUtil;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPwdActivity extends AppCompatActivity {

    private Button returnBtn; //返回键
    private Button getCodeBtn; //获取验证码键
    private Button changePwdBtn; //修改密码按钮

    private Button pwdBtn; //密码是否显示按钮

    private EditText phoneET; //手机号输入块
    private EditText codeET; //验证码输入块
    private EditText pwdET; //新密码输入块
    private EditText repeatPwdET; //重复密码输入块

    /**
     * True while both password fields are masked; each pwdBtn click switches the fields and then
     * flips this flag.
     */
    private boolean isPwd = true;
    private boolean isCheck = true;
    private MyApplication myApplication;
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();
    private RequestQueue mQueue;
    private TimeCount time;
    /**
     * Static, so it is shared by every instance of this activity in the process and outlives a
     * finished screen. It is written in parseNetworkResponse of the send-code request and read in
     * getHeaders of the reset request.
     */
    private static volatile String localCookie = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);


        initViews();



        myApplication=(MyApplication)getApplication();
        mQueue=myApplication.getQueue();
        // 60000 ms in total with 1000 ms ticks; the timer is only started from getCode.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象

    }

    /**
     * 初始化界面上的控件
     */
    private void initViews() {
        returnBtn = (Button)findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPwdActivity.this.finish();
            }
        });

        getCodeBtn = (Button)findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneET.getText().toString();

                // Only a number that passes this check reaches getCode, so a rejected number
                // neither sends a request nor starts the countdown.
                if (MyUtil.isMobileNO(phone)) {
                    getCode(phone);
                } else {
                    Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();

                }
            }
        });

        pwdBtn = (Button)findViewById(R.id.pwdBtn);
        pwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPwd) {
                    pwdBtn.setBackgroundResource(R.mipmap.bg_btn_register_pwd_red);
                    repeatPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码明文
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码明文
                } else {
                    pwdBtn.setBackgroundResource(R.mipmap.bg_btn_register_pwd_gray);
                    repeatPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码明文
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码明文
                }

                isPwd = !isPwd;
            }
        });

        changePwdBtn = (Button)findViewById(R.id.changePwdBtn);

        changePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneET.getText().toString();
                String code = codeET.getText().toString();
                String pwd = pwdET.getText().toString();
                String repeatPwd = repeatPwdET.getText().toString();

                //录入验证

                if (MyUtil.isMobileNO(phone)) {
                    // Checks run in this order and only the first failure is toasted. For example,
                    // a correct phone with a five-digit code shows the code error even if the
                    // passwords also differ.
                    if (6 == code.length()) {
                        // Length above 5 means at least six characters: "12345" is too short,
                        // "123456" passes.
                        if (pwd.length() > 5) {
                            if (pwd.equals(repeatPwd)) {
                                changePwd(phone, code, pwd);
                            } else {
                                Toast.makeText(ForgetPwdActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ForgetPwdActivity.this, "密码长度太短", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(ForgetPwdActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //获取控件
        phoneET = (EditText)findViewById(R.id.phoneET);
        // The EditText fields are looked up after the listeners are attached. This works only
        // because the listeners read them when clicked, not while initViews runs.
        codeET = (EditText)findViewById(R.id.codeET);
        pwdET = (EditText)findViewById(R.id.pwdET);
        repeatPwdET = (EditText)findViewById(R.id.repeatPwdET);
    }


    /**
     * 获取验证码
     */
    private void getCode(String phone) {
        // The phone number is placed directly into the URL path, followed by "/1.json"; the POST
        // has no JSON body.
        final JsonObjectRequest jr = new JsonObjectRequest(  Request.Method.POST,  "http://api.shop.example/xy/user/send/" +phone+"/1.json", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());
                        try {
                            int code = response.getInt("code");
                            // Codes other than these four show no toast. A reply without an
                            // integer code field lands in the JSONException branch and is only
                            // printed.
                            if (200 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                            } else if (500 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "异常操作", Toast.LENGTH_SHORT).show();
                            } else if (1305 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
                            } else if (1306 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
               Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error : " + error.getMessage());
            }
        }) {
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The JSON parse is left to the superclass, so the listener gets the same object;
                // the cookie capture is only a side effect.
                com.android.volley.Response<JSONObject> superResponse = super.parseNetworkResponse(response);
                // save session
                String rawCookies = response.headers.get("Set-Cookie");
                if (rawCookies != null) {
                    // Only the text before the first semicolon is kept, e.g. "SID=abc; Path=/"
                    // becomes "SID=abc". A header with no semicolon is kept whole.
                    int end = rawCookies.indexOf(";");
                    localCookie = end >= 0 ? rawCookies.substring(0, end) : rawCookies;
                }
                Log.d("sessionid", "sessionid----------------received");
                return superResponse;
            };
        };

        // 20000 ms timeout and one retry. Volley grows the timeout by timeout × 1.0, so the retry
        // waits 40000 ms.
        jr.setRetryPolicy(new DefaultRetryPolicy(20*1000,1,1.0f));
        mQueue.add(jr);
        // The countdown starts as soon as the request is queued, before any reply, so the button
        // stays locked for 60 s even if sending fails.
        time.start();
    }

    /**
     * 修改密码
     * @param phone
     * @param code
     * @param pwd
     */
    private void changePwd(String phone, String code, String pwd) {
        //网络访问
        //必要参数
        HashMap<String,String> mParams=new HashMap<String, String>();
        mParams.put("mobil", phone);
        mParams.put("password", pwd);
        mParams.put("code", code);
        // No file is attached; null is passed as the part named "uploadFile" along with the three
        // parameters.
        File file=null;
        MultipartRequest request=new MultipartRequest("https://api.shop.example/xy/user/modifypwd.json",
                new com.android.volley.Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only 200 closes the screen; any other result leaves the inputs in
                            // place for another try.
                            if (200 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (400 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "非法操作", Toast.LENGTH_SHORT).show();
                            } else if (500 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "异常操作", Toast.LENGTH_SHORT).show();
                            } else if (1307 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "该手机账号不存在", Toast.LENGTH_SHORT).show();
                            } else if (1302 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                            } else if (1308 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "该手机账号已被锁定，请联系平台客服", Toast.LENGTH_SHORT).show();
                            } else if (1309 == code) {
                                Toast.makeText(ForgetPwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error,response = " + error.getMessage());
            }
        },"uploadFile",file,mParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // With a stored cookie the request carries only the cookie header, not the
                // superclass's headers. With none stored, the superclass's headers are used
                // unchanged.
                if (localCookie != null && localCookie.length() > 0) {
                    headers = new HashMap<String, String>();
                    headers.put("cookie", localCookie);
                    Log.d(TAG, "headers----------------" + headers.keySet());
                } else {
                    headers = super.getHeaders();
                }

                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20*1000,1,1.0f));
        mQueue.add(request);

    }

    /**
     * Inner class that drives getCodeBtn directly, so it must only run while this activity's views
     * exist.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            //计时完毕时触发
            getCodeBtn.setText("获取验证码");
            // Restores the original label and makes the button clickable again once the 60 s are
            // over.
            getCodeBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示
            getCodeBtn.setClickable(false);

            // Whole seconds left come from integer division, e.g. 42500 ms shows "（42）".
            getCodeBtn.setText(" 获取验证码（" + millisUntilFinished/1000 + "）");
        }
    }
}
