/*
 * Shows a paged list of trade sessions fetched from a token-authenticated endpoint, reloading from
 * page 1 on pull-to-refresh and appending the next page on load-more. onCreateView does one-time
 * setup, and each MyListener callback posts a MultipartRequest whose response is parsed into
 * string maps in arrayList. MyAdapter reads those same maps to bind each row, so arrayList,
 * pageNum and isFirstIn are state shared by the fragment, the listener and the adapter. The
 * adapter is attached to the ListView only when the first response parses, and later successes
 * just notify it.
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

public class MyChangci_daitihuoFragment extends Fragment {
    private static final String TAG = MyChangci_daitihuoFragment.class.getSimpleName();
    private View rootView = null;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    private MyApplication myApplication;
    private MyAdapter adapter;
    private RequestQueue mQueue;
    /**
     * Both onRefresh and onLoadMore post to this endpoint; they differ only in pageNum and in
     * whether arrayList is cleared first.
     */
    private String url = "https://api.auction-site.example/xy/tradeSite/token/getTradeSiteList.json";
    /**
     * Row store read by MyAdapter. Each map holds tsId, tsName, tsTradeNo, bidNo, tsCreTime,
     * beginTime, tsEndTime and tsSiteType, where beginTime carries the server's tsStartTime.
     */
    private ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String, String>>();
    /**
     * The next page to request. A refresh resets it to 1 and a parsed response raises it, so after
     * the first refresh a load-more asks for page 2.
     */
    private int pageNum = 1;
    /**
     * Gates the one-time setup in onCreateView and the adapter attachment in the callbacks. Only a
     * response that parses clears it, so after a network or parse failure a later onCreateView
     * repeats the setup and the auto refresh.
     */
    private boolean isFirstIn = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // rootView outlives the fragment's view, so recreating the view reuses the inflated layout
        // and the rows already loaded.
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned; otherwise the framework's addView would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (isFirstIn){
            myApplication = (MyApplication)getActivity().getApplication();
            mQueue = myApplication.getQueue();
            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG,"onItemClick "+position);
                }
            });
            // Built here but left unattached until the first response parses, so the list shows
            // nothing before then.
            adapter = new MyAdapter(getActivity());

            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
            ptrl.setOnRefreshListener(new MyListener());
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
     * Handles the two gestures of PullToRefreshLayout. Each sends one request and reports back
     * through refreshFinish, with 0 after a parsed response and 1 after a parse or network
     * failure.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always restarts paging from the first page.
            pageNum = 1;
            Map<String,String> mParams = new HashMap<String,String>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","5");
            mParams.put("tsProcess","4");
            mParams.put("token", MyInfo.token);
            // No file is attached, so the multipart body carries only the form fields in mParams.
            File files = null;
            MultipartRequest request = new MultipartRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Cleared before parsing so that a refresh replaces the rows instead of
                    // appending to them. If parsing fails partway, the rows read so far stay in
                    // the list.
                    arrayList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        // An empty page shows a toast and, after the clear above, leaves the list
                        // empty.
                        if (jsonArray.length()!=0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String tsId = jo.getString("tsId");
                                String tsName = jo.getString("tsName");
                                String tsTradeNo = jo.getString("tsTradeNo");
                                // bidNo is the only optional field and gets this placeholder when
                                // absent. Every other getString throws JSONException on a missing
                                // key, which sends control to the catch.
                                String bidNo = "暂无";
                                if (jo.has("bidNo")) {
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
                        }else{
                            // The response can arrive after the fragment has been detached, so the
                            // toast is shown only while it is still attached to an activity.
                            if (MyChangci_daitihuoFragment.this!=null&&MyChangci_daitihuoFragment.this.isAdded()&&MyChangci_daitihuoFragment.this.getActivity()!=null) {
                                Toast.makeText(MyChangci_daitihuoFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The first parsed response attaches the adapter. Later ones just tell it
                        // that arrayList changed.
                        if (isFirstIn){
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        // Runs even when the page was empty, so pageNum advances past the last
                        // page as well.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    // Reached only when the response parsed. A parse failure reports 1 from the
                    // catch, and pageNum does not advance.
                    pullToRefreshLayout.refreshFinish(0);
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Uses the application instance as the toast context, so the message shows
                    // even when the fragment is no longer attached.
                    Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());
                    pullToRefreshLayout.refreshFinish(1);
                }
            },"uploadFile",files,mParams);
            // Volley waits 20000 ms per attempt, retries once, and keeps the same timeout for the
            // retry because the backoff multiplier is 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(request);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Unlike onRefresh, pageNum is not reset, so this requests the page after the last one
            // that parsed.
            Map<String,String> mParams = new HashMap<String,String>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","5");
            mParams.put("tsProcess","4");
            mParams.put("token", MyInfo.token);
            File files = null;
            MultipartRequest request = new MultipartRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Remembered so that a parse failure can remove only the rows this page had
                    // added.
                    int before = arrayList.size();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        if (jsonArray.length()!=0) {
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
                        }else{
                            if (MyChangci_daitihuoFragment.this!=null&&MyChangci_daitihuoFragment.this.isAdded()&&MyChangci_daitihuoFragment.this.getActivity()!=null) {
                                Toast.makeText(MyChangci_daitihuoFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (isFirstIn){
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        // Also advances after an empty page, so repeated load-more calls past the
                        // end keep asking for higher page numbers.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rolls back a partly appended page. With 10 rows and a failure on the
                        // third item of the new page, arrayList holds 12 rows, and subList(10,
                        // 12).clear() brings it back to 10.
                        arrayList.subList(before, arrayList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    pullToRefreshLayout.refreshFinish(0);
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());
                    pullToRefreshLayout.refreshFinish(1);
                }
            },"uploadFile",files,mParams);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(request);
        }
    }
    /**
     * Binds each arrayList entry to a row layout. The count always tracks arrayList, so the
     * callbacks must call notifyDataSetChanged after changing it.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map. Callers that need the data have
            // to index arrayList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the ViewHolder pattern. A fresh row inflates the layout and stores its
            // TextViews in the tag, and a recycled row reads them back without calling
            // findViewById again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the root's layout params from the XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.listview_my_changci_item1, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.createTime = (TextView) convertView
                        .findViewById(R.id.createTimeTV);
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);

                holder.resultBtn = (TextView) convertView.findViewById(R.id.resultBtn);
                holder.btnChuJia = (TextView) convertView.findViewById(R.id.btnChuJia);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.num.setText(arrayList.get(position).get("tsTradeNo"));
            holder.title.setText(arrayList.get(position).get("tsName"));

            String time = arrayList.get(position).get("beginTime") + "-" + arrayList.get(position).get("tsEndTime");
            holder.time.setText("竞价时间：" + time);

            // Shows only the first ten characters of tsCreTime. A shorter value throws
            // StringIndexOutOfBoundsException.
            holder.createTime.setText("创建日期：" + arrayList.get(position).get("tsCreTime").substring(0, 10));
            // Only "0" and "1" set this text. For any other value a recycled row keeps the type
            // text of the row it showed before.
            if ("0".equals(arrayList.get(position).get("tsSiteType"))) {
                holder.type.setText("场次类型：单场");
            } else if ("1".equals(arrayList.get(position).get("tsSiteType"))) {
                holder.type.setText("场次类型：拼盘");
            }

            holder.resultBtn.setVisibility(View.VISIBLE);
            //待提货页面，查看出价，查看结果
            holder.resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(),ChengjiaoResultActivity.class);
                    i.putExtra("tsId", arrayList.get(position).get("tsId"));
                    // Passes "2" under the type extra together with the session id for
                    // ChengjiaoResultActivity.
                    i.putExtra("type","2");
                    startActivity(i);
                }
            });
            holder.btnChuJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(),ChaKanChuJiaActivity.class);
                    // ChaKanChuJiaActivity receives the same tsId, but under the key "id" rather
                    // than "tsId".
                    i.putExtra("id", arrayList.get(position).get("tsId"));
                    startActivity(i);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the row's child views, found once when the row is inflated and then stored as the
     * row's tag.
     */
    static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView createTime;
        public TextView type;
        public TextView num;
        public TextView resultBtn;
        public TextView btnChuJia;
    }

}
