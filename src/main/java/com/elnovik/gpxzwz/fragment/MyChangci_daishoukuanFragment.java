/*
 * Fetches trade sites with tsProcess 3 from one endpoint, five per page, and shows them in a
 * ListView inside a pull-to-refresh layout. onCreateView inflates the layout once and reuses it,
 * and on first setup it wires the shared request queue, creates the adapter and starts a refresh.
 * MyListener sends multipart form requests: refresh resets to page 1 and replaces the list, while
 * load more asks for the next page and appends. Both parse the response's "object" array into
 * string maps in arrayList, which MyAdapter reads directly to fill rows. Each row's buttons open a
 * result screen or a bid screen for that row's tsId.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.elnovik.gpxzwz.activity.ChaKanChuJiaActivity;
import com.elnovik.gpxzwz.activity.ChengjiaoResultActivity;
import com.elnovik.gpxzwz.application.MyApplication;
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

public class MyChangci_daishoukuanFragment extends Fragment {

    private static final String TAG = MyChangci_daishoukuanFragment.class
            .getSimpleName();
    /**
     * Kept for the life of the fragment instance, so later onCreateView calls return the same view
     * rather than inflating a new one.
     */
    private View rootView = null;
    private MyAdapter adapter;
    private ListView listView;
    /**
     * One endpoint serves both refresh and load more; only the pageNum parameter differs.
     */
    private String url = "https://api.example/xy/tradeSite/token/getTradeSiteList.json";

    private RequestQueue mQueue;
    private MyApplication myApplication;
    /**
     * Shared state: the response handlers write it and MyAdapter reads it. Each map holds tsId,
     * tsName, tsTradeNo, bidNo, tsCreTime, beginTime, tsEndTime and tsSiteType as strings.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    /**
     * Next page to request. Refresh sets it to 1 and each parsed response adds 1. After a refresh
     * it is 2, so the next load more asks for page 2 and then 3.
     */
    private int pageNum = 1;
    private PullToRefreshLayout ptrl;
    /**
     * Stays true until the first response parses. It gates the one-time setup in onCreateView and
     * the setAdapter call in the handlers. If the first load fails, it stays true, so a later
     * onCreateView repeats the setup and starts another refresh.
     */
    private boolean isFirstIn = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao,
                    container, false);
        }

        // The cached rootView may still be attached to the container from an earlier onCreateView.
        // Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        if (isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            // Requests go through the application-wide Volley queue rather than one owned by this
            // fragment.
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + position);

                }
            });
            // The adapter is created here but attached to the list only when the first response
            // parses.
            adapter = new MyAdapter(getActivity());


            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
            ptrl.setOnRefreshListener(new MyListener());
            // Called after setOnRefreshListener, so the automatic refresh has MyListener in place
            // to load the first page.
            ptrl.autoRefresh();

        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    /**
     * Both callbacks build the same form fields and parse the same way. They differ in whether
     * pageNum is reset, whether arrayList is cleared first, and how a parse error is undone.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            pageNum = 1;

            // form表单格式的参数
            Map<String, String> mParams = new HashMap<String, String>();

            // Refresh always asks for page 1, with page size 5, tsProcess 3 and the token held in
            // MyInfo.
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", "5");
            mParams.put("tsProcess", "3");
            mParams.put("token", MyInfo.token);

            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, response);

                            // The list is cleared before any parsing. A response whose top level
                            // fails to parse therefore still leaves the list empty.
                            arrayList.clear();

                            JSONArray jsonArray;
                            try {
                                // A response without an "object" array at the top level throws
                                // JSONException and ends in the catch below.
                                jsonArray = new JSONObject(response).getJSONArray("object");

                                // An empty page only shows a toast, and only while the fragment is
                                // attached to an activity. pageNum still advances below, so an
                                // empty refresh leaves the list empty with pageNum at 2.
                                if (jsonArray.length() == 0) {
                                    if (MyChangci_daishoukuanFragment.this != null
                                            && MyChangci_daishoukuanFragment.this.isAdded()
                                            && MyChangci_daishoukuanFragment.this.getActivity() != null) {
                                        Toast.makeText(MyChangci_daishoukuanFragment.this
                                                .getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);
                                        // Every field except bidNo is required. A missing one
                                        // throws JSONException, which skips the page increment and
                                        // reports the refresh as failed. Rows parsed before it stay
                                        // in arrayList.
                                        String tsId = jo.getString("tsId");
                                        String tsName = jo.getString("tsName");
                                        String tsTradeNo = jo.getString("tsTradeNo");
                                        // Placeholder text shown when the server omits bidNo.
                                        String bidNo = "暂无";
                                        if (jo.has("bidNo"))
                                            bidNo = jo.getString("bidNo");
                                        String tsCreTime = jo.getString("tsCreTime");
                                        // Stored under the key beginTime, which is the key getView
                                        // reads.
                                        String beginTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tsSiteType = jo.getString("tsSiteType");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tsId", tsId);
                                        map.put("tsName", tsName);
                                        map.put("tsTradeNo", tsTradeNo);
                                        map.put("bidNo", bidNo);
                                        map.put("tsCreTime", tsCreTime);
                                        map.put("beginTime", beginTime);
                                        map.put("tsEndTime", tsEndTime);
                                        map.put("tsSiteType", tsSiteType);

                                        arrayList.add(map);
                                    }
                                }

                                // The first parsed response attaches the adapter; later ones only
                                // notify it that arrayList changed.
                                if (isFirstIn) {
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Advances even when the page was empty.
                                pageNum += 1;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The list is refreshed so it shows the cleared or partly filled
                                // arrayList. Status 1 reports failure, and return skips the
                                // success report below.
                                adapter.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            // 0 = success
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "error,response = " + error.getMessage());
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    // 1 = failure
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);
            // 20 000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley delivers the listener callbacks on the main thread, so they can update
            // arrayList and the adapter directly.
            mQueue.add(multipartRequest);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            Map<String, String> mParams = new HashMap<String, String>();

            // pageNum is not reset here, so load more continues from wherever the last parsed
            // response left it.
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", "5");
            mParams.put("tsProcess", "3");
            mParams.put("token", MyInfo.token);

            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, response);
                            // Records the size before this page so a parse error can remove only
                            // the rows this page added.
                            int before = arrayList.size();

                            JSONArray jsonArray;
                            try {
                                jsonArray = new JSONObject(response).getJSONArray("object");

                                // Nothing is appended for an empty page, but pageNum still
                                // advances below.
                                if (jsonArray.length() == 0) {
                                    if (MyChangci_daishoukuanFragment.this != null
                                            && MyChangci_daishoukuanFragment.this.isAdded()
                                            && MyChangci_daishoukuanFragment.this.getActivity() != null) {
                                        Toast.makeText(MyChangci_daishoukuanFragment.this
                                                .getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);
                                        String tsId = jo.getString("tsId");
                                        String tsName = jo.getString("tsName");
                                        String tsTradeNo = jo.getString("tsTradeNo");
                                        String bidNo = "暂无";
                                        if (jo.has("bidNo"))
                                            bidNo = jo.getString("bidNo");
                                        String tsCreTime = jo.getString("tsCreTime");
                                        String beginTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tsSiteType = jo.getString("tsSiteType");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tsId", tsId);
                                        map.put("tsName", tsName);
                                        map.put("tsTradeNo", tsTradeNo);
                                        map.put("bidNo", bidNo);
                                        map.put("tsCreTime", tsCreTime);
                                        map.put("beginTime", beginTime);
                                        map.put("tsEndTime", tsEndTime);
                                        map.put("tsSiteType", tsSiteType);

                                        arrayList.add(map);
                                    }
                                }

                                if (isFirstIn) {
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                pageNum += 1;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Rolls back this page's partial rows. With 10 rows, if three
                                // parse before a missing field throws, subList(10, 13) is cleared
                                // and 10 rows remain. pageNum is unchanged, so the next load more
                                // asks for the same page.
                                arrayList.subList(before, arrayList.size()).clear();
                                adapter.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            // 0 = success
                            pullToRefreshLayout.refreshFinish(0);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "error,response = " + error.getMessage());
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    // 1 = failure
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mQueue.add(multipartRequest);
        }
    }

    /**
     * Reads arrayList directly, so any change to it must be followed by notifyDataSetChanged to
     * keep the count and rows in step.
     */
    public class MyAdapter extends BaseAdapter {
        // ListView的布局加载类
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // ListView的条目数量
            return arrayList.size();
        }

        /**
         * Returns the position boxed as an Integer, not the row's map; callers must index
         * arrayList themselves.
         */
        @Override
        public Object getItem(int position) {
            // ListView的某条条目
            return position;
        }

        @Override
        public long getItemId(int position) {
            // ListView的某条条目id
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // 页面
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row layout's own layout parameters are not
                // applied against the ListView.
                convertView = mInflater.inflate(R.layout.listview_my_changci_item1, null);
                //构建每个item的控件
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);//场次名称
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);//竞价时间
                holder.createTime = (TextView) convertView.findViewById(R.id.createTimeTV);//创建日期
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);//单场还是拼盘
                holder.num = (TextView) convertView.findViewById(R.id.numTV);//场次编号
                holder.resultBtn = (TextView) convertView.findViewById(R.id.resultBtn);//查看结果
                holder.btnChuJia = (TextView) convertView.findViewById(R.id.btnChuJia);//查看出价
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the views found when it was first inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.num.setText(arrayList.get(position).get("tsTradeNo"));
            holder.title.setText(arrayList.get(position).get("tsName"));
            String time = arrayList.get(position).get("beginTime") + "-" + arrayList.get(position).get("tsEndTime");
            holder.time.setText("竞价时间：" + time);
            // Keeps the first ten characters, which is the date part of a value shaped like
            // yyyy-MM-dd HH:mm:ss. A value shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            holder.createTime.setText("创建日期：" + arrayList.get(position).get("tsCreTime").substring(0, 10));
            // Only "0" and "1" set the type text. Any other value leaves the text unchanged, so a
            // recycled row keeps the previous row's type.
            if ("0".equals(arrayList.get(position).get("tsSiteType"))) {
                holder.type.setText("场次类型：单场");
            } else if ("1".equals(arrayList.get(position).get("tsSiteType"))) {
                holder.type.setText("场次类型：拼盘");
            }

            // Set visible on every bind so a recycled row always shows the result button.
            holder.resultBtn.setVisibility(View.VISIBLE);
            // New listeners are attached on each bind and capture this position. arrayList is read
            // when the button is clicked, so the click uses whatever row is at that index then.
            holder.resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChengjiaoResultActivity.class);
                    intent.putExtra("tsId", arrayList.get(position).get("tsId"));
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
            });

            holder.btnChuJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ChaKanChuJiaActivity.class);
                    // This screen receives the site id under the key "id", while the result screen
                    // above gets it as "tsId".
                    intent.putExtra("id", arrayList.get(position).get("tsId"));
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    // viewholder的目的做缓存，能够节约我们每次使用findViewById的时间
    static class ViewHolder {
        /**
         * Filled once when a row is inflated and kept as the row's tag, so binding needs no
         * findViewById calls.
         */
        public TextView title;
        public TextView time;
        public TextView num;
        public TextView createTime;
        public TextView type;
        public TextView resultBtn;
        public TextView btnChuJia;    //出价按钮
    }

}
