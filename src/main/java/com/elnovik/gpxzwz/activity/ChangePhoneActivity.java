/*
 * First step of changing the login phone: it sends an SMS code to the number typed, checks the
 * code entered against the server using the login token, and on success opens ChangePhone1Activity
 * carrying that code as the "code" extra. getCode stores the session cookie from the send response
 * in the static localCookie, and next sends it back so the check runs in the same server session.
 * A 60 second TimeCount started in getCode keeps the request button locked between sends. Both
 * requests use the application's shared Volley queue with a 20 s timeout and one retry.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.utils.MyUtil;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {
    private EditText phoneET,codeET;
    private Button getCodeBtn,nextBtn;
    private ImageButton returnBtn;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private TimeCount time;
    private static final String TAG = ChangePhoneActivity.class.getSimpleName();
    /**
     * Static and volatile because it is written in parseNetworkResponse and read in getHeaders on
     * Volley's dispatcher threads. It belongs to this class only, so ChangePhone1Activity captures
     * its own cookie separately.
     */
    private static volatile String localCookie = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        initView();

        // Built after initView. The click listeners reach it only through getCode, which cannot
        // run before onCreate finishes.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void initView() {
        super.initView();

        phoneET = (EditText) findViewById(R.id.phoneET);
        codeET = (EditText) findViewById(R.id.codeET);

        txtTitle.setText("修改登录手机");

        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneET.getText().toString();
                // The countdown starts only on this branch, so a rejected number never locks the
                // button.
                if (MyUtil.isMobileNO(phone)){
                    getCode(phone);
                }else{
                    Toast.makeText(ChangePhoneActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextBtn = (Button) findViewById(R.id.button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String yanzhengma = codeET.getText().toString();
                // Only an empty field is rejected locally; whether the code matches is decided by
                // the server in next.
                if (!yanzhengma.isEmpty()){
                    next(yanzhengma);
                }else{
                    Toast.makeText(ChangePhoneActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //请求验证码
    private void getCode(String phone) {
        // The number is part of the URL path and the body is null. The path segment before ".json"
        // differs from the one ChangePhone1Activity uses.
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "http://api.example/xy/user/send/"+phone+"/2.json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());
                        try {
                            // Known codes each get their own toast; any other code is ignored, and
                            // a missing "code" field ends in the printed JSONException.
                            int code = response.getInt("code");
                            if (200==code){
                                Toast.makeText(ChangePhoneActivity.this,"短信发送成功",Toast.LENGTH_SHORT).show();
                            }else if (500==code){
                                Toast.makeText(ChangePhoneActivity.this,"异常操作",Toast.LENGTH_SHORT).show();
                            }else if (1305==code){
                                Toast.makeText(ChangePhoneActivity.this,"短信发送失败",Toast.LENGTH_SHORT).show();
                            }else if (1306==code){
                                Toast.makeText(ChangePhoneActivity.this,"手机号码不合法",Toast.LENGTH_SHORT).show();
                            }else if (1324==code){
                                Toast.makeText(ChangePhoneActivity.this,"手机号已绑定其它帐号",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The application instance serves as the toast context, independent of this
                // activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error : "+error.getMessage());
            }
        })
        {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Parsing happens first, so the JSON result reaches onResponse unchanged. The
                // cookie is extracted on the worker thread before the listener runs.
                Response<JSONObject> superResponse = super.parseNetworkResponse(response);

                // keep the session cookie for the following check request
                String headerString = response.headers.get("Set-Cookie");
                if (headerString != null && headerString.length() > 0) {
                    // Keeps only the text up to the first ';'. For example, "sid=ab12; Path=/;
                    // HttpOnly" becomes "sid=ab12".
                    localCookie = headerString.substring(0, headerString.indexOf(";"));
                    Log.d("sessionid", "sessionid----------------set");
                }
                return superResponse;
            }
        } ;
        // Initial timeout 20000 ms with one retry. Volley adds 20000 × 1.0 on retry, so the second
        // attempt waits 40000 ms.
        jr.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));
        mQueue.add(jr);
        // Started right after queuing, before any reply, so the button stays locked for 60 s even
        // when the send fails.
        time.start();
    }

    //校验验证码
    private void next(final String yanzhengma){
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        // Only the token and the code are sent; the phone field is not part of this check.
        mParams.put("code", yanzhengma);

        // No file is passed; the token and code go as the form fields in mParams.
        File m=null;
        MultipartRequest request = new MultipartRequest("https://api.example/xy/user/token/checkMobileCode.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only 200 moves on, and this screen stays in the back stack after starting
                    // the next one. Codes other than 200, 500 and 1302 show nothing.
                    if (200==code){
                        Intent intent = new Intent(ChangePhoneActivity.this,ChangePhone1Activity.class);
                        intent.putExtra("code",yanzhengma);
                        startActivity(intent);
                    }else if (500==code){
                        Toast.makeText(ChangePhoneActivity.this,"服务器内部错误",Toast.LENGTH_SHORT).show();
                    }else if (1302==code){
                        Toast.makeText(ChangePhoneActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error,response = " + volleyError.getMessage());
            }
        }, "uploadFile", m, mParams){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // send the stored session cookie, otherwise the default headers
                if (localCookie != null
                        && localCookie.length() > 0) {
                    headers = new HashMap<String, String>();
                    headers.put("cookie", localCookie);
                    Log.d(TAG, "headers----------------"+headers.keySet());
                }else{
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // 20 s timeout, one retry that grows to 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        mQueue.add(request);
    }

    /**
     * 定义一个倒计时的内部类
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getCodeBtn.setText("获取验证码");
            getCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getCodeBtn.setClickable(false);
            // Shows whole seconds by integer division; for example, 7,900 ms left shows 7.
            getCodeBtn.setText(" 获取验证码（" + millisUntilFinished / 1000 + "）");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
