/*
 * Shows the outcome of one auction session. onCreate reads the "tsId" extra, binds the view, then
 * getResult posts that id with the saved login token through the application's shared Volley
 * queue. The response callback reads the session's result code and writes one sentence into the
 * single TextView; a network error only shows a toast and logs the message.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class AuctionResultActivity extends BaseActivity {

	private static final String TAG = AuctionResultActivity.class.getSimpleName();
	private RequestQueue mQueue;
	private MyApplication myApplication;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_end);

		myApplication = (MyApplication) getApplication();
		// initView must run before getResult, because the response callback writes into textView,
		// which is only looked up inside initView.
		initView();
		// The queue comes from the application object, so requests from this screen share one
		// queue with the other screens that call getQueue.
		mQueue = myApplication.getQueue();

		String tsId = getIntent().getStringExtra("tsId");
		getResult(tsId);
	}

	@Override
	protected void initView() {
		super.initView();
		txtTitle.setText("竞价结果");
		textView = (TextView) findViewById(R.id.textView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getResult(String tsId) {

		Map<String, String> mParams = new HashMap<>();
		mParams.put("id", tsId);
		mParams.put("token", MyInfo.token);
		// The multipart request carries no file; only the form fields in mParams hold data.
		File file = null;
		MultipartRequest multipartRequest = new MultipartRequest("https://app.auction.example/xy/tradeSite/token/getBidInfo.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG,response);
				JSONObject object = null;
				try {
					object = new JSONObject(response);
					JSONObject obj = object.getJSONObject("object");
					// If tsIsSuccess is absent the text stays as it was, and any code other than
					// 0, 1 or 2 writes an empty string. Code 1 appends maxPrice to the success
					// sentence, so maxPrice "1500" gives 本场以1500元竞拍成功.
					if (obj.has("tsIsSuccess")){
						String result = obj.getString("tsIsSuccess");
						String str = "";
						if ("0".equals(result)){
							str = "本场竞拍失败";
						}else if ("1".equals(result)){
							String newTspPrice = obj.getString("maxPrice");
							str = "本场以"+newTspPrice+"元竞拍成功";
						}else if ("2".equals(result)){
							str = "本场流拍";
						}
						textView.setText(str);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
				Log.i("uploaderror", "error," + "response = " + error.getMessage());
			} 
		}, "uploadFile", file, mParams);
		// Sets a 20 s timeout and one retry; with multiplier 1, Volley doubles the timeout to 40 s
		// for that retry.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
		mQueue.add(multipartRequest);
	}
}
