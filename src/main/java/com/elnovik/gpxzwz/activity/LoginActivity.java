/*
 * Signs the user in by posting the phone number and password to BaseContents.findUserLogin. On
 * response code 200 it fills the static MyInfo session fields, persists them in
 * MyApplication.mySharedPreferences and closes; other screens read MyInfo.isLogin. The screen also
 * links to the forgotten-password and register screens, toggles password visibility, and switches
 * the login button background by password length.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private Button returnBtn;
    private Button loginBtn;
    private EditText phoneET;
    private EditText pwdET;
    private CheckBox cbPwd;
    private Button forgetPwdBtn;
    private Button registerBtn;
    private MyApplication myApplication;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        initViews();
    }

    private void initViews() {
        returnBtn = (Button) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loginBtn = (Button) findViewById(R.id.loginBtn);
        forgetPwdBtn = (Button) findViewById(R.id.forgetPwdBtn);
        // This button uses R.id.changePwdBtn. It opens RegisterActivity and finishes the login
        // screen, while the forgotten-password button leaves the login screen on the back stack.
        registerBtn = (Button) findViewById(R.id.changePwdBtn);
        phoneET = (EditText) findViewById(R.id.phoneET);
        pwdET = (EditText) findViewById(R.id.pwdET);
        cbPwd = (CheckBox) findViewById(R.id.cbPwd);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed, so whitespace-only input counts as empty. The phone is
                // checked before the password, and a request goes out only when both are
                // non-empty. Password length is not checked here.
                String phone = phoneET.getText().toString().trim();
                String pwd = pwdET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    login(phone, pwd);
                }
            }
        });
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The 6-character threshold only swaps the background: "12345" gets the nologin
                // drawable and "123456" the login drawable. The button stays clickable either way.
                if (pwdET.getText().toString().length() >= 6) {
                    loginBtn.setBackgroundResource(R.drawable.button_red_bg_login);
                } else {
                    loginBtn.setBackgroundResource(R.drawable.button_red_bg_nologin);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text through
                // HideReturnsTransformationMethod; unchecked masks it again.
                if (b) {
                    cbPwd.setBackgroundResource(R.mipmap.redeyered);
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    cbPwd.setBackgroundResource(R.mipmap.grayeye);
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    private void login(String phone, String pwd) {
        Map<String, String> mParams = new HashMap<>();
        // The phone travels under the form key "mobil", spelled as the server reads it.
        mParams.put("mobil", phone);
        mParams.put("password", pwd);
        File file = null;
        MultipartRequest request = new MultipartRequest(BaseContents.findUserLogin, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the session token, so it is not logged
                Log.i(TAG, "login response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 200 is success and 1310, 1311 and 1312 each show their own message; any
                    // other code gives no feedback.
                    if (200 == code) {
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        MyInfo.isLogin = true;
                        // isLogin is set before these reads. A missing required key throws, which
                        // stops here with MyInfo partly filled in memory and nothing written to
                        // preferences. token and codeId come from the top level of the response;
                        // the rest come from "object".
                        MyInfo.token = jsonObject.getString("token");
                        JSONObject jo = jsonObject.getJSONObject("object");
                        MyInfo.caseName = jo.getString("caseName");
                        MyInfo.facUserType = jo.getString("facUserType");
                        MyInfo.facIsTrade = jo.getString("facIsTrade");
                        MyInfo.mobil = jo.getString("mobil");
                        MyInfo.loginName = jo.getString("loginName");
                        MyInfo.codeId = jsonObject.getString("codeId");
                        // facUserid and facHeadPic are optional; they default to "" so a previous
                        // user's values are not kept in MyInfo or preferences.
                        if (jo.has("facUserid")){
                            MyInfo.facUserid = jo.getString("facUserid");
                        }else{
                            MyInfo.facUserid = "";
                        }

                        if (jo.has("facHeadPic")){
                            MyInfo.facHeadPic = jo.getString("facHeadPic");
                        }else{
                            MyInfo.facHeadPic = "";
                        }


                        // The preference keys match the MyInfo field names. commit writes
                        // synchronously, so the saved session is on disk before finish returns to
                        // the previous screen.
                        SharedPreferences.Editor editor = MyApplication.mySharedPreferences.edit();
                        editor.putString("token", MyInfo.token);
                        editor.putString("caseName", MyInfo.caseName);
                        editor.putString("facUserType", MyInfo.facUserType);
                        editor.putString("facIsTrade", MyInfo.facIsTrade);
                        editor.putString("mobil", MyInfo.mobil);
                        editor.putString("loginName", MyInfo.loginName);
                        editor.putString("facHeadPic", MyInfo.facHeadPic);
                        editor.putString("codeId", MyInfo.codeId);
                        editor.putString("facUserid", MyInfo.facUserid);
                        editor.putBoolean("isLogin", MyInfo.isLogin);
                        editor.commit();

                        // Only success closes the screen; error codes keep it open so the user can
                        // retry.
                        finish();
                    } else if (1310 == code) {
                        Toast.makeText(LoginActivity.this, "登录信息不合法", Toast.LENGTH_SHORT).show();
                    } else if (1311 == code) {
                        Toast.makeText(LoginActivity.this, "账号或密码不正确", Toast.LENGTH_SHORT).show();
                    } else if (1312 == code) {
                        Toast.makeText(LoginActivity.this, "缓存数据异常", Toast.LENGTH_SHORT).show();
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
        }, "uploadFile", file, mParams);
        // Same policy as the other requests: a 20000 ms first attempt and one retry at 40000 ms,
        // about 60 s before the error toast.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mQueue.add(request);
    }
}
