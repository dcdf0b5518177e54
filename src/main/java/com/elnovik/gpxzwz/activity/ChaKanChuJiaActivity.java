/*
 * Lists the bid history for one trade session. onCreate takes the "id" extra, and initView gets
 * the shared Volley queue and immediately requests the process list with type "0" and the login
 * token. A successful reply fills in the session number and starting price, then builds arrayList
 * as one caption row followed by one row per bid. MyAdapter renders that list, drawing the caption
 * in black and the bids in the normal text colour. A non-200 code or a network error only shows a
 * toast.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elnovik.gpxzwz.view.MyListView;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaKanChuJiaActivity extends BaseActivity {

    private ImageView returnBtn;
    private TextView txtChangCiName,txtQiPaiJia;
    private MyListView listViewChuJIa;

    private MyApplication myApplication;
    private RequestQueue mQueue;
    private MyAdapter adapter;

    /**
     * Rows for the list: each map has bidNo, tspBuyTime and tspMoney keys, and index 0 is the
     * caption row once a reply has arrived.
     */
    private ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
    /**
     * Endpoint for the bid list; the session id travels as a form field, not in the path.
     */
    private String url = "https://app.auction.example/xy/tradeSite/token/getTradeSiteProcessList.json";
    private String id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cha_kan_chu_jia);

        // Read before initView, because initView sends the request that uses it.
        id = getIntent().getStringExtra("id");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("出价记录");

        myApplication = (MyApplication)getApplication();
        mQueue = myApplication.getQueue();

        returnBtn = (ImageView)findViewById(R.id.returnBtn);
        txtChangCiName = (TextView)findViewById(R.id.txtChangCiName);
        txtQiPaiJia = (TextView)findViewById(R.id.txtQiPaiJia);
        listViewChuJIa = (MyListView)findViewById(R.id.listViewChuJIa);
        listViewChuJIa.setFocusable(false);

        // Called last in initView, so mQueue and the header text views are ready when the request
        // is queued and answered.
        getTradeSiteProcessList();
    }

    /////////////////////////////获取出价记录
    private void getTradeSiteProcessList() {
        Map<String,String> mParams = new HashMap<>();
        mParams.put("id",id);
        // type is fixed at "0" for this screen.
        mParams.put("type","0");
        mParams.put("token", MyInfo.token);
        File file = null;
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int code = jsonObject.getInt("code");
                    if (code == 200){
                        // object is read as a string and parsed again, so it must hold a JSON
                        // object. A missing key throws JSONException, which is only printed, and
                        // every step after it is skipped.
                        String object = jsonObject.getString("object");
                        JSONObject object1 = new JSONObject(object);
                        String tsTradeNo = object1.getString("tsTradeNo");
                        String tsMinPrice = object1.getString("tsMinPrice");
                        txtChangCiName.setText(tsTradeNo);
                        txtQiPaiJia.setText(tsMinPrice);
                        // The caption row stores the column titles under the same keys as real
                        // bids, so getView prints it like any other row.
                        HashMap<String,String> map1 = new HashMap<>();
                        map1.put("bidNo","出价方");
                        map1.put("tspBuyTime","出价时间");
                        map1.put("tspMoney","出价金额");
                        // Inserted at index 0 so it sits above the bids appended below.
                        arrayList.add(0,map1);

                        JSONArray jsonArray = object1.getJSONArray("processList");
                        // The adapter is only attached inside this loop. With an empty processList
                        // nothing is shown, not even the caption row. With n bids it is rebuilt n
                        // times, and the last one stays.
                        if (jsonArray.length() != 0){
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String tspMoney = jo.getString("tspMoney");
                                String tspBuyTime = jo.getString("tspBuyTime");
                                String bidNo = jo.getString("bidNo");

                                HashMap<String,String> map = new HashMap<>();
                                map.put("tspMoney",tspMoney);
                                map.put("tspBuyTime",tspBuyTime);
                                map.put("bidNo",bidNo);
                                arrayList.add(map);

                                adapter = new MyAdapter();
                                listViewChuJIa.setAdapter(adapter);
                            }
                        }
                    }else {
                        Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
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
        }, "uploadFile", file, mParams);
        // Sets a 20 s timeout and one retry; with multiplier 1, Volley doubles the timeout to 40 s
        // for that retry.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        mQueue.add(multipartRequest);
    }

    /**
     * Reads arrayList directly, so the count is the number of bids plus the caption row, for
     * example 4 for three bids.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList.size();
        }

        /**
         * Returns the position itself, not the row map.
         */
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

            // A new row view and holder are created on every call; the view argument passed in is
            // not reused.
            View v = LayoutInflater.from(ChaKanChuJiaActivity.this).inflate(R.layout.list_item_chujia, viewGroup, false);
            MyViewHolder holder = new MyViewHolder(v);
            // The caption row is recognised by reference. Its bidNo is the same "出价方" literal this
            // class put in, and Java interns literals, whereas a bid's bidNo comes from parsed
            // JSON. Both branches show the same three keys; only the colour differs.
            if (arrayList.get(i).get("bidNo") == "出价方" || arrayList.get(i).get("tspMoney") == "出价时间" || arrayList.get(i).get("tspBuyTime") == "出价金额"){
                holder.txtChuJiaFang.setTextColor(getResources().getColor(R.color.black));
                holder.txtChuJiaJine.setTextColor(getResources().getColor(R.color.black));
                holder.txtChuJiaTime.setTextColor(getResources().getColor(R.color.black));

                holder.txtChuJiaFang.setText(arrayList.get(i).get("bidNo"));
                holder.txtChuJiaJine.setText(arrayList.get(i).get("tspMoney"));
                holder.txtChuJiaTime.setText(arrayList.get(i).get("tspBuyTime"));
            }else {
                holder.txtChuJiaFang.setTextColor(getResources().getColor(R.color.text_color));
                holder.txtChuJiaJine.setTextColor(getResources().getColor(R.color.text_color));
                holder.txtChuJiaTime.setTextColor(getResources().getColor(R.color.text_color));

                holder.txtChuJiaFang.setText(arrayList.get(i).get("bidNo"));
                holder.txtChuJiaJine.setText(arrayList.get(i).get("tspMoney"));
                holder.txtChuJiaTime.setText(arrayList.get(i).get("tspBuyTime"));
            }

            return v;
        }

        /**
         * Holds the column views of one row, looked up once per inflated view.
         */
        class MyViewHolder {
            private TextView txtChuJiaFang, txtChuJiaJine, txtChuJiaTime;
            private LinearLayout linearLayoutItem;

            public MyViewHolder(View view) {
                txtChuJiaFang = (TextView) view.findViewById(R.id.txtChuJiaFang);
                txtChuJiaJine = (TextView) view.findViewById(R.id.txtChuJiaJine);
                txtChuJiaTime = (TextView) view.findViewById(R.id.txtChuJiaTime);
                linearLayoutItem = (LinearLayout) view.findViewById(R.id.linearLayoutItem);

            }
        }
    }
}
