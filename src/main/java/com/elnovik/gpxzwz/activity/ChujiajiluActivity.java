/*
 * Fetches the bid records for the item named by the "id" intent extra and lists them. onCreate
 * reads the id and builds the views, with ListAdapter reading processLists. Then
 * getTradeSiteProcessList posts the token and id as a multipart Volley request. On a code-200
 * reply the parsed ProcessList entries are appended to processLists, the count label is refreshed
 * and the adapter is notified. Other replies and transport errors only show a toast.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.ProcessList;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChujiajiluActivity extends BaseActivity {

    private MyApplication myApplication;
    /**
     * Replaced in onCreate by the "id" extra, which is sent as the "id" request parameter; if the
     * extra is absent getStringExtra yields null, not this empty default.
     */
    private String id = "";
    private static final String TAG = ChujiajiluActivity.class.getSimpleName();
    /**
     * Taken from the MyApplication object in onCreate rather than created here.
     */
    private RequestQueue mQueue; // 创建请求队列的引用

    /**
     * Written only by the response callback and read by ListAdapter; it is only ever appended to,
     * so each successful response adds its entries after any already present.
     */
    private List<ProcessList> processLists = new ArrayList<>();
    private ListView listView;
    private ListAdapter adapter;
    private TextView txtChuJiaNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chujia_jilu);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        id = getIntent().getStringExtra("id");
        // initView must run before the request, because the response callback uses txtChuJiaNum
        // and adapter and would hit null fields otherwise.
        initView();
        getTradeSiteProcessList();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("出价记录");
        listView = (ListView) findViewById(R.id.listView);
        txtChuJiaNum = (TextView) findViewById(R.id.txtChuJiaNum);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void getTradeSiteProcessList() {


        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        mParams.put("id", id);

        File file = null;

        MultipartRequest request = new MultipartRequest(BaseContents.getTradeSiteProcessList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                if (response != null) {
                    // Only code 200 counts as success; any other code, like a null response, shows
                    // the same failure toast.
                    if (JSON.parseObject(response).getIntValue("code") == 200) {
                        String object = JSON.parseObject(response).getString("object");
                        // The "object" field holds the list as a JSON array string; it is parsed,
                        // re-serialised and then mapped onto ProcessList.
                        List<ProcessList> lists = JSON.parseArray(JSONArray.parseArray(object).toJSONString(), ProcessList.class);
                        processLists.addAll(lists);
                        // The count is the total size of processLists, so three bids give
                        // "出价记录（3）次".
                        txtChuJiaNum.setText("出价记录（"+processLists.size()+"）次");
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ChujiajiluActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChujiajiluActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application instance as the toast context rather than this activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error);
            }
        }, "uploadFile", file, mParams);
        // 20000 ms timeout, one retry and a backoff multiplier of 1.0 keep the timeout at 20 s, so
        // a dead server can take about two 20 s attempts before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mQueue.add(request);

    }

    /**
     * Renders processLists one row per entry, reusing row views through ViewHolder tags.
     */
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;


        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return processLists == null ? 0 : processLists.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ProcessList at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_chujia_jilu_item, null);

                holder = new ViewHolder();

                holder.id = (TextView) convertView.findViewById(R.id.idTV);
                holder.price = (TextView) convertView.findViewById(R.id.priceTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows whose bid number equals "自己" are drawn red and all others in text1. Both
            // branches set every field because a recycled row keeps the colours from its last use.
            if(processLists.get(position).getBidNo().equals("自己")){
                holder.id.setTextColor(getResources().getColor(R.color.red));
                holder.price.setTextColor(getResources().getColor(R.color.red));
                holder.time.setTextColor(getResources().getColor(R.color.red));
            }else {
                holder.id.setTextColor(getResources().getColor(R.color.text1));
                holder.price.setTextColor(getResources().getColor(R.color.text1));
                holder.time.setTextColor(getResources().getColor(R.color.text1));
            }

            holder.id.setText(processLists.get(position).getBidNo());
            // The money value is shown with a "¥" prefix and no formatting, as returned.
            holder.price.setText("¥" + processLists.get(position).getTspMoney());
            holder.time.setText(processLists.get(position).getTspBuyTime());


            return convertView;
        }

    }

    public class ViewHolder {
        public TextView id;
        public TextView price;
        public TextView time;
    }
}
