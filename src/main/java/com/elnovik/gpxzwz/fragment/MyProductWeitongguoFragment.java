/*
 * Shows the products that the server returns for MyInfo.token with piStatus 2 as a pull-to-refresh
 * list, five per page. onCreateView builds the view once. On the first entry it also wires a
 * MyListener to the PullToRefreshLayout and starts an automatic refresh. Both listener methods
 * post a multipart request through the application's shared Volley queue and parse the JSON
 * "object" array into string maps in arrayList, which MyAdapter reads for every row. pageNum is
 * shared by both paths: a refresh resets it to 1, and each response that parses without error
 * advances it. Returning from the edit screen with RESULT_OK runs the refresh again.
 */
package com.elnovik.gpxzwz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.EditProductActivity;
import com.elnovik.gpxzwz.activity.MyProcuctWeitongguoFeedbackActivity;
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

public class MyProductWeitongguoFragment extends Fragment {
    private static final String TAG = MyProductWeitongguoFragment.class.getSimpleName();
    /**
     * Cached across onCreateView calls, so the same inflated tree and its list state are reused
     * when the fragment's view is created again.
     */
    private View rootView = null;

    private String url = "https://app.example/xy/product/token/member/list.json";
    private PullToRefreshLayout ptrl;

    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();//用于接收返回来的数据，并传给adapter

    /**
     * Next page to request; it is incremented only after a response parses without a
     * JSONException, so a page that failed is requested again on the next load.
     */
    private int pageNum = 1;//页码

    private MyAdapter adapter;
    private ListView listView;
    private LinearLayout linearLayoutBtn;

    private boolean isFirstIn = true;//标识：第一次进入，用于区别第一次进入和上拉加载更多下拉刷新的区别。

    /**
     * Shared Volley queue obtained from MyApplication; every request in this fragment is added to
     * it.
     */
    private RequestQueue mQueue;
    private MyApplication myApplication;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        if(rootView == null) {
            Log.i(TAG, "rootView is null");
            // Inflated with attachToRoot false because the fragment framework attaches the
            // returned view itself.
            rootView = inflater.inflate(R.layout.fragment_my_product_daishenhe, container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // This setup repeats on each onCreateView until the first successful response clears
        // isFirstIn, so a view recreated before any data arrives is wired again.
        if(isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);
            linearLayoutBtn = (LinearLayout) rootView.findViewById(R.id.linearLayoutBtn);
            // Hidden here, and nothing in this class makes it visible again.
            linearLayoutBtn.setVisibility(View.GONE);

            // Created now but set on the list only once data has arrived, in the first successful
            // onResponse.
            adapter = new MyAdapter(getActivity());
            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));

            ptrl.setOnRefreshListener(new MyListener());
            //第一次自动请求网络获取数据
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
     * Handles both gestures of the PullToRefreshLayout. Every path ends in refreshFinish: 0 after
     * a parsed response, 1 after a JSONException or a Volley error.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always restarts from the first page, so this request asks for page 1 and,
            // on success, leaves pageNum at 2.
            pageNum = 1;

            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("token", MyInfo.token);
            mParams.put("piStatus", "2");//未通过

            // No file is passed; the request goes through MultipartRequest carrying only the form
            // fields in mParams.
            File file = null;

            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // The old rows are dropped before parsing, so a refresh replaces the list
                    // instead of appending to it.
                    arrayList.clear();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getJSONArray throws JSONException if "object" is missing or is not an
                        // array, which jumps to the catch block.
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        if(jsonArray.length() != 0) {
                            for(int i=0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String piId = jo.getString("piId");
                                String piName = jo.getString("piName");
                                String piCpcd = jo.getString("piCpcd");
                                String piModtime = jo.getString("piModtime");
                                String piCpxh = jo.getString("piCpxh");
                                String piNumber = jo.getString("piNumber");
                                String piUnit = jo.getString("piUnit");
                                String piGzxs = jo.getString("piGzxs");
                                // picUrl is optional and is stored as null when absent. Every
                                // other field goes through getString, which throws for a missing
                                // key and aborts the loop.
                                String picUrl = null;
                                if(jo.has("picUrl")) {
                                    picUrl = jo.getString("picUrl");
                                }

                                HashMap<String, String> map = new HashMap<>();
                                map.put("piId", piId);
                                map.put("piName", piName);
                                map.put("piCpcd", piCpcd);
                                map.put("piModtime", piModtime);
                                map.put("piCpxh", piCpxh);
                                map.put("piNumber", piNumber);
                                map.put("piUnit", piUnit);
                                map.put("piGzxs", piGzxs);
                                map.put("picUrl", picUrl);
                                arrayList.add(map);
                            }
                        }else{
                            // An empty page only shows a toast, and only while the fragment is
                            // attached to an activity; pageNum still advances below.
                            if(MyProductWeitongguoFragment.this != null && isAdded() && getActivity() != null){
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The first successful response attaches the adapter; later responses only
                        // notify it that arrayList changed.
                        if(isFirstIn) {
                            listView.setAdapter(adapter);//注意listview setadapter的顺序,先拿到数据之后再执行
                            isFirstIn = false;
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        // For example, after a refresh fetches page 1, the next load-more asks for
                        // page 2.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows parsed before the failure stay in arrayList, and the adapter is
                        // notified so the list matches them.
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

                    // Uses the application instance as the context, so the toast does not depend
                    // on the fragment still being attached.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);
            // Volley grows the timeout by timeout × multiplier on each retry, so with the default
            // multiplier of 1 the single retry gets 40 s.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,//默认超时时间，应设置一个稍微大点儿的
                    1,//最大重试次数
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//默认重试回退乘数

            // The request runs asynchronously, and Volley delivers the listener callbacks above on
            // the main thread.
            mQueue.add(request);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("token", MyInfo.token);
            mParams.put("piStatus", "2");//未通过

            File file = null;

            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Row count before this page, kept so that a failed parse can remove only the
                    // rows this page added.
                    int before = arrayList.size();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        if(jsonArray.length() != 0) {
                            for(int i=0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String piId = jo.getString("piId");
                                String piName = jo.getString("piName");
                                String piCpcd = jo.getString("piCpcd");
                                String piModtime = jo.getString("piModtime");
                                String piCpxh = jo.getString("piCpxh");
                                String piNumber = jo.getString("piNumber");
                                String piUnit = jo.getString("piUnit");
                                String piGzxs = jo.getString("piGzxs");
                                String picUrl = null;
                                if(jo.has("picUrl")) {
                                    picUrl = jo.getString("picUrl");
                                }

                                HashMap<String, String> map = new HashMap<>();
                                map.put("piId", piId);
                                map.put("piName", piName);
                                map.put("piCpcd", piCpcd);
                                map.put("piModtime", piModtime);
                                map.put("piCpxh", piCpxh);
                                map.put("piNumber", piNumber);
                                map.put("piUnit", piUnit);
                                map.put("piGzxs", piGzxs);
                                map.put("picUrl", picUrl);
                                arrayList.add(map);
                            }
                        }else{
                            if(MyProductWeitongguoFragment.this != null && isAdded() && getActivity() != null){
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Same rule as in onRefresh: a load-more that succeeds before any refresh
                        // has succeeded attaches the adapter.
                        if(isFirstIn) {
                            listView.setAdapter(adapter);//注意listview setadapter的顺序,先拿到数据之后再执行
                            isFirstIn = false;
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // For example, with 10 rows before and 3 parsed before the error,
                        // subList(10, 13) is cleared, which restores 10 rows.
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
            }, "uploadFile", file, mParams);
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,//默认超时时间，应设置一个稍微大点儿的
                    1,//最大重试次数
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//默认重试回退乘数

            mQueue.add(request);
        }
    }

    /**
     * Child views of one row, stored on the row with setTag so that a recycled row skips
     * findViewById.
     */
    static class ViewHolder{
        public ImageView image;
        public TextView title;
        public TextView time;
        public TextView pinpai;
        public TextView xinghao;
        public TextView num;
        public TextView old;
        public TextView edit;
        public TextView feedback;
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows arrayList directly, so every change to arrayList must be
            // followed by notifyDataSetChanged or setAdapter.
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
            ViewHolder holder = null;
            // Only a new row is inflated and searched for its children; a recycled view brings its
            // holder back through getTag.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listview_myproduct_weitongguo_item, null);

                holder.image = (ImageView) view.findViewById(R.id.imageView);
                holder.title = (TextView) view.findViewById(R.id.titleTV);
                holder.time = (TextView) view.findViewById(R.id.statusTV);
                holder.pinpai = (TextView) view.findViewById(R.id.pinpaiTV);
                holder.xinghao = (TextView) view.findViewById(R.id.xinghaoTV);
                holder.num = (TextView) view.findViewById(R.id.numTV);
                holder.old = (TextView) view.findViewById(R.id.oldTV);
                holder.feedback = (TextView) view.findViewById(R.id.button2);
                holder.edit = (TextView) view.findViewById(R.id.button3);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            holder.title.setText(arrayList.get(i).get("piName"));
            holder.time.setText("更新时间：" + arrayList.get(i).get("piModtime"));
            holder.pinpai.setText("品牌：" + arrayList.get(i).get("piCpcd"));
            holder.xinghao.setText("型号：" + arrayList.get(i).get("piCpxh"));
            // Quantity and unit are joined with no separator; for example, "5" and "kg" give
            // 数量：5kg.
            holder.num.setText("数量：" + arrayList.get(i).get("piNumber") + arrayList.get(i).get("piUnit"));
            holder.old.setText("使用年限：" + arrayList.get(i).get("piGzxs"));
            // Loads the row image from a fixed base plus picUrl, resized to 120×80, and shows the
            // default drawable while loading and on failure.
            Picasso.with(getActivity())
                    .load("http://img.example/upload/" + arrayList.get(i).get("picUrl"))
                    .placeholder(R.mipmap.bg_imageview_default)
                    .error(R.mipmap.bg_imageview_default)
                    .resize(120, 80)
                    .into(holder.image);

            //编辑
            final int position = i;
            // Listeners are set again on every bind and replace the previous item's listeners, so
            // position always refers to the row's current data.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), EditProductActivity.class);
                    intent.putExtra("piId", arrayList.get(position).get("piId"));
                    // Request code 100 is matched in onActivityResult to reload the list after an
                    // edit.
                    startActivityForResult(intent, 100);
                }
            });

            //查看原因
            holder.feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MyProcuctWeitongguoFeedbackActivity.class);
                    intent.putExtra("piId", arrayList.get(position).get("piId"));
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回100从编辑页面回来
        if(requestCode == 100 && resultCode == Activity.RESULT_OK ) {
            // A fresh listener is set before autoRefresh; the refresh resets pageNum to 1 and
            // replaces arrayList.
            ptrl.setOnRefreshListener(new MyListener());
            //重新请求网络刷新数据
            ptrl.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
