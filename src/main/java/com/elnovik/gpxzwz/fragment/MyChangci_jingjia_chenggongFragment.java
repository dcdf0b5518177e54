/*
 * Shows a paged list of trade-site records fetched from a server and lets the user pull down to
 * reload or pull up to append. onCreateView does one-time setup and starts a load. MyListener
 * sends Volley MultipartRequest posts and parses the JSON "object" array into maps in arrayList.
 * MyAdapter renders those maps. The adapter is attached to the ListView only when the first
 * response parses, tracked by isFirstIn. pageNum is shared by both listener methods: a refresh
 * resets it to 1, and every parsed response advances it.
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

public class MyChangci_jingjia_chenggongFragment extends Fragment {
    private static final String TAG = MyChangci_jingjia_chenggongFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the same inflated view, and the ListView state inside it,
     * is reused when the fragment's view is recreated.
     */
    private View rootView = null;
    private RequestQueue mQueue;
    private MyApplication myApplication;
    private ListView listView;
    private String url = "https://api.example/xy/tradeSite/token/getTradeSiteList.json";
    /**
     * One map per row, keyed by the names the listeners put in. It is the single data store read
     * by MyAdapter and filled or cleared by both MyListener methods, always on the response
     * callbacks.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    private PullToRefreshLayout ptrl;
    private MyAdapter adapter;
    /**
     * Next page to request. Example: a refresh sends 1 and moves this to 2 once its response
     * parses; the next load-more then sends 2 and leaves it at 3.
     */
    private int pageNum = 1;
    /**
     * Gates both the one-time setup in onCreateView and the attaching of the adapter. It is
     * cleared only after a response parses, so until then every onCreateView call repeats the
     * setup block.
     */
    private boolean isFirstIn = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Inflating only when nothing is cached keeps the earlier view tree and its list contents
        // on later calls.
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }

        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view that still has a parent cannot be added to another ViewGroup without an
        // IllegalStateException. The cached rootView is therefore detached before it is returned
        // for the framework to add.
        if(parent!=null){
            parent.removeView(rootView);
        }
        if(isFirstIn){
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);
            // Row clicks are only logged; navigation happens through each row's result button in
            // getView.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + position);
                }
            });

            // Created here, but not set on listView until the first parsed response, so the list
            // shows nothing before then.
            adapter = new MyAdapter(getActivity());

            //下拉刷新，上拉加载更多
            ptrl = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
            ptrl.setOnRefreshListener(new MyListener());

            // Runs after setOnRefreshListener, so the refresh it triggers is handled by the
            // MyListener registered just above.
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
     * Reads the outer fragment's arrayList directly, so the row count and contents follow whatever
     * the listeners last left there.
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
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; callers needing data must index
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
            // Standard holder pattern: child views are looked up once per inflated row and stored
            // in the tag, so recycled rows skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.listview_my_changci_item1, null);

                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.createTime = (TextView) convertView.findViewById(R.id.createTimeTV);
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);

                holder.resultBtn = (TextView) convertView.findViewById(R.id.resultBtn);
                holder.btnChuJia = (TextView) convertView.findViewById(R.id.btnChuJia);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Keys match those written in MyListener. The "beginTime" entry holds the server's
            // tsStartTime field.
            holder.num.setText(arrayList.get(position).get("tsTradeNo"));
            holder.title.setText(arrayList.get(position).get("tsName"));

            String time = arrayList.get(position).get("beginTime") + "-" + arrayList.get(position).get("tsEndTime");
            holder.time.setText("竞价时间：" + time);
            // Shows only the first ten characters of tsCreTime, so that value must be at least ten
            // characters long or substring throws.
            holder.createTime.setText("创建日期：" + arrayList.get(position).get("tsCreTime").substring(0,10));
            // tsSiteType "0" and "1" select the two type labels.
            if("0".equals(arrayList.get(position).get("tsSiteType"))){
                holder.type.setText("场次类型：单场");
            } else if("1".equals(arrayList.get(position).get("tsSiteType"))){
                holder.type.setText("场次类型：拼盘");
            }

            // Visibility is set on every bind because rows are recycled. Every row in this list
            // shows the result button and hides the bid button.
            holder.resultBtn.setVisibility(View.VISIBLE);
            holder.btnChuJia.setVisibility(View.GONE);
            // A new listener per bind captures this row's position. It opens
            // ChengjiaoResultActivity with the row's tsId and a fixed type of "2".
            holder.resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChengjiaoResultActivity.class);
                    intent.putExtra("tsId", arrayList.get(position).get("tsId"));
                    intent.putExtra("type","2");
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }
    /**
     * Static holder of one row's child views, stored as the row view's tag.
     */
    static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView num;
        public TextView createTime;
        public TextView type;
        public TextView resultBtn;
        public TextView btnChuJia;
    }

    /**
     * Both callbacks post the same parameters to the same url and parse the same response shape.
     * They differ in page handling: refresh replaces arrayList from page 1, while load-more
     * appends the current page and undoes its own additions on a parse failure.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener{

        @Override
        //下拉刷新
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always asks for the first page again, whatever load-more had reached.
            pageNum = 1;
            // No file is attached; the request carries only the form parameters under the
            // "uploadFile" part name.
            File file = null;

            Map<String, String> mParams = new HashMap<String, String>();
            // Pages are five records; tsProcess is fixed at "5" and the session token comes from
            // MyInfo.
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", "5");
            mParams.put("tsProcess", "5");
            mParams.put("token", MyInfo.token);


            MultipartRequest request = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response){

                            Log.i(TAG, response);
                            // Cleared before parsing so a refresh replaces the list instead of
                            // adding to it.
                            arrayList.clear();

                            try {
                                JSONObject jo_all = new JSONObject(response);

                                // A missing or non-array "object" field throws JSONException and
                                // goes to the catch below.
                                JSONArray jsonArray = jo_all.getJSONArray("object");

                                // An empty array yields no rows and a short toast, shown only
                                // while the fragment is attached to an activity so a Context
                                // exists.
                                if (jsonArray.length() != 0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);

                                        // Each of these getString calls throws JSONException when
                                        // its field is absent. Only bidNo has a fallback, "暂无".
                                        String tsId = jo.getString("tsId");
                                        String tsName = jo.getString("tsName");
                                        String tsTradeNo = jo.getString("tsTradeNo");
                                        String bidNo = "暂无";
                                        if(jo.has("bidNo")){
                                            bidNo = jo.getString("bidNo");
                                        }
                                        String tsCreTime = jo.getString("tsCreTime");
                                        String beginTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tsSiteType = jo.getString("tsSiteType");

                                        HashMap<String, String> map = new HashMap<String, String>();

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
                                } else {
                                    if(MyChangci_jingjia_chenggongFragment.this != null) {
                                        if(MyChangci_jingjia_chenggongFragment.this.isAdded() && MyChangci_jingjia_chenggongFragment.this.getActivity() != null){
                                            Toast.makeText(MyChangci_jingjia_chenggongFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // The first parsed response attaches the adapter; later ones only
                                // tell the already attached adapter to redraw.
                                if (isFirstIn) {
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                // Advanced even when the page was empty, so the next load-more
                                // asks for the following page number.
                                pageNum ++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                adapter.notifyDataSetChanged();
                                // 1 is the failure code passed to the layout, matching the error
                                // path below.
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            // 0 is reported only for a response that parsed. A parse failure and
                            // the error path report 1.
                            pullToRefreshLayout.refreshFinish(0);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "error,response = " + error.getMessage());
                            // Uses the application instance as Context so the toast does not
                            // depend on the fragment still being attached.
                            Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                            pullToRefreshLayout.refreshFinish(1);

                        }
                    }, "uploadFile", file, mParams);

            // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier per retry.
            // Here that means one retry, with the first attempt at 20000 ms and the retry at 40000
            // ms.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(20000,//默认超时时间，应设置一个稍微大点儿的
                            1,//默认最大尝试次数
                            1.0f));
            mQueue.add(request);
        }

        @Override
        //上拉加载更多
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // pageNum is not reset here; it is the page after the last one that parsed.
            File file = null;

            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", "5");
            mParams.put("tsProcess", "5");
            mParams.put("token", MyInfo.token);


            MultipartRequest request = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response){

                            Log.i(TAG, response);
                            // Remembers the list size so a parse failure can remove just the rows
                            // this response added.
                            int before = arrayList.size();

                            try {
                                JSONObject jo_all = new JSONObject(response);

                                JSONArray jsonArray = jo_all.getJSONArray("object");

                                if (jsonArray.length() != 0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);

                                        String tsId = jo.getString("tsId");
                                        String tsName = jo.getString("tsName");
                                        String tsTradeNo = jo.getString("tsTradeNo");
                                        String bidNo = "暂无";
                                        if(jo.has("bidNo")){
                                            bidNo = jo.getString("bidNo");
                                        }
                                        String tsCreTime = jo.getString("tsCreTime");
                                        String beginTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tsSiteType = jo.getString("tsSiteType");

                                        HashMap<String, String> map = new HashMap<String, String>();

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
                                } else {
                                    if(MyChangci_jingjia_chenggongFragment.this != null) {
                                        if(MyChangci_jingjia_chenggongFragment.this.isAdded() && MyChangci_jingjia_chenggongFragment.this.getActivity() != null){
                                            Toast.makeText(MyChangci_jingjia_chenggongFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // Covers the case where a load-more is the first response to
                                // parse, which attaches the adapter.
                                if (isFirstIn) {
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Advanced even for an empty page.
                                pageNum ++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Rolls the list back to its size before this response. Example:
                                // with before = 10, two rows appended before the failing element
                                // give size 12, and clearing subList(10, 12) returns it to 10
                                // rows.
                                arrayList.subList(before, arrayList.size()).clear();
                                adapter.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            pullToRefreshLayout.refreshFinish(0);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "error,response = " + error.getMessage());
                            Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                            // Like the refresh error path, it leaves arrayList and pageNum
                            // unchanged so the same page can be requested again.
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    }, "uploadFile", file, mParams);

            // Same timeout and retry settings as the refresh request.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(20000,//默认超时时间，应设置一个稍微大点儿的
                            1,//默认最大尝试次数
                            1.0f));
            mQueue.add(request);
        }
    }

}
