/*
 * Lets a logged-in user change their password. The save link in the title bar validates the three
 * fields locally, then save posts the token, old password and both new entries as a multipart form
 * through the shared Volley queue. On a 200 reply it opens LoginActivity, finishes this screen,
 * blanks every MyInfo login field, writes those blanks to MyApplication.mySharedPreferences, and
 * posts a "logout" MessageEvent on the default EventBus. Other known codes only show a toast.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
    private EditText pwdET,newPwdET,confirmPwdET;
    private Button saveBtn;
    private ImageButton returnBtn;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private static final String TAG = ChangePwdActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        // The old password is read from the view with id phoneET and the new one from codeET, as
        // the layout defines them.
        pwdET = (EditText) findViewById(R.id.phoneET);
        newPwdET = (EditText) findViewById(R.id.codeET);
        confirmPwdET = (EditText) findViewById(R.id.confirmPwdET);

        txtTitle.setText("修改密码");
        // The title-bar save text, made visible here, is the only trigger for save.
        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("保存");
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdET.getText().toString();
                String newPwd = newPwdET.getText().toString();
                String confirmPwd = confirmPwdET.getText().toString();
                // Checks run in this order and stop at the first failure. For example, new "abc12"
                // (5 chars) is reported as too short even if the confirmation differs, and an
                // empty old password is reported only after both new-password checks pass.
                if (newPwd.length()<6){
                    Toast.makeText(ChangePwdActivity.this,"密码长度过短",Toast.LENGTH_SHORT).show();
                }else if (!newPwd.equals(confirmPwd)){
                    Toast.makeText(ChangePwdActivity.this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                }else if ("".equals(pwd)){
                    Toast.makeText(ChangePwdActivity.this,"请输入原密码",Toast.LENGTH_SHORT).show();
                }else{
                    // Both new entries are sent, so the server can run its own match check (code
                    // 1320).
                    save(pwd,newPwd,confirmPwd);
                }
            }
        });
    }

    private void save(String pwd,String newPwd,String confirmPwd){
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", MyInfo.token);
        mParams.put("oldpwd", pwd);
        mParams.put("newpwd1", newPwd);
        mParams.put("newpwd2", confirmPwd);

        // No file is passed; the four values travel as form fields in mParams.
        File m=null;
        MultipartRequest request = new MultipartRequest("https://api.example/xy/user/token/modifypwd.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (200==code){
                        Toast.makeText(ChangePwdActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ChangePwdActivity.this,LoginActivity.class);
                        startActivity(intent);
                        // finish only schedules closing the screen, so the clearing below still
                        // runs in this listener.
                        ChangePwdActivity.this.finish();
                        // Every login field is blanked in memory first, so the values written to
                        // preferences below are the empty ones.
                        MyInfo.isLogin = false;
                        MyInfo.token = "";
                        MyInfo.caseName = "";
                        MyInfo.facUserType = "";
                        MyInfo.facIsTrade = "";
                        MyInfo.loginName = "";
                        MyInfo.facHeadPic = "";
                        MyInfo.mobil = "";

                        SharedPreferences.Editor editor = MyApplication.mySharedPreferences.edit();
                        editor.putString("token",MyInfo.token);
                        editor.putString("caseName",MyInfo.caseName);
                        editor.putString("facUserType",MyInfo.facUserType);
                        editor.putString("facIsTrade",MyInfo.facIsTrade);
                        editor.putString("loginName",MyInfo.loginName);
                        editor.putString("mobil",MyInfo.mobil);
                        editor.putString("facHeadPic",MyInfo.facHeadPic);
                        editor.putBoolean("isLogin",MyInfo.isLogin);
                        // commit writes synchronously, so the cleared login is stored before the
                        // event below is posted.
                        editor.commit();

                        //发送注销消息
                        EventBus.getDefault().post(new MessageEvent("logout"));
                    }else if (600==code){
                        Toast.makeText(ChangePwdActivity.this,"登录令牌过期",Toast.LENGTH_SHORT).show();
                    }else if (1318==code){
                        Toast.makeText(ChangePwdActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
                    }else if (1319==code){
                        Toast.makeText(ChangePwdActivity.this,"旧密码输入错误",Toast.LENGTH_SHORT).show();
                    }else if (1320==code){
                        Toast.makeText(ChangePwdActivity.this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
                    }else if (1321==code){
                        Toast.makeText(ChangePwdActivity.this,"新密码不能和原密码一样",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The toast uses the application instance as its context, not this activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + volleyError.getMessage());
            }
        }, "uploadFile", m, mParams);
        // 20 s timeout with one retry, which Volley extends to 40 s because of the 1.0 multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
