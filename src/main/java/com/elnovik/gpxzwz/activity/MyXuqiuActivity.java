/*
 * Shows a token-authorized, paged list of requirement entries in a pull-to-refresh ListView and
 * opens a detail screen when one is tapped. MyListener builds a Volley MultipartRequest for each
 * gesture: onRefresh restarts at page 1 and replaces the rows, while onLoadMore requests the
 * current pageNum and appends to them. Both response handlers parse the JSON into per-entry maps
 * in the shared arrayList, which MyAdapter reads by position. They then advance pageNum and finish
 * the PullToRefreshLayout's pending load. The adapter is attached to the ListView only after the
 * first parsed response, which isFirstIn tracks.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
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
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyXuqiuActivity extends BaseActivity {
    private static final String TAG = MyXuqiuActivity.class.getSimpleName();
    private ListView listView;
    private PullToRefreshLayout ptrl;
    private MyAdapter adapter;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    /**
     * Refresh and load-more post to this same endpoint; only the pageNum parameter differs between
     * them.
     */
    private String url = "https://app.example/xy/requirement/token/getRequtrementList";
    /**
     * Shared row data: each map holds the keys riId, riTitle, riContent and riModtime, and its
     * index matches the ListView position used by MyAdapter and the item click handler.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Page number for the next request: onRefresh sets it to 1 and every parsed response adds 1,
     * so after one refresh and one load-more it is 3.
     */
    private int pageNum = 1;
    /**
     * True until the first parsed response attaches the adapter; later responses only call
     * notifyDataSetChanged.
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tongzhi);
        myApplication = (MyApplication) getApplication();
        // Requests go into the queue held by MyApplication, not a queue owned by this activity.
        mQueue = myApplication.getQueue();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("我的需求");
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MyXuqiuActivity.this, MyXuqiuDetailActivity.class);
                // The position indexes arrayList directly, and riId is sent as the "id" extra that
                // MyXuqiuDetailActivity reads to fetch that entry.
                intent.putExtra("id", arrayList.get(position).get("riId"));
                startActivity(intent);
            }
        });
        // Created here but not yet set on the ListView; the first parsed response does that.
        adapter = new MyAdapter(this);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());
        // The refresh listener is registered before autoRefresh() so that any load it starts is
        // handled by MyListener.
        ptrl.autoRefresh();
    }

    /**
     * Holds no data of its own and reads arrayList on every call, so each change to arrayList
     * needs notifyDataSetChanged once the adapter is attached.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row map; row data has to be read from
            // arrayList.get(position).
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows inflate the item layout and store a ViewHolder in the tag. Recycled rows
            // reuse the stored holder and skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listview_my_tongzhi_item, null);
                holder.title = (TextView) view.findViewById(R.id.titleTV);
                holder.content = (TextView) view.findViewById(R.id.contentTV);
                holder.time = (TextView) view.findViewById(R.id.timeTV);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every map has all four keys, because parsing puts "暂无" in place of an absent
            // riContent or riModtime.
            holder.title.setText(arrayList.get(i).get("riTitle"));
            holder.content.setText(arrayList.get(i).get("riContent"));
            holder.time.setText(arrayList.get(i).get("riModtime"));
            return view;
        }
    }

    /**
     * Caches one row's three TextViews; being static, it holds no reference to the activity.
     */
    static class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView time;
    }

    public class MyListener implements PullToRefreshLayout.OnRefreshListener {



        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always starts again from the first page, whatever page load-more had
            // reached.
            pageNum = 1;
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", pageNum + "");
            mParams.put("token", MyInfo.token);
            // Fixed at five entries per page for both refresh and load-more.
            mParams.put("pageSize", "5");
            // The request carries no file: a null file goes under the part name "uploadFile"
            // alongside the form params.
            File file = null;
            String uploadFile = "uploadFile";

            MultipartRequest request = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, response);
                            // Old rows are cleared before parsing. A non-200 code, an empty page
                            // or an error before the first row all leave the list empty rather
                            // than showing stale rows.
                            arrayList.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // The JSON "code" field is compared with 200, separately from the
                                // HTTP status. Codes 1316 and 1501 only show toasts, and any other
                                // code is ignored.
                                if (HttpURLConnection.HTTP_OK == code) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("object");
                                    if (jsonArray.length() != 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jo = (JSONObject) jsonArray.get(i);
                                            // riId and riTitle are required: getString throws
                                            // JSONException when either is absent, which jumps to
                                            // the catch block while keeping the rows already
                                            // parsed.
                                            String riId = jo.getString("riId");
                                            String riTitle = jo.getString("riTitle");
                                            // riContent and riModtime are optional and fall back
                                            // to "暂无" when the key is missing.
                                            String riContent = "暂无";
                                            if (jo.has("riContent")) {
                                                riContent = jo.getString("riContent");
                                            }

                                            String riModtime = "暂无";
                                            if (jo.has("riModtime")) {
                                                riModtime = jo.getString("riModtime");
                                            }

                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("riId", riId);
                                            map.put("riTitle", riTitle);
                                            map.put("riContent", riContent);
                                            map.put("riModtime", riModtime);
                                            arrayList.add(map);
                                        }
                                    } else {
                                        Toast.makeText(MyXuqiuActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                                    }

                                } else if (1316 == code) {
                                    Toast.makeText(MyXuqiuActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                                } else if (1501 == code){
                                    Toast.makeText(MyXuqiuActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }

                                if (isFirstIn) {
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                // pageNum advances after any parsed response, including non-200
                                // codes and empty pages. After a refresh, the next load-more
                                // therefore asks for page 2.
                                pageNum++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                adapter.notifyDataSetChanged();
                                // A parse failure ends the refresh with 1 and returns early, which
                                // skips the pageNum increment and the refreshFinish(0) below.
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            // Reached only after a complete parse: 0 here, against 1 on parse or
                            // network failure.
                            pullToRefreshLayout.refreshFinish(0);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "error,response = " + error.getMessage());
                    // The toast uses the application context, and the pending refresh is still
                    // finished with 1.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, uploadFile, file, mParams);
            // Volley DefaultRetryPolicy arguments: 20000 ms initial timeout, one retry and a
            // backoff multiplier of 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            mQueue.add(request);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Map<String, String> mParams = new HashMap<>();
            // Sends pageNum without resetting it, so it depends on the last parsed response having
            // incremented it. For example, after a refresh of page 1 this asks for page 2.
            mParams.put("pageNum", pageNum + "");
            mParams.put("token", MyInfo.token);
            mParams.put("pageSize", "5");
            File file = null;
            String uploadFile = "uploadFile";

            MultipartRequest request = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, response);

                            // Row count before this page is added, kept so a partial append can be
                            // undone if parsing fails.
                            int before = arrayList.size();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (HttpURLConnection.HTTP_OK == code) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("object");

                                    if (jsonArray.length() != 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jo = (JSONObject) jsonArray.get(i);
                                            String riId = jo.getString("riId");
                                            String riTitle = jo.getString("riTitle");
                                            String riContent = "暂无";
                                            if (jo.has("riContent")) {
                                                riContent = jo.getString("riContent");
                                            }
                                            String riModtime = "暂无";
                                            if (jo.has("riModtime")) {
                                                riModtime = jo.getString("riModtime");
                                            }

                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("riId", riId);
                                            map.put("riTitle", riTitle);
                                            map.put("riContent", riContent);
                                            map.put("riModtime", riModtime);
                                            arrayList.add(map);
                                        }
                                    } else {
                                        // An empty page keeps the existing rows and only shows a
                                        // toast.
                                        Toast.makeText(MyXuqiuActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
                                    }

                                } else if (1316 == code) {
                                    Toast.makeText(MyXuqiuActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                                } else if (1501 == code){
                                    Toast.makeText(MyXuqiuActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }

                                if (isFirstIn) {
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                pageNum++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Truncates back to the size before this response. With before =
                                // 5, if the third entry throws after two were added, subList(5, 7)
                                // is cleared and the list returns to 5 rows.
                                arrayList.subList(before, arrayList.size()).clear();
                                adapter.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            pullToRefreshLayout.refreshFinish(0);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "error,response = " + error.getMessage());
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, uploadFile, file, mParams);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            mQueue.add(request);
        }
    }
}
