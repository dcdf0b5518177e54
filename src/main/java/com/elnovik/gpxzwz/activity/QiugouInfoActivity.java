/*
 * Shows a paged list of purchase requests with pull-to-refresh and load-more. initView attaches
 * MyAdapter, an item click that opens QiugouInfoDetailActivity with riId and riTitle, and refresh
 * listeners, then calls autoRefresh. getList asks for page pageNum of 15 items, replaces the rows
 * when the page is 1 and appends otherwise, advances pageNum after each parsed reply, and reports
 * the outcome to the pull layout. MyAdapter draws rows straight from arrayList.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购信息
 */
public class QiugouInfoActivity extends BaseActivity {
    private static final String TAG = QiugouInfoActivity.class.getSimpleName();
    /**
     * Request queue taken from the application in onCreate, before initView can start a load.
     */
    private RequestQueue mQueue;
    private ListView listView;
    private PullToRefreshLayout ptrl;
    private MyAdapter adapter = new MyAdapter();
    /**
     * One map per row with the string keys riId, riTitle, riAddress and riCretime.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; refresh resets it to 1, while load-more keeps the
     * current value.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiugou_info);
        mQueue = ((MyApplication) getApplication()).getQueue();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("求购信息");
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QiugouInfoActivity.this, QiugouInfoDetailActivity.class);
                // position indexes arrayList directly, the same list MyAdapter reads.
                intent.putExtra("riId", arrayList.get(position).get("riId"));
                intent.putExtra("riTitle", arrayList.get(position).get("riTitle"));
                startActivity(intent);
            }
        });
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pageNum = 1;
                getList(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getList(pullToRefreshLayout);
            }
        });
        ptrl.autoRefresh();
    }

    private void getList(final PullToRefreshLayout pullToRefreshLayout) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pageNum", "" + pageNum);
        mParams.put("pageSize", "15");
        MultipartRequest request = new MultipartRequest("http://app.example/xy/requirement/list.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        // Clearing happens in the reply rather than before the request, so the old
                        // rows stay visible until the new page arrives.
                        if (pageNum == 1) {
                            arrayList.clear();
                        }
                        try {
                            JSONArray array = new JSONObject(response).getJSONArray("object");
                            // An empty page shows the toast that there is nothing more, and the
                            // loop below then adds no rows.
                            if (array.length() == 0) {
                                Toast.makeText(QiugouInfoActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("riId", obj.getString("riId"));
                                map.put("riTitle", obj.getString("riTitle"));
                                // riAddress falls back to a placeholder; the other three keys use
                                // getString, so a record missing one throws and ends parsing of
                                // that page.
                                map.put("riAddress", obj.optString("riAddress", "暂无"));
                                // Keeps only the text before the first space, i.e. the date part
                                // of a "date time" value.
                                map.put("riCretime", obj.getString("riCretime").split(" ")[0]);
                                arrayList.add(map);
                            }
                            // After a refresh sets pageNum to 1, the reply fills the rows and sets
                            // it to 2, so the next load-more requests page 2; a parse error skips
                            // this step and the same page is requested again.
                            pageNum += 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether parsing succeeded or not, so the layout gets SUCCEED in
                        // both cases; only a network error reports FAIL.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }, "uploadFile", null, mParams);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Adapter over arrayList; item ids are just row positions.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and all three texts are set on every call, so a
            // reused row never keeps an earlier row's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(QiugouInfoActivity.this).inflate(R.layout.listview_jiaoyi_yugao_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.titleTV)).setText(arrayList.get(position).get("riTitle"));
            ((TextView) convertView.findViewById(R.id.fabuTimeTV)).setText(arrayList.get(position).get("riCretime"));
            ((TextView) convertView.findViewById(R.id.areaTV)).setText(arrayList.get(position).get("riAddress"));
            return convertView;
        }
    }
}
