/*
 * Loads one product's review result from the server and shows its name, modification time, status
 * label and reason. onCreate inflates the layout and binds the four text views in initView. It
 * then reads the piId extra and passes it to getResult, which queues a multipart request on the
 * application's shared Volley queue. The response listener fills the views, and the error listener
 * only shows a toast and logs. initView has to run before getResult so the views exist when the
 * response arrives.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProcuctWeitongguoFeedbackActivity extends BaseActivity {
  private static final String TAG = MyProcuctWeitongguoFeedbackActivity.class.getSimpleName();

  private MyApplication myApplication;
  private RequestQueue mQueue;

  private ImageButton returnBtn;
  private TextView nameTV, timeTV, statusTV, reasonTV;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_product_weitongguo_feedback);

    myApplication = (MyApplication) getApplication();
    mQueue = myApplication.getQueue();

    initView();

    // getStringExtra returns null when the launching intent has no piId, and that null is still
    // put into the request parameters.
    String piId = getIntent().getStringExtra("piId");
    getResult(piId);
  }

  @Override
  protected void initView() {
    super.initView();
    txtTitle.setText("查看反馈");

    nameTV = (TextView) findViewById(R.id.nameTV);
    timeTV = (TextView) findViewById(R.id.timeTV);
    statusTV = (TextView) findViewById(R.id.statusTV);
    reasonTV = (TextView) findViewById(R.id.reasonTV);
  }

  private void getResult(String piId) {
    Map<String, String> mParams = new HashMap<>();
    // The token is read at request time from the static MyInfo.token field, which other screens
    // share.
    mParams.put("token", MyInfo.token);
    mParams.put("piId", piId);

    File file = null;
    MultipartRequest request = new MultipartRequest("https://app.example/xy/product/token/member/reason.json", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.i(TAG, response);
        try {
          JSONObject jsonObject = new JSONObject(response);
          // code is read as a string and compared with "200". Any other value shows the failure
          // toast and leaves every view untouched.
          String code = jsonObject.getString("code");
          if ("200".equals(code)) {
            JSONObject jo = jsonObject.getJSONObject("object");
            nameTV.setText(jo.getString("piName"));
            timeTV.setText(jo.getString("piModtime"));
            String piStatus = jo.getString("piStatus");
            // The status values "0", "1" and "2" map to the same three labels that
            // MyProductActivity uses as tab titles. Any other value leaves statusTV unchanged.
            if ("0".equals(piStatus)) {
              statusTV.setText("待审核");
            } else if ("1".equals(piStatus)) {
              statusTV.setText("已审核");
            } else if ("2".equals(piStatus)) {
              statusTV.setText("未通过");
            }
            // When the piReason key is missing, a fixed placeholder label is shown instead of
            // letting getString throw.
            if (jo.has("piReason")) {
              reasonTV.setText(jo.getString("piReason"));
            } else {
              reasonTV.setText("暂无");
            }
          } else {
            Toast.makeText(MyProcuctWeitongguoFeedbackActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
        Log.i("uploaderror", "error,response = " + error.getMessage());
      }
    }, "uploadFile", file, mParams);

    // This sets a 20000 ms timeout with one retry. DefaultRetryPolicy adds timeout × multiplier on
    // each retry, so the retry waits 40000 ms. That is about 60 s in total before the error
    // listener runs.
    request.setRetryPolicy(new DefaultRetryPolicy(2 * 10000, 1, 1.0f));

    mQueue.add(request);
  }
}
