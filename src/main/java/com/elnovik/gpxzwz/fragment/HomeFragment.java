/*
 * Builds a home screen with a search entry, shortcut tiles, an auto-rotating image banner and a
 * short list of entries loaded over HTTP. On the first view creation it caches the inflated
 * layout, wires the click handlers, then queues two Volley multipart requests: one for banner
 * image paths and one for the first page of five list entries with status 0. Both response
 * handlers parse the JSON array under the key object. List rows go into the shared arrayList of
 * string maps, which ListAdapter reads directly and the item click handler uses to pass tnId and
 * tnTitle to the detail screen. Pull-to-refresh repeats the list request and reports 0 or 1 back
 * to the layout, while load-more finishes at once. Volley delivers callbacks on the main thread,
 * so the handlers touch views and arrayList directly.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.AuctionDetailActivity;
import com.elnovik.gpxzwz.activity.GonggaoActivity;
import com.elnovik.gpxzwz.activity.MainActivity;
import com.elnovik.gpxzwz.activity.ProductCategory1Activity;
import com.elnovik.gpxzwz.activity.QiugouInfoActivity;
import com.elnovik.gpxzwz.activity.SearchActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.common.NetworkImageHolderView1;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout1;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Inflated once and kept across onCreateView calls, so the views, listeners and loaded data
     * survive when the fragment's view is recreated. Null means the first creation has not
     * happened yet.
     */
    private View rootView =null;


    private PullToRefreshLayout1 ptrl;
    private ConvenientBanner convenientBanner;
    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Row data shared by both list response handlers, ListAdapter and the item click handler. Each
     * map holds string values keyed tnId, tnTitle, tnDeposit, tnType, tsStatus, tsStartTime,
     * tsEndTime, tnNum, tnUnits and picUrl, and picUrl may be null.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

    private LinearLayout searchView;//搜索框的视图

    private LinearLayout jiaoyiyugaoLL;
    private LinearLayout chengjiaoanliLL;
    private LinearLayout chanpinfeileiLL;
    private LinearLayout qiugouxinxiLL;
    private LinearLayout xianzhiwuziLL;
    private TextView moreTV;

    private MyApplication myApplication;
    private RequestQueue mQueue;

    /**
     * List endpoint used by both the initial load and pull-to-refresh, so changing it changes both
     * requests.
     */
    private String url = "http://app.market.example/xy/tradeNotice/getList.json";//竞价公告

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup, view lookups and the two network requests run only on the first creation. Later
        // calls reuse the cached tree and do not fetch the banner or the list again.
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            myApplication = (MyApplication)getActivity().getApplication();
            mQueue = myApplication.getQueue();
            // mQueue must already be set here, because initList below starts the list request at
            // once through getListData.
            initViews();

            initList();

            getBannerData();
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Looks up the header widgets in rootView and routes taps. Search and three tiles start
     * activities, and two other controls switch the tab bar held statically by MainActivity. It
     * also attaches the pull-to-refresh listener.
     */
    private void initViews(){


        searchView = (LinearLayout)rootView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });

        moreTV = (TextView)rootView.findViewById(R.id.moreTV);
        moreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the main tab bar to index 1 through MainActivity's static field rather
                // than starting a new screen. The tile below does the same with index 2.
                MainActivity.mNavigateTabBar.setCurrentSelectedTab(1);
            }
        });

        jiaoyiyugaoLL = (LinearLayout)rootView.findViewById(R.id.jiaoyiyugaoLL);
        jiaoyiyugaoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),GonggaoActivity.class);
                // This tile and the next one both open GonggaoActivity. The int extra item, 1 here
                // and 2 below, is the only difference between them.
                intent.putExtra("item", 1);
                startActivity(intent);
            }
        });

        chengjiaoanliLL = (LinearLayout)rootView.findViewById(R.id.chengjiaoanliLL);
        chengjiaoanliLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),GonggaoActivity.class);
                intent.putExtra("item", 2);
                startActivity(intent);
            }
        });

        chanpinfeileiLL = (LinearLayout)rootView.findViewById(R.id.chanpinfeileiLL);
        chanpinfeileiLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductCategory1Activity.class);
                startActivity(intent);
            }
        });

        qiugouxinxiLL = (LinearLayout)rootView.findViewById(R.id.qiugouxinxiLL);
        qiugouxinxiLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QiugouInfoActivity.class);
                startActivity(intent);
            }
        });

        xianzhiwuziLL = (LinearLayout)rootView.findViewById(R.id.xianzhiwuziLL);
        xianzhiwuziLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mNavigateTabBar.setCurrentSelectedTab(2);
            }
        });

        ptrl = ((PullToRefreshLayout1) rootView.findViewById(R.id.refresh_view));
        // MyListener handles both gestures of this layout. Refresh re-fetches the list, and
        // load-more only closes the gesture.
        ptrl.setOnRefreshListener(new MyListener());
    }

    //产品列表
    private void initList() {

        listView = (ListView)rootView.findViewById(R.id.listView);
        listView.setFocusable(false);

        // The adapter is created now but attached only inside the list response handler, so the
        // list shows nothing until the first response parses.
        listAdapter = new ListAdapter(getActivity());

        //listview的监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick " + position);
                Intent intent = new Intent(getActivity(), AuctionDetailActivity.class);
                // The row map is read straight from arrayList by click position, because
                // ListAdapter.getItem returns only the position.
                intent.putExtra("tnId", arrayList.get(position).get("tnId"));
                intent.putExtra("tnTitle", arrayList.get(position).get("tnTitle"));
                startActivity(intent);
            }
        });

        getListData();
    }

    //首页缩略图
    private void initBanner(List<String> networkImages){
        // Runs once per banner response with the URLs built there. setPages binds the list, and
        // the creator supplies a NetworkImageHolderView1 for each page.
        convenientBanner = (ConvenientBanner)rootView.findViewById(R.id.convenientBanner);
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView1>() {
                    @Override
                    public NetworkImageHolderView1 createHolder() {
                        return new NetworkImageHolderView1();
                    }
                }, networkImages)
                //设置自定义的指示器
                .setPageIndicator(new int[]{R.mipmap.dot_blur, R.mipmap.dot_focus})
                //设置指示器位置（左、中、右）
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    /**
     * Fetches the banner image paths. It sends no parameters, so the response alone decides which
     * images appear.
     */
    private void getBannerData() {

        String urlString = "http://app.market.example/xy/ad/show.json";

        Map<String, String> mParams = new HashMap<>();

        //上传文件
        File file = null;
        // Built as a multipart request with an empty parameter map and a null file under the part
        // name uploadFile. The list requests below use the same construction.
        MultipartRequest request = new MultipartRequest(
                urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, s);
                        //得到json数据，并解析json数据，更新轮播图
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getJSONArray throws JSONException when the key is missing or not an
                            // array. The catch below then only prints the trace, and the banner is
                            // never set up.
                            JSONArray jsonArray = jsonObject.getJSONArray("object");
                            List<String> networkImages = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String detailAddress = jo.getString("detailAddress");
                                // Each detailAddress is appended to the image upload base path.
                                // For example, a value of a/b.jpg yields the base path followed by
                                // a/b.jpg.
                                networkImages.add("http://img.market.example/upload/" + detailAddress);
                            }
                            Log.d(TAG, "networkImages is " + networkImages);
                            initBanner(networkImages);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are only logged. No toast is shown and the banner stays unset.
                        Log.i("uploaderror", "error,response = " + volleyError.getMessage());

                    }
                },
                "uploadFile",
                file,
                mParams);
        //设置超时时间。默认超时时间为2.5秒。
        int socketTimeout = 20000;
        // Volley's DefaultRetryPolicy takes the timeout in ms, the retry count and a backoff
        // multiplier. Here the first attempt waits 20000 ms and one retry follows, whose timeout
        // grows by 20000 × 1.0 to 40000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        request.setRetryPolicy(retryPolicy);

        //请求数据并返回。
        mQueue.add(request);
    }

    /**
     * Fetches the first list page on first creation. It parses rows into arrayList the same way
     * onRefresh does, but it does not touch the refresh layout.
     */
    private void getListData() {

        Map<String, String> mParams = new HashMap<>();
        // The request is always page 1 with 5 entries and status 0. No later page is requested
        // anywhere, because onLoadMore fetches nothing.
        mParams.put("pageNum", "1");
        mParams.put("pageSize", "5");
        mParams.put("status", "0");

        //上传文件
        File file = null;
        MultipartRequest request = new MultipartRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, s);
                        // arrayList is cleared before parsing, so each response replaces the rows
                        // rather than appending to them.
                        arrayList.clear();

                        //得到json数据，并解析json数据，更新listView
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("object");
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    // With org.json, getString throws JSONException when a key is
                                    // absent. One entry missing any of these seven fields stops
                                    // the loop, and rows added before it stay in arrayList.
                                    String tnId = jo.getString("tnId");
                                    String tnTitle = jo.getString("tnTitle");
                                    String tnDeposit = jo.getString("tnDeposit");
                                    String tnType = jo.getString("tnType");
                                    String tsStatus = jo.getString("tsStatus");
                                    String tsStartTime = jo.getString("tsStartTime");
                                    String tsEndTime = jo.getString("tsEndTime");
                                    // tnNum falls back to a placeholder literal, and tnUnits is
                                    // read only when tnNum exists, so a unit without a number is
                                    // dropped. For example, tnNum 10 with tnUnits kg is later
                                    // shown as 10kg.
                                    String tnNum = "暂无";
                                    String tnUnits = "";
                                    if(jo.has("tnNum")){
                                        tnNum = jo.getString("tnNum");
                                        if(jo.has("tnUnits")){
                                            tnUnits = jo.getString("tnUnits");
                                        }
                                    }
                                    // picUrl stays null when tnPic is absent, and the null is
                                    // stored in the map as it is.
                                    String picUrl = null;
                                    if(jo.has("tnPic")){
                                        picUrl = jo.getString("tnPic");
                                    }
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("tnId", tnId);
                                    map.put("tnTitle", tnTitle);
                                    map.put("tnDeposit", tnDeposit);
                                    map.put("tnType", tnType);
                                    map.put("tsStatus", tsStatus);
                                    map.put("tsStartTime", tsStartTime);
                                    map.put("tsEndTime", tsEndTime);
                                    map.put("tnNum", tnNum);
                                    map.put("tnUnits", tnUnits);
                                    //图片路径
                                    map.put("picUrl", picUrl);
                                    arrayList.add(map);
                                }
                            } else {
                                //没有更多信息
                                Toast.makeText(MyApplication.instance, "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                            // The adapter is set again rather than notified, so the ListView
                            // rebuilds its rows from arrayList. This also runs for an empty array,
                            // which leaves an empty list after the toast.
                            listView.setAdapter(listAdapter);

                        } catch (JSONException e) {
                            // On a parse failure the adapter is not set here. On the first load
                            // the list then stays without an adapter, while arrayList keeps any
                            // rows parsed before the failure.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only logged. The list keeps whatever it showed before.
                        Log.i(TAG, "error,response = " + volleyError.getMessage());

                    }
                },
                "uploadFile",
                file,
                mParams);
        //设置超时时间。默认超时时间为2.5秒。
        int socketTimeout = 20000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        request.setRetryPolicy(retryPolicy);

        //请求数据并返回。
        mQueue.add(request);
    }

    //PullToRefresh下拉刷新
    public class MyListener implements PullToRefreshLayout1.OnRefreshListener {

        /**
         * Repeats getListData's request with the same parameters and parsing. Every outcome then
         * ends the gesture through refreshFinish: success, an empty array, a parse failure or a
         * network error. The layout parameter is final so the asynchronous callbacks can end this
         * same refresh.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout1 pullToRefreshLayout) {
            // 下拉刷新操作

            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", "1");
            mParams.put("pageSize", "5");
            mParams.put("status", "0");

            //上传文件
            File file = null;
            MultipartRequest request = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.i(TAG, s);
                            arrayList.clear();

                            //得到json数据，并解析json数据，更新listView
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONArray jsonArray = jsonObject.getJSONArray("object");
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = (JSONObject) jsonArray.get(i);
                                        String tnId = jo.getString("tnId");
                                        String tnTitle = jo.getString("tnTitle");
                                        String tnDeposit = jo.getString("tnDeposit");
                                        String tnType = jo.getString("tnType");
                                        String tsStatus = jo.getString("tsStatus");
                                        String tsStartTime = jo.getString("tsStartTime");
                                        String tsEndTime = jo.getString("tsEndTime");
                                        String tnNum = "暂无";
                                        String tnUnits = "";
                                        if(jo.has("tnNum")){
                                            tnNum = jo.getString("tnNum");
                                            if(jo.has("tnUnits")){
                                                tnUnits = jo.getString("tnUnits");
                                            }
                                        }
                                        String picUrl = null;
                                        if(jo.has("tnPic")){
                                            picUrl = jo.getString("tnPic");
                                        }
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("tnId", tnId);
                                        map.put("tnTitle", tnTitle);
                                        map.put("tnDeposit", tnDeposit);
                                        map.put("tnType", tnType);
                                        map.put("tsStatus", tsStatus);
                                        map.put("tsStartTime", tsStartTime);
                                        map.put("tsEndTime", tsEndTime);
                                        map.put("tnNum", tnNum);
                                        map.put("tnUnits", tnUnits);
                                        //图片路径
                                        map.put("picUrl", picUrl);
                                        arrayList.add(map);
                                    }
                                } else {
                                    //没有更多信息
                                    Toast.makeText(MyApplication.instance, "没有更多信息", Toast.LENGTH_SHORT).show();
                                }
                                // The success path, including the empty-array case, falls through
                                // past the try to refreshFinish(0) below.
                                listView.setAdapter(listAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The list was already cleared or partly refilled: tell the
                                // adapter and report the failure.
                                listAdapter.notifyDataSetChanged();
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
                            Toast.makeText(MyApplication.instance,
                                    "无法连接服务器，请重试", Toast.LENGTH_LONG)
                                    .show();
                            // 1 marks the network-error path and a body that fails to parse; 0 a
                            // parsed response.
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);
            //设置超时时间。默认超时时间为2.5秒。
            int socketTimeout = 20000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

            request.setRetryPolicy(retryPolicy);

            //请求数据并返回。
            mQueue.add(request);
        }

        /**
         * Ends the load-more gesture at once with 0 and fetches nothing, so the list never grows
         * past the first five entries.
         */
        @Override
        public void onLoadMore(PullToRefreshLayout1 pullToRefreshLayout) {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    /**
     * An inner, non-static class, so it reads the fragment's arrayList directly. Any change to
     * that list becomes visible on the next setAdapter or notify.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * The private constructor is still reachable from HomeFragment, which is the only place
         * that creates the adapter.
         */
        private ListAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * The count tracks arrayList directly, so it becomes 0 right after a response handler
         * clears the list.
         */
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return arrayList.size();
        }

        /**
         * Returns the boxed position, not the row map. Callers that need row data read arrayList,
         * as the click handler does.
         */
        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the holder type declared in JingjiaGonggaoFragment, whose fields match the
            // widgets of the shared row layout inflated below.
            JingjiaGonggaoFragment.ViewHolder holder = null;

            if (convertView == null) {
                holder = new JingjiaGonggaoFragment.ViewHolder();

                convertView = mInflater.inflate(R.layout.listview_jingjia_gonggao_item, null);

                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.statusIV = (ImageView) convertView.findViewById(R.id.statusIV);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.fabuTimeTV);
                holder.moshi = (TextView) convertView.findViewById(R.id.moshiTV);
                holder.shuliang = (TextView) convertView.findViewById(R.id.numTV);
                holder.baozhengjin = (TextView) convertView.findViewById(R.id.baozhengjinTV);
                // The tag keeps the holder on the row, so recycled rows skip the findViewById
                // lookups in the else branch.
                convertView.setTag(holder);
            } else {
                holder = (JingjiaGonggaoFragment.ViewHolder) convertView.getTag();
            }

            // Each row binds its title, time range, image, quantity, deposit and status icon from
            // the map at position. The image URL is the upload base path plus picUrl, and string
            // concatenation turns a null picUrl into the text null. Picasso loads the image off
            // the main thread, resizes it to 120 by 80 pixels and shows the default mipmap while
            // loading and on error.
            holder.title.setText(arrayList.get(position).get("tnTitle"));

            // Start and end are joined with a hyphen. For example, start A and end B display as
            // A-B.
            String time = arrayList.get(position).get("tsStartTime") + "-" + arrayList.get(position).get("tsEndTime");
            holder.time.setText(time);


            //加载图片需要采用异步线程加载，否则会造成程序阻塞
            Picasso.with(getActivity()).
                    load("http://img.market.example/upload/" + arrayList.get(position).get("picUrl")).
                    placeholder(R.mipmap.bg_imageview_default).
                    error(R.mipmap.bg_imageview_default).
                    resize(120, 80).
                    into(holder.image);


            // The number and units are concatenated without a space, so tnNum 10 and tnUnits kg
            // give 10kg. A row without tnNum shows the placeholder literal followed by an empty
            // unit.
            String shuliang = arrayList.get(position).get("tnNum") + arrayList.get(position).get("tnUnits");
            holder.shuliang.setText("数量：" + shuliang);
            String baozhengjin = arrayList.get(position).get("tnDeposit");
            // The deposit string is shown as received, prefixed with the currency sign.
            holder.baozhengjin.setText("¥" + baozhengjin);

            //根据竞价状态显示状态图标
            String status = arrayList.get(position).get("tsStatus");
            // Only statuses 0 and 1 set an icon. Any other value leaves the image view as it was,
            // which for a recycled row is the previous row's icon.
            if ("0".equals(status)) {
                holder.statusIV.setImageResource(R.mipmap.list_item_zhengzaijinxing);
            } else if ("1".equals(status)) {
                holder.statusIV.setImageResource(R.mipmap.list_item_jijiangkaishi);
            }

            return convertView;
        }

    }

    /**
     * Holds the same set of row-widget references as the holder type that getView casts the row
     * tags to.
     */
    static class ViewHolder {
        public ImageView image;
        public ImageView statusIV;
        public TextView title;
        public TextView time;
        public TextView moshi;
        public TextView shuliang;
        public TextView baozhengjin;
    }


}
