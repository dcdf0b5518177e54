/*
 * Lists the member's bids in a pull-to-refresh ListView, fetching pages of 10 from the server with
 * the token and tsProcess 2. Refresh resets to page 1 and replaces the rows; load-more appends the
 * next page. Both paths fill the shared lists arrayList and statusList, which the adapter reads.
 * Both also cancel and clear countDownTimerList. The adapter is attached on the first parsed
 * response and only notified after that. Each row shows only the site name.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJingjiaActivity extends BaseActivity {

    private static final String TAG = MyJingjiaActivity.class.getSimpleName();

    private MyApplication myApplication;
    private RequestQueue mQueue;

    /**
     * Used by both refresh and load-more; only pageNum differs between them.
     */
    private String url = "https://app.auction.example/api/tradeSite/token/getBidList.json";
    private ListView listView;
    private MyAdapter adapter;
    private PullToRefreshLayout ptrl;

    private ImageButton returnBtn;

    /**
     * One map per row, holding the "tsId" and "tsName" strings; the adapter reads only "tsName".
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * Kept parallel to arrayList: each row adds 0, and both are trimmed together when a parse
     * fails.
     */
    private ArrayList<Integer> statusList = new ArrayList<Integer>();
    /**
     * Every timer is cancelled and the list cleared at the start of each response, so none outlive
     * a reload.
     */
    private ArrayList<CountDownTimer> countDownTimerList = new ArrayList<CountDownTimer>();
    /**
     * Next page to request. It is incremented after every parsed response, including an empty one.
     */
    private int pageNum = 1;
    /**
     * The adapter is set on the list at the first parsed response rather than in initView; later
     * responses only call notifyDataSetChanged.
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_auction);

        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        txtTitle.setText("我的竞价");

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click only logs its position.
                Log.d(TAG,"onItemClick " + position);
            }
        });
        adapter = new MyAdapter(this);

        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());
        ptrl.autoRefresh();
    }

    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Refresh always asks for page 1; after it succeeds pageNum is 2, so the first
            // load-more asks for page 2.
            pageNum = 1;

            Map<String, String> mParams = new HashMap<>();

            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", 10 + "");
            mParams.put("token", MyInfo.token);
            mParams.put("tsProcess", 2 + "");

            // The shared MultipartRequest class is reused with a null file; the query is carried
            // in mParams.
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);

                    // Rows are cleared before parsing so a refresh replaces rather than appends.
                    // If parsing then fails, the list stays empty and the refresh is finished with
                    // 1.
                    arrayList.clear();
                    statusList.clear();
                    for (int i = 0; i < countDownTimerList.size(); ++i) {
                        countDownTimerList.get(i).cancel();
                    }
                    countDownTimerList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Each element of "object" must have "tsId" and "tsName", or a
                        // JSONException aborts the whole page.
                        JSONArray jsonArray = jsonObject.getJSONArray("object");

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                String tsId = object.getString("tsId");
                                String tsName = object.getString("tsName");

                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("tsId", tsId);
                                hashMap.put("tsName", tsName);
                                arrayList.add(hashMap);

                                statusList.add(0);
                            }
                        } else {
                            // An empty page shows the "no more" toast but still counts as a
                            // success.
                            Toast.makeText(MyJingjiaActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }

                        if (isFirstIn) {
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        pageNum++;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }

                    // The shown code passes 0 on success and 1 on every failure path.
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());

                    // On a network error the rows are left untouched and only the refresh state is
                    // finished.
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);

            //重试机制
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            mQueue.add(multipartRequest);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Uses pageNum without resetting it, so after a refresh successive load-mores request
            // pages 2, 3 and so on.
            Map<String, String> mParams = new HashMap<>();

            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", 10 + "");
            mParams.put("token", MyInfo.token);
            mParams.put("tsProcess", 2 + "");

            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);

                    for (int i = 0; i < countDownTimerList.size(); ++i) {
                        countDownTimerList.get(i).cancel();
                    }
                    countDownTimerList.clear();
                    // Row count before this page is appended. It is used to roll back a partially
                    // parsed page.
                    int before = arrayList.size();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                String tsId = object.getString("tsId");
                                String tsName = object.getString("tsName");

                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("tsId", tsId);
                                hashMap.put("tsName", tsName);
                                arrayList.add(hashMap);

                                statusList.add(0);
                            }
                        } else {
                            Toast.makeText(MyJingjiaActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }

                        if (isFirstIn) {
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        pageNum++;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // Removes only this page's rows from both lists. For example, if before is
                        // 10 and 4 rows were added before the exception, indexes 10 to 13 are
                        // cleared and both lists return to 10.
                        arrayList.subList(before, arrayList.size()).clear();
                        statusList.subList(before, statusList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }

                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());

                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);

            //重试机制
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            mQueue.add(multipartRequest);
        }
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows arrayList, so any clear or append there changes the list after
            // notifyDataSetChanged.
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; callers needing data must index
            // arrayList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.listview_my_auction_item, null);

                holder.title = ((TextView) convertView.findViewById(R.id.titleTV));
                holder.time = ((TextView) convertView.findViewById(R.id.timeTV));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the title is set; the time field keeps whatever the layout or a recycled row
            // left in it.
            holder.title.setText(arrayList.get(position).get("tsName").toString());

            return convertView;
        }
    }

    /**
     * Caches the row's two TextViews so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        public TextView title;
        public TextView time;
    }
}
