/*
 * Form for posting a purchase requirement. initView shows the toolbar save button with a publish
 * label and routes its clicks to onClick, which reads the six inputs, stops if any is empty, and
 * posts them with the login token. The reply's "code" decides whether the screen closes or stays
 * open.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
 * 发布需求
 */
public class PublishRequireActivity extends BaseActivity {
    private static final String TAG = PublishRequireActivity.class.getSimpleName();
    /**
     * keys and ids are parallel: keys[i] is the request parameter filled from the EditText with
     * ids[i], so both need the same length and order.
     */
    private static final String[] keys = {"riTitle", "riContent", "riKeyword", "riPerson", "riCompanyName", "riAddress"};
    private static final int[] ids = {R.id.editTitle, R.id.editContent, R.id.editKeyword, R.id.editPerson, R.id.editCompanyName, R.id.editAddress};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_require);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("发布需求");
        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("发布");
        txtSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the save button publishes; after the base handling, other clicks stop here.
        if (v != txtSave) {
            return;
        }
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        for (int i = 0; i < keys.length; i++) {
            String value = ((EditText) findViewById(ids[i])).getText().toString().trim();
            // Values are trimmed first, so a whitespace-only input counts as empty; the first
            // empty one stops the loop and no request is sent.
            if (TextUtils.isEmpty(value)) {
                Toast.makeText(this, "请填写完整的需求信息", Toast.LENGTH_SHORT).show();
                return;
            }
            mParams.put(keys[i], value);
        }
        MultipartRequest request = new MultipartRequest("https://app.example/xy/requirement/token/save.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            // Only code 200 closes the form; any other code keeps it open with its
                            // contents for another try, and a reply without "code" throws and is
                            // only logged.
                            if (200 == new JSONObject(response).getInt("code")) {
                                Toast.makeText(PublishRequireActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(PublishRequireActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                            }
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
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ((MyApplication) getApplication()).getQueue().add(request);
    }
}
