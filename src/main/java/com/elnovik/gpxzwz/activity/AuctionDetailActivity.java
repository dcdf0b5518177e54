/*
 * Shows the detail screen for one auction notice and lets a logged-in user sign up for it.
 * onCreate reads the notice id and title from the launching intent, binds the views, then getData
 * posts the id through the app's shared Volley queue. The response fills the header text views and
 * four string lists, and each list is shown by its own BaseAdapter over the same row layout. It
 * then starts one of two one-second Handler countdowns that share the day/hour/minute/second
 * fields; the pre-start one hands over to the running one at zero. The join button posts a sign-up
 * request and, on success, opens the confirmation screen with fields captured by getData.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.common.NetworkImageHolderView1;
import com.elnovik.gpxzwz.view.MyListView;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose views are filled once from a single detail response; every list and field below
 * stays empty until that response arrives.
 */
public class AuctionDetailActivity extends BaseActivity {

    private static final String TAG = AuctionDetailActivity.class.getSimpleName();

    private ImageButton returnBtn;
    private ConvenientBanner convenientBanner;
    private Button joinBtn;
    private TextView titleTV;
    private TextView stateTV;
    private TextView countdownTV;
    private RelativeLayout countdownView;
    private RelativeLayout fuwuxieyiView;
    private RelativeLayout xiacimianzeshengmingView;
    private RelativeLayout paimaiguizeView;
    private RelativeLayout jingjiagonggaoView;
    private TextView publicTimeTV;
    private TextView changciIdTV;
    private TextView changciId1TV;
    private TextView numTV;
    private TextView weightTV;
    private ListView listView;
    private ListAdapter listAdapter;
    private ListView changciInfoListView;
    private ChangciInfoListAdapter changciInfoListAdapter;
    private ListView pinpanInfoListView;
    private PinpanInfoListAdapter pinpanInfoListAdapter;
    private ListView productInfoListView;
    private ProductInfoListAdapter productInfoListAdapter;
    /**
     * Rows for the bidding-summary list. Only getData's response listener appends to it, and only
     * onCreate calls getData, so the rows are added once.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private ArrayList<String> changciInfoArrayList = new ArrayList<>();
    private ArrayList<String> pinpanInfoArrayList = new ArrayList<>();
    private ArrayList<String> productInfoArrayList = new ArrayList<>();
    private TextView pinpanIdTV;
    private RequestQueue mQueue;
    private MyApplication myApplication;
    /**
     * Notice id from the launching intent; sent as "tnId" to the detail request and as "id" to the
     * join request.
     */
    private String tnId;
    private String title = "";
    /**
     * Running-phase length, set to onGoing - toBegin by getData and used only when the pre-start
     * countdown reaches zero.
     */
    private long countdownTime;
    /**
     * Countdown state shared by both handlers and by countdown/countdown0, which reset it. Only
     * one handler is expected to tick at a time, because each writes these same fields.
     */
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * These four are filled from the detail response and forwarded by join() as extras to the
     * confirmation screen.
     */
    private String tsTradeNo = "";
    private String tsName = "";
    private String tnTradeDate = "";
    private String tsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_detail);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        tnId = getIntent().getStringExtra("tnId");
        title = getIntent().getStringExtra("tnTitle");
        // initView must run before getData so that the views and adapters exist when the response
        // listener writes to them.
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        // txtTitle is not declared here; it is set up by BaseActivity's initView, which is why
        // super.initView() runs first.
        txtTitle.setText(title);
        joinBtn = (Button) findViewById(R.id.joinBtn);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        titleTV = (TextView) findViewById(R.id.titleTV);
        stateTV = (TextView) findViewById(R.id.stateTV);
        countdownTV = (TextView) findViewById(R.id.countdownTV);
        publicTimeTV = (TextView) findViewById(R.id.publicTimeTV);
        changciIdTV = (TextView) findViewById(R.id.changciIdTV);
        changciId1TV = (TextView) findViewById(R.id.changciId1TV);
        numTV = (TextView) findViewById(R.id.numTV);
        weightTV = (TextView) findViewById(R.id.weightTV);
        countdownView = (RelativeLayout) findViewById(R.id.countdownView);
        xiacimianzeshengmingView = (RelativeLayout) findViewById(R.id.xiacimianzeshengmingView);
        paimaiguizeView = (RelativeLayout) findViewById(R.id.paimaiguizeView);
        jingjiagonggaoView = (RelativeLayout) findViewById(R.id.jingjiagonggaoView);
        // The list views are looked up as MyListView but held through the plain ListView type,
        // since only setAdapter is used on them.
        listView = (MyListView) findViewById(R.id.listView);
        changciInfoListView = (MyListView) findViewById(R.id.changciInfoListView);
        pinpanInfoListView = (MyListView) findViewById(R.id.pinpanInfoListView);
        pinpanIdTV = (TextView) findViewById(R.id.pinpanIdTV);
        fuwuxieyiView = (RelativeLayout) findViewById(R.id.fuwuxieyiView);
        productInfoListView = (MyListView) findViewById(R.id.productInfoListView);

        // This row and the three below each open a separate info screen with no extras.
        fuwuxieyiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuctionDetailActivity.this, JingjiaFuwuXieyiActivity.class);
                startActivity(intent);
            }
        });

        xiacimianzeshengmingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuctionDetailActivity.this, XiacimianzeActivity.class);
                startActivity(intent);
            }
        });

        jingjiagonggaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuctionDetailActivity.this, JingjiagonggaoActivity.class);
                startActivity(intent);
            }
        });

        paimaiguizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuctionDetailActivity.this, PaimaiguizeActivity.class);
                startActivity(intent);
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to the login screen; nothing is posted.
                if (MyInfo.isLogin) {
                    // trim() lets the label "已结束 " (with a trailing space, as set by getData and
                    // by the running countdown's end) match "已结束". Before the detail response
                    // arrives the label still holds the layout's text, so join() is allowed then.
                    if (stateTV.getText().toString().trim().equals("已结束")) {
                        Toast.makeText(AuctionDetailActivity.this, "竞价已结束不能报名", Toast.LENGTH_LONG).show();
                    } else {
                        join();
                    }
                } else {
                    Intent intent = new Intent(AuctionDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Adapters are created here but attached only inside getData's response, after their lists
        // are filled.
        listAdapter = new ListAdapter(this);
        changciInfoListAdapter = new ChangciInfoListAdapter(this);
        pinpanInfoListAdapter = new PinpanInfoListAdapter(this);
        productInfoListAdapter = new ProductInfoListAdapter(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers post their next tick to themselves, so without removing pending messages
        // they would keep updating views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        handler0.removeCallbacksAndMessages(null);
    }

    /**
     * Posts a multipart sign-up with no file part, only the login token and notice id. The
     * response code picks the outcome: 200 opens the confirmation screen, 500 and 1402–1405 show a
     * matching toast, and any other code does nothing. Unparseable JSON is only printed.
     */
    private void join() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        mParams.put("id", tnId);
        File file = null;
        MultipartRequest request = new MultipartRequest("https://app.auction.example/xy/tradeNotice/token/goTrade.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (200 == code) {
                        Toast.makeText(AuctionDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
                        // The extras come from fields set by getData, so the confirmation screen
                        // shows the trade date, site name, trade number and site id from the
                        // detail response.
                        startActivity(new Intent(AuctionDetailActivity.this, QueRenJingJiaActivity.class)
                                .putExtra("tnTradeDate", tnTradeDate)
                                .putExtra("tsName", tsName)
                                .putExtra("tsTradeNo", tsTradeNo)
                                .putExtra("tsId", tsId));
                    } else if (500 == code) {
                        Toast.makeText(AuctionDetailActivity.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
                    } else if (1402 == code) {
                        Toast.makeText(AuctionDetailActivity.this, "该用户不是交易会员", Toast.LENGTH_SHORT).show();
                    } else if (1403 == code) {
                        Toast.makeText(AuctionDetailActivity.this, "当前用户是该场次的卖家", Toast.LENGTH_SHORT).show();
                    } else if (1404 == code) {
                        Toast.makeText(AuctionDetailActivity.this, "当前用户已经报名参加该场次", Toast.LENGTH_SHORT).show();
                    } else if (1405 == code) {
                        Toast.makeText(AuctionDetailActivity.this, "当前报名的场次是无效的场次", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application context so the toast works even if the activity is
                // finishing when the error arrives.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, "uploadFile", file, mParams);

        // 20000 ms timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by timeout
        // × multiplier per retry, so the retry waits 20000 + 20000 = 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        mQueue.add(request);
    }

    /**
     * Requests the notice detail and fills the whole screen from it in one pass. Required keys are
     * read with getString/getLong, so a missing one throws JSONException and skips everything
     * after that point, while views already set keep their text. Optional keys are checked with
     * has() and fall back to "暂无".
     */
    private void getData() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("tnId", tnId);
        File file = null;
        MultipartRequest request = new MultipartRequest("http://app.auction.example/xy/tradeNotice/detail.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "object" holds the notice fields and its nested "tradeSite" holds the
                    // session fields; jo and jo1 are read from here on.
                    JSONObject jo = jsonObject.getJSONObject("object");
                    JSONObject jo1 = jo.getJSONObject("tradeSite");
                    String tnTitle = jo.getString("tnTitle");
                    titleTV.setText(tnTitle);
                    // tsId and tsTradeNo are stored in fields, not only shown, because join()
                    // forwards them.
                    tsId = jo1.getString("tsId");
                    String tnCreTime = jo.getString("tnCreTime");
                    publicTimeTV.setText("发布时间： " + tnCreTime);
                    tsTradeNo = jo1.getString("tsTradeNo");
                    changciIdTV.setText("场次编号： " + tsTradeNo);
                    // tnUnits is read only when tnNum exists, so the quantity reads as number plus
                    // unit, e.g. "数量： 5" + "吨".
                    if (jo.has("tnNum")) {
                        String tnNum = jo.getString("tnNum");
                        String tnUnits = jo.getString("tnUnits");
                        numTV.setText("数量： " + tnNum + tnUnits);
                    } else {
                        numTV.setText("数量： " + "暂无");
                    }
                    if (jo.has("tnWeigth")) {
                        String tnWeigth = jo.getString("tnWeigth");
                        weightTV.setText("重量： " + tnWeigth);
                    } else {
                        weightTV.setText("重量： " + "暂无");
                    }
                    // Stored for join() and also shown as the first summary row.
                    tnTradeDate = jo.getString("tnTradeDate");
                    arrayList.add("竞价时间： " + tnTradeDate);
                    String tnType = jo.getString("tnType");
                    // tnType values "0", "1" and "2" map to the three bidding modes; any other
                    // value adds no row, so the list is one row shorter.
                    if ("0".equals(tnType)) {
                        arrayList.add("竞价模式： " + "公开增价");
                    } else if ("1".equals(tnType)) {
                        arrayList.add("竞价模式： " + "加权竞价");
                    } else if ("2".equals(tnType)) {
                        arrayList.add("竞价模式： " + "自由出价");
                    }
                    String tnUserType = jo.getString("tnUserType");
                    if ("0".equals(tnUserType)) {
                        arrayList.add("会员属性： " + "只限企业");
                    } else if ("1".equals(tnUserType)) {
                        arrayList.add("会员属性： " + "只限个人");
                    } else if ("2".equals(tnUserType)) {
                        arrayList.add("会员属性： " + "企业个人均可");
                    }
                    String tnYyjz = jo.getString("tnYyjz");
                    arrayList.add("延迟机制： " + tnYyjz);
                    // The adapter is attached only after the list is complete, so no
                    // notifyDataSetChanged call is needed.
                    listView.setAdapter(listAdapter);
                    String tnOwnerName = jo.getString("tnOwnerName");
                    changciInfoArrayList.add("卖家会员： " + tnOwnerName);
                    changciInfoArrayList.add("场次编号： " + tsTradeNo);
                    tsName = jo1.getString("tsName");
                    changciInfoArrayList.add("场次名称： " + tsName);
                    if (jo1.has("tsJoinType")) {
                        String tsJoinType = jo1.getString("tsJoinType");
                        if ("0".equals(tsJoinType)) {
                            changciInfoArrayList.add("参与方式： " + "不定向竞价");
                        } else if ("1".equals(tsJoinType)) {
                            changciInfoArrayList.add("参与方式： " + "定向竞价");
                        }
                    } else {
                        changciInfoArrayList.add("参与方式： " + "暂无");
                    }
                    if (jo1.has("tsTradeDate")) {
                        String tsTradeDate = jo1.getString("tsTradeDate");
                        // Keeps only the text before the first space, so a value shaped
                        // "yyyy-MM-dd HH:mm:ss" shows just the date part.
                        String[] strTsTradeDate = tsTradeDate.split(" ");
                        changciInfoArrayList.add("竞价日期： " + strTsTradeDate[0]);
                    } else {
                        changciInfoArrayList.add("竞价日期： " + "暂无");
                    }
                    String tsStartTime = jo1.getString("tsStartTime");
                    String tsEndTime = jo1.getString("tsEndTime");
                    String[] strTsStartTime = tsStartTime.split(" ");
                    String[] strTsEndTime = tsEndTime.split(" ");
                    // Takes the second space-separated part of each value, so both need a date and
                    // a time separated by a space. The row reads as start time, a dash, then end
                    // time, e.g. "HH:mm:ss-HH:mm:ss".
                    changciInfoArrayList.add("竞价时间： " + strTsStartTime[1] + "-" + strTsEndTime[1]);
                    changciInfoListView.setAdapter(changciInfoListAdapter);
                    // The platter list reuses the session number and the same tnType mapping as
                    // the summary list.
                    pinpanInfoArrayList.add("拼盘编号： " + tsTradeNo);
                    if ("0".equals(tnType)) {
                        pinpanInfoArrayList.add("竞价模式： " + "公开增价");
                    } else if ("1".equals(tnType)) {
                        pinpanInfoArrayList.add("竞价模式： " + "加权竞价");
                    } else if ("2".equals(tnType)) {
                        pinpanInfoArrayList.add("竞价模式： " + "自由出价");
                    }
                    String tsTradeType = jo1.getString("tsTradeType");
                    if ("0".equals(tsTradeType)) {
                        pinpanInfoArrayList.add("报盘方式： " + "单价报盘");
                    } else if ("1".equals(tsTradeType)) {
                        pinpanInfoArrayList.add("报盘方式： " + "总价报盘");
                    }
                    // tsJjfs values "0" and "1" map to weight-based and count-based pricing;
                    // another value adds no row, and a missing key shows "暂无".
                    if (jo1.has("tsJjfs")) {
                        String tsJjfs = jo1.getString("tsJjfs");
                        if ("0".equals(tsJjfs)) {
                            pinpanInfoArrayList.add("计价方式： " + "重量计价");
                        } else if ("1".equals(tsJjfs)) {
                            pinpanInfoArrayList.add("计价方式： " + "数量计价");
                        }
                    } else {
                        pinpanInfoArrayList.add("计价方式： " + "暂无");
                    }
                    // With tsNum present but tsUnits absent, the total is shown without a unit.
                    if (jo1.has("tsNum")) {
                        String tsNum = jo1.getString("tsNum");
                        if (jo1.has("tsUnits")) {
                            String tsUnits = jo1.getString("tsUnits");
                            pinpanInfoArrayList.add("总量： " + tsNum + tsUnits);
                        } else {
                            pinpanInfoArrayList.add("总量： " + tsNum + "");
                        }
                    } else {
                        pinpanInfoArrayList.add("总量： " + "暂无");
                    }
                    String tsMinPrice = jo1.getString("tsMinPrice");
                    pinpanInfoArrayList.add("起拍价： " + tsMinPrice + "元");
                    String tsAddPrice = jo1.getString("tsAddPrice");
                    pinpanInfoArrayList.add("竞价梯度： " + tsAddPrice + "元");
                    // This row shows only whether tsProtectPrice is present ("有") or absent ("无"),
                    // never the price itself.
                    if (jo1.has("tsProtectPrice")) {
                        jo1.getString("tsProtectPrice");
                        pinpanInfoArrayList.add("保留价： " + "有");
                    } else {
                        pinpanInfoArrayList.add("保留价： " + "无");
                    }
                    if (jo1.has("tsEndPrice")) {
                        String tsEndPrice = jo1.getString("tsEndPrice");
                        pinpanInfoArrayList.add("成交价格： " + tsEndPrice + "元");
                    } else {
                        pinpanInfoArrayList.add("成交价格： " + "暂无");
                    }
                    pinpanInfoListView.setAdapter(pinpanInfoListAdapter);
                    // Each product adds eleven labelled rows plus one blank row, so two products
                    // give 24 rows. A product missing piName throws and stops the loop.
                    JSONArray jsonArray = jo.getJSONArray("xpiList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        if (jsonObject1.has("piCode")) {
                            String piCode = jsonObject1.getString("piCode");
                            productInfoArrayList.add("产品编号： " + piCode);
                        } else {
                            productInfoArrayList.add("产品编号： " + "暂无");
                        }
                        String piName = jsonObject1.getString("piName");
                        productInfoArrayList.add("品名： " + piName);
                        if (jsonObject1.has("piCpxh")) {
                            String piCpxh = jsonObject1.getString("piCpxh");
                            productInfoArrayList.add("型号： " + piCpxh);
                        } else {
                            productInfoArrayList.add("型号： " + "暂无");
                        }
                        if (jsonObject1.has("piCcgg")) {
                            String piCcgg = jsonObject1.getString("piCcgg");
                            productInfoArrayList.add("规格： " + piCcgg);
                        } else {
                            productInfoArrayList.add("规格： " + "暂无");
                        }
                        if (jsonObject1.has("piXjcd")) {
                            String piXjcd = jsonObject1.getString("piXjcd");
                            productInfoArrayList.add("新旧程度： " + piXjcd);
                        } else {
                            productInfoArrayList.add("新旧程度： " + "暂无");
                        }
                        if (jsonObject1.has("piKbh")) {
                            String piKbh = jsonObject1.getString("piKbh");
                            productInfoArrayList.add("捆包号： " + piKbh);
                        } else {
                            productInfoArrayList.add("捆包号： " + "暂无");
                        }
                        if (jsonObject1.has("piWarehouse")) {
                            String piWarehouse = jsonObject1.getString("piWarehouse");
                            productInfoArrayList.add("仓库： " + piWarehouse);
                        } else {
                            productInfoArrayList.add("仓库： " + "暂无");
                        }
                        if (jsonObject1.has("piZyh")) {
                            String piZyh = jsonObject1.getString("piZyh");
                            productInfoArrayList.add("资源号： " + piZyh);
                        } else {
                            productInfoArrayList.add("资源号： " + "暂无");
                        }
                        if (jsonObject1.has("pNum")) {
                            String pNum = jsonObject1.getString("pNum");
                            productInfoArrayList.add("数量： " + pNum);
                        } else {
                            productInfoArrayList.add("数量： " + "暂无");
                        }
                        if (jsonObject1.has("pWeight")) {
                            String pWeight = jsonObject1.getString("pWeight");
                            productInfoArrayList.add("重量： " + pWeight);
                        } else {
                            productInfoArrayList.add("重量： " + "暂无");
                        }
                        if (jsonObject1.has("piCpcd")) {
                            String piCpcd = jsonObject1.getString("piCpcd");
                            productInfoArrayList.add("产地： " + piCpcd);
                        } else {
                            productInfoArrayList.add("产地： " + "暂无");
                        }
                        // The empty row separates one product's block from the next in the shared
                        // list.
                        productInfoArrayList.add("");
                    }
                    productInfoListView.setAdapter(productInfoListAdapter);
                    // "1" marks the notice as ended; any other value is treated as not ended and
                    // needs toBegin and onGoing.
                    String isEnd = jo.getString("isEnd");//1已结束
                    if ("1".equals(isEnd)) {
                        stateTV.setText("已结束 ");
                        countdownTV.setText("");
                        joinBtn.setBackgroundColor(getResources().getColor(R.color.line_bg_shen));
                        // The button is only greyed out and made unfocusable here; the click
                        // listener's own check of the state label is what blocks join().
                        joinBtn.setFocusable(false);
                        countdownView.setBackgroundResource(R.mipmap.bg_view_activity_auction_detail_countdown_gray);
                    } else {
                        long toBegin = jo.getLong("toBegin");
                        long onGoing = jo.getLong("onGoing");
                        // Example: toBegin 60000 and onGoing 3660000 give countdownTime 3600000,
                        // so after the one-minute pre-start countdown the running countdown starts
                        // at one hour.
                        countdownTime = onGoing - toBegin;
                        // A positive toBegin means bidding has not started. Zero or negative means
                        // it is running, and onGoing is counted down directly.
                        if (toBegin > 0) {
                            stateTV.setText("即将开始");
                            joinBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            joinBtn.setFocusable(true);
                            countdownView.setBackgroundResource(R.mipmap.bg_view_activity_auction_detail_countdown_gray);
                            countdown0(toBegin);
                        } else {
                            stateTV.setText("正在进行");
                            joinBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            joinBtn.setFocusable(true);
                            countdownView.setBackgroundResource(R.mipmap.bg_view_activity_auction_detail_countdown_red);
                            countdown(onGoing);
                        }
                    }
                    final String picUrl = jo.getString("tnPic");
                    ArrayList<String> picUrls = new ArrayList<>();
                    // Only one picture is built, by prefixing tnPic with the upload path, so the
                    // banner has a single page.
                    picUrls.add("http://img.auction.example/Upload/" + picUrl);
                    // setPages returns the banner, which lets the indicator calls chain. Each page
                    // is drawn by a new NetworkImageHolderView1.
                    convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
                        @Override
                        public NetworkImageHolderView1 createHolder() {
                            return new NetworkImageHolderView1();
                        }
                    }, picUrls).setPageIndicator(new int[]{R.mipmap.dot_blur, R.mipmap.dot_focus})
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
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

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        mQueue.add(request);
    }

    /**
     * Running-phase ticker: each message subtracts one second and borrows down the day/hour/minute
     * chain. Example: 0天0时1分0秒 becomes 0天0时0分59秒. From 0天0时0分0秒 every unit wraps and day becomes
     * -1, so the phase ends. The no-argument Handler binds to the thread that creates the
     * activity, so the view updates here run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
                        if (day < 0) {
                            // End of the running phase: the state switches to ended, and returning
                            // without reposting stops the ticking.
                            Log.d(TAG, "time out");
                            stateTV.setText("已结束 ");
                            countdownTV.setText("");
                            countdownView.setBackgroundResource(R.mipmap.bg_view_activity_auction_detail_countdown_gray);
                            return;
                        }
                    }
                }
            }
            countdownTV.setText(day + "天" + hour + "时" + minute + "分" + second + "秒");
            // Each tick schedules the next one, so the countdown continues only while ticks keep
            // reposting.
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Pre-start ticker with the same borrowing arithmetic as handler; it differs only in what
     * happens when the days go below zero.
     */
    private Handler handler0 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
                        if (day < 0) {
                            Log.d(TAG, "time out");
                            stateTV.setText("正在进行");
                            countdownTV.setText("");
                            countdownView.setBackgroundResource(R.mipmap.bg_view_activity_auction_detail_countdown_red);
                            // Hands over to the running countdown: countdown resets the shared
                            // fields from countdownTime and starts handler, and the return below
                            // stops this handler.
                            countdown(countdownTime);
                            return;
                        }
                    }
                }
            }
            countdownTV.setText(day + "天" + hour + "时" + minute + "分" + second + "秒");
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Splits a millisecond span into days, hours, minutes and seconds by integer division, then
     * starts the running ticker one second later. Example: 90061000 ms is 1 day (86400000),
     * remainder 3661000 is 1 hour, 61000 is 1 minute and 1000 is 1 second. Any leftover
     * milliseconds are dropped. The first tick subtracts a second, so the first text shown is
     * 1天1时1分0秒, and nothing is shown before it.
     */
    private void countdown(long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        // 86400000 ms per day still fits in an int. Multiplying the Long counts by these Integers
        // unboxes both, so the arithmetic is done in long.
        Integer dd = hh * 24;
        Long dayCount = ms / dd;
        Long hourCount = (ms - dayCount * dd) / hh;
        Long minuteCount = (ms - dayCount * dd - hourCount * hh) / mi;
        Long secondCount = (ms - dayCount * dd - hourCount * hh - minuteCount * mi) / ss;
        Long milliSecondCount = ms - dayCount * dd - hourCount * hh - minuteCount * mi - secondCount * ss;
        day = dayCount.intValue();
        hour = hourCount.intValue();
        minute = minuteCount.intValue();
        second = secondCount.intValue();
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Same split as countdown, but it starts the pre-start ticker handler0.
     */
    private void countdown0(long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;
        Long dayCount = ms / dd;
        Long hourCount = (ms - dayCount * dd) / hh;
        Long minuteCount = (ms - dayCount * dd - hourCount * hh) / mi;
        Long secondCount = (ms - dayCount * dd - hourCount * hh - minuteCount * mi) / ss;
        Long milliSecondCount = ms - dayCount * dd - hourCount * hh - minuteCount * mi - secondCount * ss;
        day = dayCount.intValue();
        hour = hourCount.intValue();
        minute = minuteCount.intValue();
        second = secondCount.intValue();
        handler0.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Row holder shared by all four adapters. It caches the row's single TextView in the row's tag
     * so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public TextView textView;
    }

    /**
     * Summary-list adapter that reads arrayList directly. getItem returns the position, not the
     * row text.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view means a new row must be inflated and its holder attached. Otherwise the
            // recycled row's holder is reused and only its text changes.
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_auction_detail_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(arrayList.get(i));
            return view;
        }
    }

    /**
     * Same pattern as ListAdapter over the session-info list.
     */
    private class ChangciInfoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ChangciInfoListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return changciInfoArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_auction_detail_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(changciInfoArrayList.get(i));
            return view;
        }
    }

    /**
     * Same pattern over the platter-info list.
     */
    private class PinpanInfoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PinpanInfoListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pinpanInfoArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_auction_detail_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(pinpanInfoArrayList.get(i));
            return view;
        }
    }

    /**
     * Same pattern over the product list, whose blank separator rows come through as empty text.
     */
    private class ProductInfoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ProductInfoListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return productInfoArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_auction_detail_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(productInfoArrayList.get(i));
            return view;
        }
    }
}
