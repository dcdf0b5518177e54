/*
 * Takes a message typed by the user and posts it as a multipart form request through the
 * application's shared Volley queue. The request also carries the identifier and title that
 * arrived in the launching Intent and the token held in MyInfo. The send view's click handler
 * calls send only when the input is non-empty. The server's JSON reply decides what happens next:
 * a "code" of 200 opens a confirmation dialog, another code shows a failure toast, and a network
 * error shows a connection toast.
 */
package com.elnovik.gpxzwz.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class SendGongYingYiYuanActivity extends BaseActivity {

    private static final String TAG = SendGongYingYiYuanActivity.class.getSimpleName();

    private ImageButton returnBtn;

    private TextView txtSendGongYing;


    /**
     * Both values are read from the launching Intent's extras in onCreate, and getStringExtra
     * yields null when an extra is absent; send forwards riId under the same key and riTitle as
     * the lmTitle field.
     */
    private String riId,riTitle;

    private EditText editSend;

    private MyApplication myApplication;
    /**
     * Shared queue taken from MyApplication in onCreate, which runs before any click can reach
     * send.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gong_ying_yi_yuan);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        riId = getIntent().getStringExtra("riId");
        riTitle = getIntent().getStringExtra("riTitle");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        txtTitle.setText("发送供应意愿");



        editSend = (EditText) findViewById(R.id.editSend);


        txtSendGongYing = (TextView) findViewById(R.id.txtSendGongYing);

        txtSendGongYing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text made only of spaces, such as "   ", is not
                // empty and is sent as it stands.
                if(!editSend.getText().toString().isEmpty()){
                    send(editSend.getText().toString());
                }else{
                    Toast.makeText(SendGongYingYiYuanActivity.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reached only after a reply with code 200; the single button just dismisses the dialog, so
     * the user stays on this screen.
     */
    private void showNormalDialog(){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("供货意愿发送成功");
        normalDialog.setMessage("平台通过审核后将第一时间以电话或短信与您联系，请耐心等待！如有需要，请致电客服热线 000-0000000。");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.show();
    }


    /**
     * The form fields are read at call time: the token comes from the static MyInfo state,
     * lmIsType is fixed at "0", and the typed text is sent as lmContent.
     */
    private void send(String lmContent) {
        Map<String, String> mParams = new HashMap<>();

        mParams.put("riId", riId);
        mParams.put("token", MyInfo.token);
        mParams.put("lmIsType", "0");
        mParams.put("lmTitle", riTitle);
        mParams.put("lmContent", lmContent);

        // No attachment goes with this message, so the file passed to MultipartRequest under the
        // part name "uploadFile" is null.
        File file = null;




        String requestUrl = "https://app.example/xy/leave/token/message.json ";

        MultipartRequest request = new MultipartRequest(requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getInt throws JSONException when "code" is missing or not numeric, and
                    // malformed JSON does the same; the catch below only prints the stack trace,
                    // so the user sees neither dialog nor toast in that case.
                    int code = jsonObject.getInt("code");

                    if (200 == code) {
                        showNormalDialog();
                    } else {
                        Toast.makeText(SendGongYingYiYuanActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application instance as context rather than this activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);

        // The first attempt times out after 20000 ms (20 s), and Volley's default retry count and
        // backoff multiplier then lengthen the timeout of each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }
}
