/*
 * Runs a live auction screen: it loads one lot's bid info over HTTP, shows it, and counts the
 * remaining time down once per second with a Handler. Once the bid info arrives, the code connects
 * the application's socket, logs in to the session, sends bids as "message" events and takes in
 * other bids through the same event. Each incoming bid updates the highest price and may move the
 * end time. When the countdown passes zero, getResult polls the same endpoint every second until
 * the server reports an outcome, then shows it in a dialog. Countdown fields, maxPrice and endTime
 * are shared by the handler, the HTTP callbacks, the socket listener and the buttons.
 */
package com.elnovik.gpxzwz.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.elnovik.gpxzwz.utils.MyUtil;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionActivity extends BaseActivity {

	private static final String TAG = AuctionActivity.class.getSimpleName();

	/**
	 * Trade number read from tsTradeNo in getInfo; the login and bid payloads send it as
	 * "changci", so it stays null until the bid info has loaded.
	 */
	private String changciId;
	private String huiyuanName;
	private String changciName;
	private String companyName = "";
	private String userName = "";

	private String zuigaochujia;
	private String tsEndTime;
	private String gonggaomingcheng;
	private String qishijiage;
	private String jiajiafudu;

	private RequestQueue mQueue;

	private ImageButton returnBtn;

	private TextView dayTV;
	private TextView hourTV;
	private TextView minuteTV;
	private TextView secondTV;

	private TextView zuigaochujiaTV;
	private TextView chujiashijianTV;
	private TextView gonggaomingchengTV;
	private TextView qishijiageTV;
	private TextView jiajiafuduTV;

	private EditText chujiajineET;
	private Button chujiaBtn;
	private Button jiajiaBtn;

	
	private TextView changciIdTV;
	private TextView huiyuanNameTV;
	private TextView changciNameTV;
	private TextView maifangdanweiTV;
	
	/**
	 * Remaining time split into units; getInfo and onNewMessage overwrite it, and handler
	 * decrements it, borrowing from the next unit.
	 */
	private int day = 0;
	private int hour = 1;
	private int minute = 0;
	private int second = 0;

	/**
	 * Bid increment; getInfo replaces it with tsAddPrice, and both buttons use it.
	 */
	private int addPrice = 100;
	/**
	 * Highest bid known so far; stays 0 until getInfo reads a numeric maxPrice or a socket bid
	 * arrives.
	 */
	private int maxPrice = 0;
	
	/**
	 * True only between a successful getInfo and the countdown running out; chujiaBtn refuses bids
	 * while it is false.
	 */
	private boolean isCountDown = false;
	private String tsId;
	
	private MyApplication myApplication;
	private Socket mSocket;
	/**
	 * End time in epoch milliseconds, parsed from tsEndTime; an incoming bid with a different
	 * tsEndTime resets the countdown.
	 */
	private Long endTime;
	
	
	// Counts the remaining time down once per second and fetches the result when it runs out
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Borrowing runs second, then minute, then hour, then day; for example 0d 1h 0m 0s
			// becomes 0d 0h 59m 59s.
			second--;
			if (second < 0) {
				minute--;
				second = 59;
				if (minute < 0) {
					minute = 59;
					hour--;
					if (hour < 0) {
						hour = 23;
						day--;
						// Only a tick taken while every unit is already zero gets here, so the
						// display rests at zero for one second before the result is fetched and
						// ticking stops.
						if (day < 0) {
							Log.d(TAG, "time out");
							isCountDown = false;
							getResult(tsId);
							return;
						}
					}
				}
			}
			dayTV.setText("" + day);
			hourTV.setText("" + hour);
			minuteTV.setText("" + minute);
			secondTV.setText("" + second);
			// Fires once when exactly two minutes are left.
			if(day==0&&hour==0&&minute==2&second==0){
				Toast.makeText(AuctionActivity.this, "竞价即将结束", Toast.LENGTH_SHORT).show();
			}
			// Each tick schedules the next, so the countdown continues until the timeout branch
			// returns without re-posting.
			sendEmptyMessageDelayed(0, 1000);
		}
	};

	/**
	 * Retries getResult one second after a response that still has no tsIsSuccess.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getResult(tsId);
		}
	};
	

	/**
	 * Runs on each socket connect and emits "login" with the user and the trade number, so the
	 * server can link this socket to the session.
	 */
	private Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.d("tag", "onConnect");
			Log.d("tag", "args is " + args.toString());

			JSONObject obj = new JSONObject();
			try {
				obj.put("userid", MyInfo.loginName);
				obj.put("username", MyInfo.caseName);
				Log.d(TAG, "changciId is " + changciId);
				obj.put("changci", changciId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mSocket.emit("login", obj);
		}
	};

	private Emitter.Listener onDisconnect = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.d("tag", "onDisconnect");
			Log.d("tag", "args is " + args.toString());
		}

	};

	private Emitter.Listener onConnectError = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.d("tag", "onConnectError");
			Log.d("tag", "args is " + args.toString());
		}
	};

	/**
	 * Handles a bid from any client: "content" becomes the new highest price, and the view updates
	 * run on the UI thread.
	 */
	private Emitter.Listener onNewMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.d("tag", "onNewMessage");
			Log.d("tag", "args is " + args.toString());

			JSONObject obj = (JSONObject) args[0];
			System.out.println(obj.toString());
			try {
				final int newPrice = obj.getInt("content");
				maxPrice = newPrice;
				runOnUiThread(new Runnable() {
					@Override
                    public void run() {
						zuigaochujiaTV.setText("" + maxPrice);
						try {
							// Only the bidder's own bids raise the confirmation toast.
							if(obj.getString("userid").equals(MyInfo.loginName)){
								Toast.makeText(AuctionActivity.this, "您已出价"+newPrice+"元", Toast.LENGTH_SHORT).show();
							}
							Long newEndTime = obj.getLong("tsEndTime");
							Long date = obj.getLong("date");
							Log.d(TAG, "endTime0 is " + newEndTime);
							Log.d(TAG, "endTime is " + String.valueOf(endTime));
							// A bid that moves the end time restarts the countdown from the
							// server's gap between tsEndTime and date.
							if(!newEndTime.equals(endTime)){
								Long ms = newEndTime - date;
								System.out.println("ms="+ms);
								Integer ss = 1000;  
								Integer mi = ss * 60;  
								Integer hh = mi * 60;  
								Integer dd = hh * 24;  
								// Example: ms = 90061000 gives 1 day (86400000), then 1 hour
								// (3600000), 1 minute (60000) and 1 second, leaving 0 ms.
								Long day = ms / dd;  
								Long hour = (ms - day * dd) / hh;  
								Long minute = (ms - day * dd - hour * hh) / mi;  
								Long second = (ms - day * dd - hour * hh - minute * mi) / ss;  
								Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
								AuctionActivity.this.day = 0;
								AuctionActivity.this.hour = 0;
								AuctionActivity.this.minute = 0;
								AuctionActivity.this.second = 0;
								AuctionActivity.this.day = day.intValue();
								AuctionActivity.this.hour = hour.intValue();
								AuctionActivity.this.minute = minute.intValue();
								AuctionActivity.this.second = second.intValue();
								endTime = newEndTime;
								chujiashijianTV.setText(MyUtil.dateToStrLong(new Date(newEndTime)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}  
                    }
                });
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApplication = (MyApplication) getApplication();
		// Views must be bound before getInfo, because its response writes straight into them.
		initView();
		
		mQueue = myApplication.getQueue();
		tsId = getIntent().getStringExtra("tsId");
		getInfo(tsId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued ticks and polls so no callback touches this activity's views after it is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		handler1.removeCallbacksAndMessages(null);
		// The socket is only set up once the bid info has been loaded
		if (mSocket == null) {
			return;
		}
		mSocket.disconnect();
		// Listeners are removed by the same references passed to on() in getInfo.
		mSocket.off("connect", onConnect);
		mSocket.off("disconnect", onDisconnect);
		mSocket.off("connect_error", onConnectError);
		mSocket.off("connect_timeout", onConnectError);
		mSocket.off("message", onNewMessage);
	}

	/**
	 * Posts id and token as a multipart request with no file; on success it fills the fields and
	 * views, starts the countdown and connects the socket.
	 */
	private void getInfo(String tsId) {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("id", tsId);
		mParams.put("token", MyInfo.token);
		File file = null;
		MultipartRequest request = new MultipartRequest(
				"https://app.auction.example/xy/tradeSite/token/getBidInfo.json", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							JSONObject jo = jsonObject.getJSONObject("object");
							changciId = jo.getString("tsTradeNo");
							huiyuanName = MyInfo.caseName;
							changciName = jo.getString("tsName");
							if(jo.has("companyName")){
								companyName = jo.getString("companyName");
							}
							if(jo.has("userName")){
								userName = jo.getString("userName");
							}
							zuigaochujia = jo.getString("maxPrice");
							tsEndTime = jo.getString("tsEndTime");
							Log.d(TAG, "tsEndTime is " + tsEndTime);

							// Kept in milliseconds so it can be compared with the numeric
							// tsEndTime carried by socket bids.
							endTime = MyUtil.strToDateLong(tsEndTime).getTime();
							Log.d(TAG, "endTime is " + String.valueOf(endTime));
							gonggaomingcheng = jo.getString("tnTitle");
							qishijiage = jo.getString("tsMinPrice");
							jiajiafudu = jo.getString("tsAddPrice");

							// Remaining time in milliseconds, used for the countdown instead of
							// the difference between tsEndTime and the device clock.
							Long ms = jo.getLong("endTime");
							addPrice = Integer.parseInt(jiajiafudu);
							
							String type = jo.getString("type");

							changciIdTV.setText(changciId);
							huiyuanNameTV.setText(huiyuanName);
							changciNameTV.setText(changciName);
							// type 0 shows the company name and type 1 the user name; any other
							// value leaves the seller view empty.
							if("0".equals(type)){
								maifangdanweiTV.setText(companyName);
							}else if ("1".equals(type)){
								maifangdanweiTV.setText(userName);
							}
							// "no" means no bid yet: the suggested bid is the start price plus the
							// increment, and maxPrice stays 0.
							if ("no".equals(zuigaochujia)) {
								zuigaochujiaTV.setText("暂无");
								chujiajineET.setText("" + (addPrice + Integer.parseInt(qishijiage)));
							} else {
								zuigaochujiaTV.setText(zuigaochujia);//最高出价
								maxPrice = Integer.parseInt(zuigaochujia);
								// For example, a highest bid of 500 and an increment of 100
								// prefill 600.
								chujiajineET.setText("" + (addPrice + Integer.parseInt(zuigaochujia)));
							}

							chujiashijianTV.setText(tsEndTime);
							gonggaomingchengTV.setText(gonggaomingcheng);//公告名称
							qishijiageTV.setText(qishijiage);//起始价格
							jiajiafuduTV.setText(jiajiafudu);
							jiajiaBtn.setText("+" + jiajiafudu);

							Integer ss = 1000;  
							Integer mi = ss * 60;  
							Integer hh = mi * 60;  
							Integer dd = hh * 24;  
							Long day = ms / dd;  
							Long hour = (ms - day * dd) / hh;  
							Long minute = (ms - day * dd - hour * hh) / mi;  
							Long second = (ms - day * dd - hour * hh - minute * mi) / ss;  
							Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
							
							AuctionActivity.this.day = day.intValue();
							AuctionActivity.this.hour = hour.intValue();
							AuctionActivity.this.minute = minute.intValue();
							AuctionActivity.this.second = second.intValue();
							
							// The first tick is posted only after the countdown fields have been
							// set.
							isCountDown = true;
							handler.sendEmptyMessageDelayed(0, 1000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The socket is wired up outside the try block, so it connects even if
						// parsing failed part way through.
						mSocket = myApplication.getSocket();
						mSocket.on("connect", onConnect);
						mSocket.on("disconnect", onDisconnect);

						mSocket.on("connect_error", onConnectError);

						mSocket.on("connect_timeout", onConnectError);

						mSocket.on("message", onNewMessage);
						mSocket.connect();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
						Log.i("uploaderror", "error,response = " + error.getMessage());
					}
				}, "uploadFile", file, mParams);
		// 20-second timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mQueue.add(request);

	}

	/**
	 * Asks the same endpoint for the outcome; the presence of tsIsSuccess shows that the auction
	 * has been settled.
	 */
	private void getResult(String tsId) {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("id", tsId);
		mParams.put("token", MyInfo.token);
		File file = null;
		MultipartRequest request = new MultipartRequest(
				"https://app.auction.example/xy/tradeSite/token/getBidInfo.json", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							JSONObject jo = jsonObject.getJSONObject("object");
							String str = "";
							// 0, 1 and 2 each map to an outcome text; 1 also reports the winner
							// and final price, and any other value gives an empty message.
							if(jo.has("tsIsSuccess")){
								String tsIsSuccess = jo.getString("tsIsSuccess");
								if("0".equals(tsIsSuccess)){
									str = "本场竞拍失败";
								}else if("1".equals(tsIsSuccess)){
									String maxPrice0 = jo.getString("maxPrice");
									String buyerName = jo.getString("buyerName");
									str = buyerName+"以"+maxPrice0+"元竞拍成功";
								}else if("2".equals(tsIsSuccess)){
									str = "本场流拍";
								}
								// A dialog needs a live window, so it is skipped once the activity
								// is finishing.
								if(!AuctionActivity.this.isFinishing()){
									dialog(str);
								}
							}else if(!AuctionActivity.this.isDestroyed()){
								// No outcome yet: poll again in one second, but only while the
								// activity is alive.
								handler1.sendEmptyMessageDelayed(0, 1000);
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
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mQueue.add(request);

	}

	/**
	 * Shows an alert with only a title and the message.
	 */
	protected void dialog(String str) {  
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setMessage(str);
	    builder.setTitle("竞拍结束");
	    builder.create().show();
	} 
	
	@Override
	protected void initView() {
		super.initView();
		txtTitle.setText("竞价");
		dayTV = (TextView) findViewById(R.id.dayTV);
		hourTV = (TextView) findViewById(R.id.hourTV);
		minuteTV = (TextView) findViewById(R.id.minuteTV);
		secondTV = (TextView) findViewById(R.id.secondTV);

		zuigaochujiaTV = (TextView) findViewById(R.id.zuigaochujiaTV);
		chujiashijianTV = (TextView) findViewById(R.id.chujiashijianTV);
		gonggaomingchengTV = (TextView) findViewById(R.id.gonggaomingchengTV);
		qishijiageTV = (TextView) findViewById(R.id.qishijiageTV);
		jiajiafuduTV = (TextView) findViewById(R.id.jiajiafuduTV);

		chujiajineET = (EditText) findViewById(R.id.chujiajineET);

		jiajiaBtn = (Button) findViewById(R.id.jiajiaBtn);
		jiajiaBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Raises the bid field by one increment from whichever is higher, the typed amount
				// or the known highest bid.
				String strPrice2 = chujiajineET.getText().toString();
				long basePrice = 0;
				if(!strPrice2.isEmpty()){
					long inputPrice = Long.parseLong(strPrice2);
					//取大价格
					if(maxPrice > inputPrice){
						basePrice = maxPrice;
					}else{
						basePrice = inputPrice;
					}
				}else{
					basePrice = maxPrice;
				}
				// Example: maxPrice 500, typed 300, addPrice 100 gives 600; an empty field also
				// gives 600.
				long newPrice = basePrice + addPrice;
				// Keeps the value below the 1000000000 limit that chujiaBtn enforces.
				if (newPrice > 999999999) {
					Toast.makeText(AuctionActivity.this, "出价过高", Toast.LENGTH_SHORT).show();
				} else {
					chujiajineET.setText("" + newPrice);
				}
			}
			
		});
		chujiaBtn = (Button) findViewById(R.id.chujiaBtn);

		chujiaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
					public void onClick(View view) {

				// Checks run in order: auction still open, amount entered, below 1000000000, above
				// the highest bid, then at least the highest bid plus the increment.
				if(isCountDown){
					String strPrice = chujiajineET.getText().toString();
					if(!strPrice.isEmpty()){
						long price = Long.parseLong(strPrice);
						if(price < 1000000000){
							if(maxPrice < price){
								// Example: highest bid 500 and increment 100 reject 550 and accept
								// 600.
								if(price >= Integer.parseInt(jiajiafudu)+maxPrice){
									JSONObject obj = new JSONObject();
									try{
										obj.put("userid", MyInfo.loginName);
										obj.put("username", MyInfo.caseName);
										obj.put("changci", changciId);
										obj.put("tsId", tsId);
										// The end time known to this client is sent along with the
										// amount, tsId and token.
										obj.put("tsEndTime", endTime);
										obj.put("sessionId", MyInfo.token);
										obj.put("source", "m");
										obj.put("content", price);
										
										// Nothing changes locally here; the highest price shown
										// changes only when onNewMessage receives a "message"
										// event.
										mSocket.emit("message", obj);
										
									}catch(JSONException e){
										e.printStackTrace();
										System.out.println("@@@@  e=");
									}
								}else{
									//price < 最高出价+加价幅度
									Toast.makeText(AuctionActivity.this, "出价过低", Toast.LENGTH_SHORT).show();
								}
							}else{
								//price <= 最高出价
								Toast.makeText(AuctionActivity.this, "出价过低", Toast.LENGTH_SHORT).show();
							}
						}else{
							//price >= 10亿
							Toast.makeText(AuctionActivity.this, "出价过高", Toast.LENGTH_SHORT).show();
						}
					}else{
						//无价格
						Toast.makeText(AuctionActivity.this, "请输入出价金额", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(AuctionActivity.this, "竞价已结束", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		
		// These views are filled from getInfo's response.
		changciIdTV = (TextView)findViewById(R.id.changciIdTV);
		huiyuanNameTV = (TextView)findViewById(R.id.huiyuanTV);
		changciNameTV = (TextView)findViewById(R.id.changciNameTV);
		maifangdanweiTV = (TextView)findViewById(R.id.maifangdanweiTV);
		
	}

}
