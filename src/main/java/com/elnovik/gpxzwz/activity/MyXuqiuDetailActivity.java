/*
 * Fetches one requirement entry by the id passed in the launching Intent and fills seven TextViews
 * with its fields. onCreate binds the views before getInfo sends the Volley request, because the
 * response callback writes straight into those views. Only a response whose JSON code is 200 fills
 * the screen. A code of 500 shows a server-error toast, and other codes leave the fields as they
 * are.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyXuqiuDetailActivity extends BaseActivity {
    private static final String TAG = MyXuqiuDetailActivity.class.getSimpleName();
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private ImageButton returnBtn;
    private TextView titleTV, timeTV, keywordTV, faburenTV, companyTV, areaTV, jianjieTV;
    private String url = "https://app.example/xy/requirement/token/getRequtrementInfo.json";
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xuqiu_detail);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        // The "id" extra is the riId set by the list screen; it is put into the request params
        // unchanged.
        id = getIntent().getStringExtra("id");
        initViews();
        // Must come after initViews(), since the response callback sets text on the fields found
        // there.
        getInfo(id);
    }

    private void initViews() {
        returnBtn = (ImageButton) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTV = (TextView) findViewById(R.id.titleTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        keywordTV = (TextView) findViewById(R.id.keywordTV);
        faburenTV = (TextView) findViewById(R.id.faburenTV);
        companyTV = (TextView) findViewById(R.id.companyTV);
        areaTV = (TextView) findViewById(R.id.areaTV);
        jianjieTV = (TextView) findViewById(R.id.jianjieTV);
    }

    /**
     * Posts the token and id to the detail endpoint. Nothing is returned: the result is applied to
     * the views inside Volley's response callback.
     */
    private void getInfo(final String id) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        mParams.put("id", id);
        File file = null;
        String uploadFile = "uploadFile";

        MultipartRequest request = new MultipartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (HttpURLConnection.HTTP_OK == code) {
                                // All seven keys are read with getString, so any missing key
                                // throws JSONException. Fields set before it keep their new text,
                                // and the later ones are not set.
                                JSONObject jo = jsonObject.getJSONObject("object");
                                String riTitle = jo.getString("riTitle");
                                titleTV.setText(riTitle);

                                String riModtime = jo.getString("riModtime");
                                timeTV.setText(riModtime);

                                String riKeyword = jo.getString("riKeyword");
                                keywordTV.setText(riKeyword);

                                String riPerson = jo.getString("riPerson");
                                faburenTV.setText(riPerson);

                                String riCompanyName = jo.getString("riCompanyName");
                                companyTV.setText(riCompanyName);

                                String riAddress = jo.getString("riAddress");
                                areaTV.setText(riAddress);

                                String riContent = jo.getString("riContent");
                                jianjieTV.setText(riContent);
                            } else if (500 == code) {
                                Toast.makeText(MyXuqiuDetailActivity.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; no toast is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast uses the application context, and the error is logged under the tag
                // "uploaderror" rather than TAG.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, uploadFile, file, mParams);
        // Same policy as the list screen: 20000 ms timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        mQueue.add(request);
    }
}
