/*
 * Shows a paged list of trade-site records requested with tsProcess=2, five per page, in a
 * pull-to-refresh list. MyListener sends the requests: a refresh clears the shared arrayList and
 * reloads page 1, and a load-more appends the page held in pageNum. Both parse the JSON "object"
 * array into string maps that MyAdapter reads by position. The adapter is attached to the ListView
 * only after the first successful response, tracked by isFirstIn. Each row's button opens
 * ChaKanChuJiaActivity with that row's tsId.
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

public class MyChangci_jingjiazhongFragment extends Fragment {

    private static final String TAG = MyChangci_jingjiazhongFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the inflated layout, its list and its loaded rows survive
     * when the fragment's view is recreated.
     */
    private View rootView = null;

    /**
     * Both refresh and load-more post to this single endpoint and differ only in the pageNum they
     * send.
     */
    private String url = "https://api.example/xy/tradeSite/token/getTradeSiteList.json";
    private RequestQueue mQueue;
    private MyApplication myApplication;
    private MyAdapter adapter;
    private ListView listView;
    private PullToRefreshLayout ptrl;
    /**
     * Backing data for MyAdapter: one map per row, keyed by the names written in the response
     * handlers and read in getView.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Next page to request. A refresh resets it to 1 and every parsed response increments it, so
     * after a refresh it is 2 and the next load-more asks for page 2.
     */
    private int pageNum = 1;
    /**
     * Cleared by the first parsed response, which is also when the adapter is attached. Until then
     * onCreateView repeats its setup.
     */
    private boolean isFirstIn = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // Inflated only once; later calls reuse the cached view.
        if (rootView == null) {
            Log.i(TAG, "rootView is null");

            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }
        // A cached view may still be attached to the previous container. Returning it without
        // detaching would make the framework's add fail with "child already has a parent".
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Setup runs only until a first response has been parsed, so listeners and the adapter are
        // not rebuilt on later view recreations.
        if (isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, "onItemClick " + i);

                }
            });
            // Created here but not set on the list until a response arrives, so the list stays
            // empty until then.
            adapter = new MyAdapter(getActivity());

            ptrl = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
            ptrl.setOnRefreshListener(new MyListener());
            // Starts the first load through the refresh layout instead of calling the request code
            // directly.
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
     * Both callbacks read and write the fragment's pageNum, arrayList and isFirstIn. Each ends by
     * calling refreshFinish on the layout it was given: 0 on the success path, 1 after a parse or
     * network failure.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always restarts from the first page, whatever load-more has reached.
            pageNum = 1;
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", "5");
            mParams.put("tsProcess", "2");
            // Sent with every request. Its value comes from the shared MyInfo holder at the moment
            // the request is built.
            mParams.put("token", MyInfo.token);

            // No file is attached. The null file and its part name are passed to MultipartRequest
            // together with the form parameters.
            File uploadFile = null;
            MultipartRequest request = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, response);
                            // Cleared before parsing, so a refresh replaces the rows instead of
                            // appending to them.
                            arrayList.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONArray throws JSONException when "object" is missing or
                                // not an array, which sends control to the catch block.
                                JSONArray jsonArray = jsonObject.getJSONArray("object");
                                if (jsonArray.length() == 0) {
                                    // A Toast needs a Context, so the message is shown only while
                                    // the fragment is attached to an activity. After the clear
                                    // above, an empty page leaves the list empty.
                                    if (MyChangci_jingjiazhongFragment.this != null && MyChangci_jingjiazhongFragment.this.isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(),
                                                "没有更多信息", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);
                                        String tsId = jo.getString("tsId");
                                        String tsName = jo.getString("tsName");

                                        String tsTradeNo = jo.getString("tsTradeNo");
                                        String bidNo = "暂无";
                                        // bidNo is optional and falls back to a fixed placeholder
                                        // text. Every other field read with getString is required,
                                        // and a missing one throws JSONException.
                                        if (jo.has("bidNo")) {
                                            bidNo = jo.getString("bidNo");
                                        }

                                        String tsCreTime = jo.getString("tsCreTime");

                                        // Stored under the key "beginTime", which is the key
                                        // getView reads.
                                        String beginTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tsSiteType = jo.getString("tsSiteType");

                                        HashMap<String, String> map1 = new HashMap<>();
                                        map1.put("tsId", tsId);
                                        map1.put("tsName", tsName);
                                        map1.put("tsTradeNo", tsTradeNo);
                                        map1.put("bidNo", bidNo);
                                        map1.put("tsCreTime", tsCreTime);
                                        map1.put("beginTime", beginTime);
                                        map1.put("tsEndTime", tsEndTime);
                                        map1.put("tsSiteType", tsSiteType);
                                        arrayList.add(map1);

                                    }


                                }
                                // The first successful parse attaches the adapter, which draws the
                                // current rows. Later parses only notify it of the change.
                                if (isFirstIn) {
                                    listView.setAdapter(adapter);

                                    isFirstIn = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Runs for an empty page too, so pageNum still advances when no
                                // rows were added.
                                pageNum++;
                            } catch (JSONException e) {
                                e.printStackTrace();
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
                            // Uses the application instance as the Toast context, so the message
                            // does not depend on the fragment still being attached.
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    }, "uploadFile", uploadFile, mParams);
            // Volley retry policy: 20 second timeout, one retry, backoff multiplier 1, so the
            // retry also waits 20 seconds.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(20 * 1000, 1, 1f));
            mQueue.add(request);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            // 上拉加载更多
            Map<String, String> mParams = new HashMap<>();
            // Sends the current pageNum without changing it. It is incremented only after the
            // response parses.
            mParams.put("pageNum", pageNum + "");
            mParams.put("pageSize", "5");
            mParams.put("tsProcess", "2");
            mParams.put("token", MyInfo.token);

            File uploadFile = null;
            MultipartRequest request = new MultipartRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, response);
                            // Row count before this page, used to undo a partial append if parsing
                            // fails.
                            int before = arrayList.size();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("object");
                                if (jsonArray.length() == 0) {
                                    if (MyChangci_jingjiazhongFragment.this != null && MyChangci_jingjiazhongFragment.this.isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(),
                                                "没有更多信息", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);
                                        String tsId = jo.getString("tsId");
                                        String tsName = jo.getString("tsName");

                                        String tsTradeNo = jo.getString("tsTradeNo");
                                        String bidNo = "暂无";
                                        if (jo.has("bidNo")) {
                                            bidNo = jo.getString("bidNo");
                                        }

                                        String tsCreTime = jo.getString("tsCreTime");

                                        String beginTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tsSiteType = jo.getString("tsSiteType");

                                        HashMap<String, String> map1 = new HashMap<>();
                                        map1.put("tsId", tsId);
                                        map1.put("tsName", tsName);
                                        map1.put("tsTradeNo", tsTradeNo);
                                        map1.put("bidNo", bidNo);
                                        map1.put("tsCreTime", tsCreTime);
                                        map1.put("beginTime", beginTime);
                                        map1.put("tsEndTime", tsEndTime);
                                        map1.put("tsSiteType", tsSiteType);
                                        arrayList.add(map1);
                                    }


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
                                // Removes only the rows this response added. For example, with 10
                                // rows before and a failure on the third new record, the two rows
                                // already added are dropped and the list is back to 10.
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
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    }, "uploadFile", uploadFile, mParams);
            request.setRetryPolicy(
                    new DefaultRetryPolicy(20 * 1000, 1, 1f));
            mQueue.add(request);
        }
    }

    /**
     * Inner class, so every method reads the fragment's arrayList directly. The list and the
     * adapter therefore always work on the same data.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * The context passed in is the host activity, so inflated rows use the activity's theme.
         */
        private MyAdapter(Context context) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Holds the child views found once per inflated row. Recycled rows reuse them through
            // the view's tag instead of calling findViewById again.
            ViewHolder holder;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.listview_my_changci_item1, null);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.createTime = (TextView) convertView.findViewById(R.id.createTimeTV);
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);
                holder.btnChuJia = (TextView) convertView.findViewById(R.id.btnChuJia);
                holder.resultBtn = (TextView) convertView.findViewById(R.id.resultBtn);
                convertView.setTag(holder);
            } else {
                //将convertView中所保存的数据取出，之后对holder中的视图进行修改，就相当于对View进行了修改
                holder = (ViewHolder) convertView.getTag();
            }

            holder.num.setText(arrayList.get(position).get("tsTradeNo"));
            holder.title.setText(arrayList.get(position).get("tsName"));
            // Displayed as start time, a dash, then end time, each as received from the server.
            String time = arrayList.get(position).get("beginTime") + "-" + arrayList.get(position).get("tsEndTime");
            holder.time.setText("竞价时间：" + time);
            // Keeps the first 10 characters of the creation time. A value shorter than 10
            // characters throws StringIndexOutOfBoundsException.
            holder.createTime.setText("创建日期：" + arrayList.get(position).get("tsCreTime").substring(0, 10));

            // Only "0" and "1" set a label. For any other value the TextView keeps its existing
            // text, which on a recycled row is the previous row's label.
            if ("0".equals(arrayList.get(position).get("tsSiteType"))) {
                holder.type.setText("场次类型：单场");
            } else if ("1".equals(arrayList.get(position).get("tsSiteType"))) {
                holder.type.setText("场次类型：拼盘");
            }
            // The result button is hidden on every row of this list.
            holder.resultBtn.setVisibility(View.GONE);

            // A new listener is set on each bind, replacing the one left from the row's previous
            // position.
            holder.btnChuJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChaKanChuJiaActivity.class);
                    // Looks up the row when clicked, using the position captured at bind time, and
                    // passes its tsId to the next screen.
                    intent.putExtra("id", arrayList.get(position).get("tsId"));
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Static, so it holds no reference to the fragment. It only caches the seven TextViews of one
     * row layout.
     */
    static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView num;
        public TextView type;
        public TextView createTime;
        private TextView resultBtn;
        private TextView btnChuJia;
    }

}
