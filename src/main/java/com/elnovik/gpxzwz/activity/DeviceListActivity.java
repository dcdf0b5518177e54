/*
 * Shows a paged, pull-to-refresh list of products for one category, taken from the launching
 * Intent, and lets the user narrow it through a filter screen or open an item's detail page.
 * Pull-down and filter results go through MyListener.onRefresh, which restarts at page 1. Pull-up
 * goes through onLoadMore, which requests the next page. Both post the same parameter set to one
 * endpoint and parse the "object" array into the shared arrayList of string maps. MyAdapter
 * renders that list. The pageNum, level and thirdId fields carry state between the filter result
 * and later requests.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity {
    private static final String TAG = DeviceListActivity.class.getSimpleName();
    private MyApplication myApplication;
    private ListView listView;
    private MyAdapter adapter;
    private PullToRefreshLayout ptrl;

    private String title;
    /**
     * Endpoint used by both refresh and load-more; the page number and category code travel as
     * request parameters, not in the path.
     */
    private String url = "http://app.market.example/app/product/list.json";
    private RequestQueue mQueue;
    /**
     * Rows shared by the adapter, the item click listener and both response handlers, each a map
     * with keys piId, piName, piAddress, piModtime and picUrl; picUrl is stored as null when the
     * server omits it.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    /**
     * Next page to request: reset to 1 by a refresh and incremented after each parsed response, so
     * refresh, load-more, load-more request pages 1, 2 and 3.
     */
    private int pageNum = 1;
    /**
     * The ListView gets no adapter until the first parsed response; this flag makes that response
     * attach the adapter and later ones only notify it.
     */
    private boolean isFirstIn = true;

    /**
     * When level is "2", requests send secondId as the code; any other value sends thirdId.
     */
    private String level;
    private String secondId;
    private String thirdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        Intent intent = getIntent();
        level = intent.getStringExtra("level");
        secondId = intent.getStringExtra("typeId");
        title = intent.getStringExtra("title");
        // Starting thirdId equal to secondId makes both branches of the level check send the same
        // code until a filter result replaces thirdId.
        thirdId = secondId;

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The title extra comes from the launching screen, and a filter result later overwrites it
        // with the chosen category name.
        txtTitle.setText(title);

        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("筛选");
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current second-level code lets the filter screen offer choices under it;
                // request code 0 is what onActivityResult matches.
                Intent intent =new Intent(DeviceListActivity.this,DeviceFilterActivity.class);
                intent.putExtra("code",secondId);
                startActivityForResult(intent,0);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceListActivity.this, DeviceDetailActivity.class);
                // Rows are read straight from arrayList by position, because MyAdapter.getItem
                // returns only the position.
                intent.putExtra("piId", arrayList.get(position).get("piId"));
                intent.putExtra("piName", arrayList.get(position).get("piName"));
                startActivity(intent);
            }
        });

        // The adapter is created here, but it is attached to the list only in the first response
        // handler.
        adapter = new MyAdapter(this);

        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());
        // Triggers the first load through MyListener.onRefresh, so the screen fetches page 1 as
        // soon as it opens.
        ptrl.autoRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 is the filter screen's success code. Switching level to "3" makes the
        // following refresh send the chosen thirdId instead of secondId.
        if(requestCode == 0 && 1 == resultCode){
            thirdId = data.getStringExtra("code");
            level = "3";
            ptrl.autoRefresh();
            String name = data.getStringExtra("name");
            txtTitle.setText(name);
        }
    }

    /**
     * Builds and queues one request per gesture. Each response listener ends by calling
     * refreshFinish, with 0 on parsed responses and 1 on parse or network errors, so the layout's
     * spinner is always released.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always restarts paging, whatever page load-more had reached.
            pageNum = 1;

            Map<String, String> mParams = new HashMap<>();
            // Same code selection as onLoadMore: secondId only while level is "2", otherwise the
            // filter-chosen or initial thirdId.
            if("2".equals(level)){
                mParams.put("code", secondId);
            }else{
                mParams.put("code", thirdId);
            }
            mParams.put("pageNum", ""+pageNum);
            mParams.put("level", level);
            mParams.put("pageSize","10");

            File file = null;
            MultipartRequest request = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.i(TAG, s);
                            // Clearing before parsing makes the refreshed page replace all earlier
                            // rows rather than append to them.
                            arrayList.clear();
                            //处理成功data

                            try {
                                JSONObject jo = new JSONObject(s);
                                JSONArray jsonArray =jo.getJSONArray("object");
                                // An empty array still falls through to the adapter update and
                                // page increment below; only the toast is extra.
                                if(jsonArray.length() != 0){
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject json = (JSONObject) jsonArray.get(i);
                                        String piId = json.getString("piId");
                                        String piName = json.getString("piName");
                                        String piAddress = json.getString("piAddress");
                                        String piModtime = json.getString("piModtime");
                                        String picUrl = null;
                                        if(json.has("picUrl"))
                                            picUrl = json.getString("picUrl");

                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("piId", piId);
                                        map.put("piName", piName);
                                        map.put("piAddress",piAddress);
                                        map.put("piModtime", piModtime);
                                        map.put("picUrl",picUrl);
                                        arrayList.add(map);
                                    }
                                }else{
                                    Toast.makeText(DeviceListActivity.this,"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                // The first response attaches the adapter, which reads arrayList
                                // directly; every later response only needs notifyDataSetChanged.
                                if(isFirstIn){
                                    listView.setAdapter(adapter);
                                    isFirstIn=false;
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                // Advancing after a page-1 refresh makes the next onLoadMore ask
                                // for page 2.
                                pageNum ++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                adapter.notifyDataSetChanged();
                                // A parse failure skips the page increment, so the next load-more
                                // repeats the same page number.
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG, "error,response = " + volleyError.getMessage());
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);

            // With a 1.0 backoff multiplier, Volley grows the timeout by its own size for the
            // retry, so the second attempt may wait up to 40000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,	//获取数据的有效期：超过 20000毫秒，未获取则认定超时
                    1,//重试次数：超时后重新请求1次
                    1.0f));
            mQueue.add(request);

        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Map<String, String> mParams = new HashMap<>();
            if("2".equals(level)){
                mParams.put("code", secondId);
            }else{
                mParams.put("code", thirdId);
            }
            mParams.put("pageNum", ""+pageNum);
            mParams.put("level", level);
            mParams.put("pageSize","10");
            File file = null;
            MultipartRequest request = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.i(TAG, s);
                            // Remembers the row count so that a parse failure can undo rows
                            // appended from this page.
                            int before = arrayList.size();
                            try {
                                JSONObject jo = new JSONObject(s);
                                JSONArray jsonArray =jo.getJSONArray("object");
                                if(jsonArray.length() !=0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = (JSONObject) jsonArray.get(i);
                                        String piId = json.getString("piId");
                                        String piName = json.getString("piName");
                                        String piAddress = json.getString("piAddress");
                                        String piModtime = json.getString("piModtime");
                                        String picUrl = null;
                                        if(json.has("picUrl"))
                                            picUrl = json.getString("picUrl");

                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("piId", piId);
                                        map.put("piName", piName);
                                        map.put("piAddress",piAddress);
                                        map.put("piModtime", piModtime);
                                        map.put("picUrl",picUrl);
                                        arrayList.add(map);
                                    }
                                }else{
                                    Toast.makeText(DeviceListActivity.this,"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                if(isFirstIn){
                                    listView.setAdapter(adapter);
                                    isFirstIn=false;
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                pageNum ++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Rolls back a half-parsed page: with 10 rows before and a failure
                                // on the 4th new object, indices 10 to 12 are removed and the list
                                // is back to 10 rows.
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
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.i(TAG, "error,response = " + volleyError.getMessage());
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);

            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,	//获取数据的有效期：超过 20000毫秒，未获取则认定超时
                    1,//重试次数：超时后重新请求1次
                    1.0f));
            mQueue.add(request);
        }
    }

    /**
     * Renders arrayList rows with a recycled ViewHolder; getCount follows arrayList, so
     * notifyDataSetChanged after any change to the list keeps the ListView in step.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map; callers read arrayList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views already carry their holder as a tag, so findViewById runs only once
            // per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_device_item, null);//根据自定义的Item布局加载布局
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.title =(TextView)convertView.findViewById(R.id.titleTV);
                holder.address =(TextView)convertView.findViewById(R.id.addressTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An address with commas is shown as its first two parts in brackets, e.g. "A,B,C"
            // becomes "[A B]"; one without commas is shown unchanged.
            if(arrayList.get(position).get("piAddress").indexOf(",") != -1){
                String piAddress = "["+arrayList.get(position).get("piAddress").split(",", -1)[0]+" "+arrayList.get(position).get("piAddress").split(",", -1)[1]+"]";
                holder.address.setText(piAddress);
            }else{
                holder.address.setText(arrayList.get(position).get("piAddress"));
            }

            holder.title.setText(arrayList.get(position).get("piName"));
            holder.time.setText(arrayList.get(position).get("piModtime"));
            // picUrl is appended to a fixed image path. The default image shows while loading and
            // on failure, and the bitmap is resized to 120×80 pixels.
            Picasso.with(DeviceListActivity.this).load("http://img.market.example/upload/" + arrayList.get(position).get("picUrl"))
                    .placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default).resize(120,80).into(holder.image);
            return convertView;
        }

    }

    /**
     * Holds the four child views of one inflated row so getView can rebind them without looking
     * them up again.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView address;
        public TextView time;
    }
}
