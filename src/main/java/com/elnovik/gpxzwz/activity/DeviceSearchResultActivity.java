/*
 * Shows paged search results for one of four listing kinds (公告, 预告, 产品, 需求) in a pull-to-refresh
 * list, and opens a detail screen when a row is tapped. Each kind has a refresh listener and an
 * adapter. The listener posts a request through the application's Volley queue, parses the object
 * array of the reply into string maps in arrayList, and then attaches or notifies that kind's
 * adapter, which reads arrayList when it draws. All four kinds share arrayList, pageNum, keyword
 * and isFirstIn. onRefresh sets pageNum to 1 and its reply replaces the rows, while onLoadMore
 * asks for the current page and its reply appends. The spinner only sets type; pressing search
 * installs that kind's listener and refreshes, and the attached adapter decides which detail
 * screen a row tap opens.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all its state in fields that the inner listener and adapter classes share, so those
 * classes are instance members tied to this activity. The adapters hold no rows of their own and
 * read arrayList each time they build a row view.
 */
public class DeviceSearchResultActivity extends BaseActivity {

    /**
     * Log tag for the raw response text and for Volley error messages.
     */
    private static final String TAG = DeviceSearchResultActivity.class.getSimpleName();
    /**
     * The application object, kept only to fetch the request queue.
     */
    private MyApplication myApplication;
    /**
     * Queue that every request here is added to, each one after its retry policy is set.
     */
    private RequestQueue mQueue;

    private ImageView returnBtn;
    private Spinner spSearch;
    private EditText editText;
    private TextView searchBtn;
    private ListView listView;
    private PullToRefreshLayout ptrl;
    private MyAdapter adapter;
    private MyAdapterGongGao adapterGongGao;
    private MyAdapterXueQiu adapterXueQiu;
    private MyAdapterYuGao adapterYuGao;
    /**
     * The single row store for all four kinds. Each map holds the string fields of one row, keyed
     * by the JSON names of the kind whose listener filled it, so a product map lacks the keys the
     * notice adapter reads. Refresh replies clear it and load-more replies append to it.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Clear button for the search field. The text watcher shows it while the field holds text and
     * hides it when the field is empty.
     */
    private ImageView imgDelete;

    /**
     * Search term sent as the filter param of every request. It is set from the intent and then
     * from the field on each search press. Load-more reuses it, so editing the field without
     * pressing search does not change which rows the next page filters on.
     */
    private String keyword;
    /**
     * Next page to request, shared by all listeners. onRefresh sets it to 1 and each parsed reply
     * adds 1. Example: a refresh asks for page 1 and leaves 2, then two load-mores ask for 2 and 3
     * and leave 4. A Volley error or a parse failure does not advance it.
     */
    private int pageNum = 1;//分页页码值
    /**
     * Starts true and is set to false by the first response, parsed or not. Each search sets it
     * back, so that the response attaches the adapter of the type searched.
     */
    private boolean isFirstIn = true;
    /**
     * Spinner labels in fixed order. Positions 0 to 3 are the values item and the selection
     * position take, and the labels are the strings the type branches compare against.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Spinner position from the intent extra item, 0 when the extra is absent. It is used once, to
     * select the spinner and to set type.
     */
    private int item = 0;
    /**
     * Kind of listing. It starts as the intent extra, which the first branch in initView reads,
     * and is afterwards the spinner label.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);

        myApplication = (MyApplication) getApplication();
        // Set before initView, whose listeners add their requests to this queue.
        mQueue = myApplication.getQueue();

        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        type = intent.getStringExtra("type");
        item = intent.getIntExtra("item",0);

        initView();
    }

    @Override
    protected void initView() {
        returnBtn = (ImageView) findViewById(R.id.returnBtn);
        spSearch = (Spinner) findViewById(R.id.spSearch);
        editText = (EditText) findViewById(R.id.editText);
        searchBtn = (TextView) findViewById(R.id.searchBtn);
        listView = (ListView) findViewById(R.id.listView);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);

        // All four adapters are built up front, so the row-tap handler can compare the attached
        // adapter against each of them by identity.
        adapterGongGao = new MyAdapterGongGao(this);
        adapterYuGao = new MyAdapterYuGao(this);
        adapter = new MyAdapter(this);
        adapterXueQiu = new MyAdapterXueQiu(this);
        // Picks the listener from the intent's type. Each branch sets its listener before calling
        // autoRefresh. A type that matches none of the four labels installs no listener and sends
        // no request.
        if(type.equals("公告")){
            ptrl.setOnRefreshListener(new MyListenerGongGao());
            ptrl.autoRefresh();
        }else if(type.equals("预告")){
            ptrl.setOnRefreshListener(new MyListenerYuGao());
            ptrl.autoRefresh();
        }else if(type.equals("产品")){
            ptrl.setOnRefreshListener(new MyListener());
            ptrl.autoRefresh();
        }else if(type.equals("需求")){
            ptrl.setOnRefreshListener(new MyListenerXuQiu());
            ptrl.autoRefresh();
        }

        // Shows the term the activity was opened with. The search button takes the field's text
        // as keyword.
        editText.setText(keyword);

        // Search press re-reads the field, sets isFirstIn again and installs a new listener for
        // the spinner's current kind, then refreshes. The new listener replaces the old one, so
        // later pull and load-more gestures also use the new kind.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = editText.getText().toString();
                // Without this reset, the coming reply would only notify the new kind's adapter
                // while the list view kept the old kind's adapter attached.
                isFirstIn = true;
                if(type.equals("公告")){
                    ptrl.setOnRefreshListener(new MyListenerGongGao());
                    ptrl.autoRefresh();
                }else if(type.equals("预告")){
                    ptrl.setOnRefreshListener(new MyListenerYuGao());
                    ptrl.autoRefresh();
                }else if(type.equals("产品")){
                    ptrl.setOnRefreshListener(new MyListener());
                    ptrl.autoRefresh();
                }else if(type.equals("需求")){
                    ptrl.setOnRefreshListener(new MyListenerXuQiu());
                    ptrl.autoRefresh();
                }
            }
        });

        // Labels are added in the order the spinner indexes them, and item and position both refer
        // to this order.
        list.add("公告");
        list.add("预告");
        list.add("产品");
        list.add("需求");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSearch.setAdapter(spinnerAdapter);
        // Shows the kind the activity was opened with.
        spSearch.setSelection(item);
        // From here on, type is taken from the spinner by position and replaces the intent value.
        // After this line the spinner selection alone decides which listener the search button
        // installs. item must be 0 to 3, or list.get throws.
        type = list.get(item);
        // Only updates type. No request is sent until search is pressed, so the list keeps showing
        // the earlier kind's rows until then.
        spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type = list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Clearing the field passes empty text through the text watcher, which hides this button
        // and skips the insert call.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // Back button closes the activity.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The keys read here are the ones that the listener of the shown adapter stored, whatever
        // the spinner shows now: tnId and tnTitle for 公告 and 预告, piId and piName for 产品, riId
        // and riTitle for 需求. position indexes arrayList directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares by identity against the four adapters built in initView. If no adapter
                // is attached yet, a tap opens nothing.
                if(parent.getAdapter() == adapterGongGao){
                    Intent intent = new Intent(DeviceSearchResultActivity.this, AuctionDetailActivity.class);
                    intent.putExtra("tnId", arrayList.get(position).get("tnId"));
                    intent.putExtra("tnTitle", arrayList.get(position).get("tnTitle"));
                    startActivity(intent);
                }else if(parent.getAdapter() == adapterYuGao){
                    Intent intent = new Intent(DeviceSearchResultActivity.this, JiaoyiYugaoDetailActivity.class);
                    intent.putExtra("tnId", arrayList.get(position).get("tnId"));
                    intent.putExtra("tnTitle", arrayList.get(position).get("tnTitle"));
                    startActivity(intent);
                }else if(parent.getAdapter() == adapter){
                    Intent intent = new Intent(DeviceSearchResultActivity.this, DeviceDetailActivity.class);
                    intent.putExtra("piId", arrayList.get(position).get("piId"));
                    intent.putExtra("piName", arrayList.get(position).get("piName"));
                    // Only the product branch forwards userId, which the product listeners copy
                    // from each row.
                    intent.putExtra("userId", arrayList.get(position).get("userId"));
                    startActivity(intent);
                }else if(parent.getAdapter() == adapterXueQiu){
                    Intent intent = new Intent(DeviceSearchResultActivity.this, QiugouInfoDetailActivity.class);
                    intent.putExtra("riId", arrayList.get(position).get("riId"));
                    intent.putExtra("riTitle", arrayList.get(position).get("riTitle"));
                    startActivity(intent);
                }
            }
        });

        // Added after setText(keyword), so the starting text does not pass through this watcher.
        // From then on every edit, one keystroke at a time, reaches onTextChanged.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves non-empty text calls SearchActivity.insert with the
                // current text and SearchActivity.searchList. Typing a word therefore makes one
                // call per keystroke, each with the prefix typed so far. Example: typing ab calls
                // it with a, then with ab.
                if(!TextUtils.isEmpty(editText.getText().toString())){
                    SearchActivity.insert(editText.getText().toString(), SearchActivity.searchList);
                }
                // s is the field's new content, so its length decides whether the clear button is
                // shown.
                if (s.length() > 0) {
                    imgDelete.setVisibility(View.VISIBLE);
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Refresh listener for 产品 searches. It filters on piName, and its rows hold piId, piName,
     * piAddress, piModtime, userId and an optional picUrl.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            pageNum = 1;
            String url = "http://app.example/xy/product/list.json";
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            // keyword is the term of the last search: the intent's, then the field's text.
            mParams.put("piName",keyword);
            // Five rows per page, the same size as the notice and preview lists.
            mParams.put("pageSize","5");
            // No file is sent: the request gets null for it, with the name uploadFile, beside the
            // params map.
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);
                            // Cleared before parsing, so this reply replaces the previous search's
                            // rows, whatever kind they were.
                            arrayList.clear();
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Rows are read from the key object. If that key is missing or is
                                // not an array, getJSONArray throws and the catch runs with
                                // arrayList already empty.
                                JSONArray array = obj.getJSONArray("object");
                                if(array.length()!=0){
                                    // getString throws JSONException when a required key is
                                    // missing. The loop then stops and the rows already added stay
                                    // in arrayList. The catch shows them with this adapter and
                                    // reports the failure, and pageNum does not advance.
                                    for(int i=0;i<array.length();i++){
                                        JSONObject obj2 = (JSONObject) array.get(i);
                                        String piId = obj2.getString("piId");
                                        String piName = obj2.getString("piName");
                                        String piAddress = obj2.getString("piAddress");
                                        String piModtime = obj2.getString("piModtime");
                                        // picUrl stays null when the key is absent, and it is
                                        // stored in the map as null.
                                        String picUrl = null;
                                        if(obj2.has("picUrl")){
                                            picUrl = obj2.getString("picUrl");
                                        }
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("piId", piId);
                                        map.put("piName", piName);
                                        map.put("piAddress", piAddress);
                                        map.put("piModtime", piModtime);
                                        map.put("picUrl", picUrl);
                                        // userId is read while the map is being filled, after the
                                        // other puts. A row without it throws before
                                        // arrayList.add, so that row is not kept.
                                        map.put("userId", obj2.getString("userId"));
                                        arrayList.add(map);
                                    }
                                }else{
                                    // An empty page still falls through to attaching or notifying
                                    // the adapter and advancing pageNum.
                                    Toast.makeText(DeviceSearchResultActivity.this,"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                // isFirstIn is shared by all four listeners. The first response
                                // that parses after a search attaches this listener's adapter to
                                // the list view. Later responses only call notifyDataSetChanged.
                                if(isFirstIn){
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                // Advances after any parsed reply, empty or not, so the next
                                // load-more asks for the following page. Example: after this
                                // refresh, pageNum is 2.
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Attaches this adapter even on failure, so the list view shows
                                // what arrayList now holds and the next reply only notifies.
                                listView.setAdapter(adapter);
                                isFirstIn = false;
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            // Reached after a parsed response only. A malformed one returns
                            // from the catch with 1, as the Volley error path does.
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error nothing is cleared, so the rows already
                            // shown stay in place. pageNum stays at the 1 this call set.
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            // Volley retry policy: a 20000 ms timeout, one retry and a backoff multiplier of 1.0.
            // On the retry Volley adds timeout × multiplier to the timeout, so the second attempt
            // waits up to 40000 ms.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // The request runs asynchronously. The callbacks above run when the queue delivers the
            // reply, after onRefresh has returned.
            mQueue.add(multipartRequest);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            String url = "http://app.example/xy/product/list.json";
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("piName",keyword);
            mParams.put("pageSize","5");
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);
                            // Row count before this page, so that a parse failure can remove only
                            // the rows this reply added.
                            int before = arrayList.size();
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("object");
                                if(array.length()!=0){
                                    for(int i=0;i<array.length();i++){
                                        JSONObject obj2 = (JSONObject) array.get(i);
                                        String piId = obj2.getString("piId");
                                        String piName = obj2.getString("piName");
                                        String piAddress = obj2.getString("piAddress");
                                        String piModtime = obj2.getString("piModtime");
                                        String picUrl = null;
                                        if(obj2.has("picUrl")){
                                            picUrl = obj2.getString("picUrl");
                                        }
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("piId", piId);
                                        map.put("piName", piName);
                                        map.put("piAddress", piAddress);
                                        map.put("piModtime", piModtime);
                                        map.put("picUrl", picUrl);
                                        map.put("userId", obj2.getString("userId"));
                                        arrayList.add(map);
                                    }
                                }else{
                                    Toast.makeText(DeviceSearchResultActivity.this,"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                // A load-more reply that arrives before any refresh reply has
                                // attached an adapter attaches this one here.
                                if(isFirstIn){
                                    listView.setAdapter(adapter);
                                    isFirstIn = false;
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Removes the partial page. Example: with 10 rows shown, the reply
                                // adds 3 and fails on the 4th, so subList(10, 13).clear() brings
                                // arrayList back to 10. pageNum is not advanced, so the next
                                // load-more asks for the same page again.
                                arrayList.subList(before, arrayList.size()).clear();
                                // Notifies this listener's adapter, which redraws the list with
                                // the partial rows removed when it is the attached adapter.
                                adapter.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            // On a network error nothing was appended and pageNum is kept, so the
                            // next load-more asks for the same page.
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            // Same timeout and retry policy as onRefresh.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }
    }

    /**
     * Adapter that MyListener attaches. It inflates the same row layout as MyAdapterGongGao and
     * reads the product keys from arrayList. getItem returns the position, not the row map.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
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
            //获取数据集中与制定索引对应的数据项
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. The holder stored in its tag saves the
            // findViewById calls. Only the title, time, image and numTV views are set, so
            // statusIV, moshi and baozhengjin keep whatever the layout gives them.
            ViewHolder holder = null;
            //如果缓存convertView为空，则需要创建View
            if(convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.listview_jingjia_gonggao_item, null);
                holder.image = (ImageView)convertView.findViewById(R.id.imageView);
                holder.statusIV = (ImageView)convertView.findViewById(R.id.statusIV);
                holder.title = (TextView)convertView.findViewById(R.id.titleTV);
                holder.time = (TextView)convertView.findViewById(R.id.fabuTimeTV);
                holder.moshi = (TextView)convertView.findViewById(R.id.moshiTV);
                holder.shuliang = (TextView)convertView.findViewById(R.id.numTV);
                holder.baozhengjin = (TextView)convertView.findViewById(R.id.baozhengjinTV);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Product fields are placed in the notice layout: the name as title, piModtime as time
            // and piAddress in the numTV view.
            holder.title.setText(arrayList.get(position).get("piName"));
            holder.time.setText(arrayList.get(position).get("piModtime"));
            // Picasso loads the image from the upload base joined with the row's picUrl. It shows
            // the default image while loading and when loading fails, and scales the result to 120
            // by 100 pixels.
            Picasso.with(DeviceSearchResultActivity.this).load("http://img.example/upload/"+arrayList.get(position).get("picUrl")).placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default).resize(120,100).into(holder.image);
            holder.shuliang.setText(arrayList.get(position).get("piAddress"));
            return convertView;

        }

    }
    /**
     * Holder used only by MyAdapter. The other three adapters each declare their own ViewHolder,
     * which shadows this one inside their bodies.
     */
    static class ViewHolder{
        public TextView title;
        public ImageView statusIV;
        public ImageView image;
        public TextView time;
        public TextView moshi;
        public TextView shuliang;
        public TextView baozhengjin;
    }

    /**
     * Refresh and load-more for 公告, filtered on tnTitle. Rows hold the notice fields, including
     * tsStatus and the start and end times, that MyAdapterGongGao reads.
     */
    public class MyListenerGongGao implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            pageNum = 1;
            String url = "http://app.example/xy/tradeNotice/getList.json";
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","5");
            // Of the four list requests, only the notice request carries a status field, set to 0.
            mParams.put("status","0");
            mParams.put("tnTitle",keyword);
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared first, so a failure leaves the list empty, or holding the
                            // rows parsed before the failing one.
                            arrayList.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("object");

                                if(jsonArray.length()!=0){
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        String tnId = obj.getString("tnId");
                                        String tnTitle = obj.getString("tnTitle");
                                        String tnDeposit = obj.getString("tnDeposit");
                                        String tnType = obj.getString("tnType");
                                        String tsStatus = obj.getString("tsStatus");
                                        String tsStartTime = obj.getString("tsStartTime");
                                        String tsEndTime = obj.getString("tsEndTime");
                                        // tnNum defaults to 暂无 and tnUnits to an empty string.
                                        // Units are read only when tnNum is present, so a row that
                                        // has units but no number shows 暂无 alone.
                                        String tnNum = "暂无";
                                        String tnUnits = "";
                                        if(obj.has("tnNum")){
                                            tnNum = obj.getString("tnNum");
                                            if(obj.has("tnUnits")){
                                                tnUnits = obj.getString("tnUnits");
                                            }
                                        }

                                        // The picture is read from tnPic but stored under picUrl,
                                        // the key the notice adapter reads.
                                        String picUrl = null;
                                        if(obj.has("tnPic")){
                                            picUrl = obj.getString("tnPic");
                                        }

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tnId", tnId);
                                        map.put("tnTitle", tnTitle);
                                        map.put("tnDeposit", tnDeposit);
                                        map.put("tnType", tnType);
                                        map.put("tsStatus", tsStatus);
                                        map.put("tsStartTime", tsStartTime);
                                        map.put("tsEndTime", tsEndTime);
                                        map.put("tnNum", tnNum);
                                        map.put("tnUnits", tnUnits);
                                        map.put("picUrl", picUrl);
                                        arrayList.add(map);
                                    }
                                }else{
                                    // The no-more toast here uses the application context, as the
                                    // preview listener does. The product and demand listeners use
                                    // the activity instead.
                                    Toast.makeText(DeviceSearchResultActivity.this.getApplicationContext(),"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                if(isFirstIn){
                                    // Attaching adapterGongGao is what the row-tap handler later
                                    // checks before opening AuctionDetailActivity.
                                    listView.setAdapter(adapterGongGao);
                                    isFirstIn = false;
                                }else{
                                    adapterGongGao.notifyDataSetChanged();
                                }
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On failure the notice adapter is still attached over whatever
                                // rows were parsed before the error.
                                listView.setAdapter(adapterGongGao);
                                isFirstIn = false;
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            String url = "http://app.example/xy/tradeNotice/getList.json";
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","5");
            mParams.put("status","0");
            mParams.put("tnTitle",keyword);
            File file = null;
            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);
                            // Saved so the catch can cut arrayList back to this size.
                            int before = arrayList.size();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("object");
                                if(jsonArray.length()!=0){
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        String tnId = obj.getString("tnId");
                                        String tnTitle = obj.getString("tnTitle");
                                        String tnDeposit = obj.getString("tnDeposit");
                                        String tnType = obj.getString("tnType");
                                        String tsStatus = obj.getString("tsStatus");
                                        String tsStartTime = obj.getString("tsStartTime");
                                        String tsEndTime = obj.getString("tsEndTime");
                                        String tnNum = "暂无";
                                        String tnUnits = "";
                                        if(obj.has("tnNum")){
                                            tnNum = obj.getString("tnNum");
                                            if(obj.has("tnUnits")){
                                                tnUnits = obj.getString("tnUnits");
                                            }
                                        }
                                        String picUrl = null;
                                        if(obj.has("tnPic")){
                                            picUrl = obj.getString("tnPic");
                                        }
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tnId", tnId);
                                        map.put("tnTitle", tnTitle);
                                        map.put("tnDeposit", tnDeposit);
                                        map.put("tnType", tnType);
                                        map.put("tsStatus", tsStatus);
                                        map.put("tsStartTime", tsStartTime);
                                        map.put("tsEndTime", tsEndTime);
                                        map.put("tnNum", tnNum);
                                        map.put("tnUnits", tnUnits);
                                        map.put("picUrl", picUrl);
                                        arrayList.add(map);
                                    }
                                }else{
                                    Toast.makeText(DeviceSearchResultActivity.this.getApplicationContext(),"没有更多信息",Toast.LENGTH_SHORT).show();
                                }
                                if(isFirstIn){
                                    listView.setAdapter(adapterGongGao);
                                    isFirstIn = false;
                                }else{
                                    adapterGongGao.notifyDataSetChanged();
                                }
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Drops only this reply's rows and keeps pageNum, so a retry loads
                                // the same page.
                                arrayList.subList(before, arrayList.size()).clear();
                                adapterGongGao.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            // A network error leaves both the rows and pageNum unchanged.
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }
    }

    /**
     * Renders notice rows from arrayList with the notice layout. Like the other adapters, getItem
     * and getItemId return the position.
     */
    public class MyAdapterGongGao extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapterGongGao(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A holder is created once for each inflated row and stored in its tag, then read back
            // when the row is recycled.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_jingjia_gonggao_item, null);
                holder.image = (ImageView)convertView.findViewById(R.id.imageView);
                holder.statusIV = (ImageView)convertView.findViewById(R.id.statusIV);
                holder.title = (TextView)convertView.findViewById(R.id.titleTV);
                holder.time = (TextView)convertView.findViewById(R.id.fabuTimeTV);
                holder.moshi = (TextView)convertView.findViewById(R.id.moshiTV);
                holder.shuliang = (TextView)convertView.findViewById(R.id.numTV);
                holder.baozhengjin = (TextView)convertView.findViewById(R.id.baozhengjinTV);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.title.setText(arrayList.get(position).get("tnTitle"));
            // Time is shown as start and end joined by a dash. Example: start A and end B give
            // A-B.
            String time = arrayList.get(position).get("tsStartTime")+"-"+arrayList.get(position).get("tsEndTime");
            holder.time.setText(time);
            Picasso.with(DeviceSearchResultActivity.this).load("http://img.example/upload/"+arrayList.get(position).get("picUrl")).placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default).resize(120,100).into(holder.image);
            // Quantity is tnNum followed by tnUnits. Example: 5 and t give 数量：5t, and a row
            // without tnNum gives 数量：暂无.
            String shuliang = arrayList.get(position).get("tnNum")+arrayList.get(position).get("tnUnits");
            holder.shuliang.setText("数量："+shuliang);
            String baozhengjin = arrayList.get(position).get("tnDeposit");
            holder.baozhengjin.setText("\u00A5"+baozhengjin);
            String status = arrayList.get(position).get("tsStatus");
            // Status 0 and status 1 each pick one of two icons. Any other value leaves statusIV
            // unchanged.
            if("0".equals(status)){
                holder.statusIV.setImageResource(R.mipmap.list_item_zhengzaijinxing);
            }else if ("1".equals(status)){
                holder.statusIV.setImageResource(R.mipmap.list_item_jijiangkaishi);
            }

            return convertView;

        }

        /**
         * This adapter's own holder type. It shadows the outer ViewHolder inside this class and
         * holds the same seven views.
         */
        class ViewHolder{
            public TextView baozhengjin;
            public ImageView image;
            public TextView moshi;
            public TextView shuliang;
            public ImageView statusIV;
            public TextView time;
            public TextView title;
        }

    }

    /**
     * Refresh and load-more for 预告, filtered on tnTitle. Each row needs tnId, tnTitle, tnAddress
     * and tnCretime, and a row missing any of them ends the parse.
     */
    public class MyListenerYuGao implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            pageNum = 1;
            String url = "http://app.example/xy/advanceNotice/getAdvanceNoticeList.json";
            // keyword filters on tnTitle, as for the notices.
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","5");
            mParams.put("tnTitle",keyword);
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);

                            // Cleared before parsing, so the parsed rows replace those of the
                            // earlier search.
                            arrayList.clear();
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("object");
                                if(array.length()!=0){
                                    for(int i=0;i<array.length();i++){
                                        JSONObject obj2 = (JSONObject) array.get(i);
                                        String tnId = obj2.getString("tnId");
                                        String tnTitle = obj2.getString("tnTitle");
                                        String tnAddress = obj2.getString("tnAddress");
                                        String tnCretime = obj2.getString("tnCretime");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tnId", tnId);
                                        map.put("tnTitle", tnTitle);
                                        map.put("tnAddress", tnAddress);
                                        map.put("tnCretime", tnCretime);

                                        arrayList.add(map);

                                    }
                                }else{
                                    Toast.makeText(DeviceSearchResultActivity.this.getApplicationContext(),"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                if(isFirstIn){
                                    // Attaching adapterYuGao is what routes row taps to
                                    // JiaoyiYugaoDetailActivity.
                                    listView.setAdapter(adapterYuGao);
                                    isFirstIn = false;
                                }else{
                                    adapterYuGao.notifyDataSetChanged();
                                }
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On failure the preview adapter is still attached over the
                                // cleared or partly filled list.
                                listView.setAdapter(adapterYuGao);
                                isFirstIn = false;
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            // Same 20000 ms timeout and single retry as the other requests.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            String url = "http://app.example/xy/advanceNotice/getAdvanceNoticeList.json";
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","5");
            mParams.put("tnTitle",keyword);
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);

                            // Size before parsing, restored by the catch if the page fails
                            // partway.
                            int before = arrayList.size();
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("object");
                                if(array.length()!=0){
                                    for(int i=0;i<array.length();i++){
                                        JSONObject obj2 = (JSONObject) array.get(i);
                                        String tnId = obj2.getString("tnId");
                                        String tnTitle = obj2.getString("tnTitle");
                                        String tnAddress = obj2.getString("tnAddress");
                                        String tnCretime = obj2.getString("tnCretime");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tnId", tnId);
                                        map.put("tnTitle", tnTitle);
                                        map.put("tnAddress", tnAddress);
                                        map.put("tnCretime", tnCretime);

                                        arrayList.add(map);

                                    }
                                }else{
                                    Toast.makeText(DeviceSearchResultActivity.this.getApplicationContext(),"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                if(isFirstIn){
                                    listView.setAdapter(adapterYuGao);
                                    isFirstIn = false;
                                }else{
                                    adapterYuGao.notifyDataSetChanged();
                                }
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Trims back to the saved size and keeps pageNum, so the failed
                                // page is requested again next time.
                                arrayList.subList(before, arrayList.size()).clear();
                                adapterYuGao.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }
    }

    /**
     * Renders preview rows with the preview layout: the title, the date part of tnCretime and the
     * first two comma parts of tnAddress.
     */
    public class MyAdapterYuGao extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapterYuGao(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_jiaoyi_yugao_item, null);
                holder.title = (TextView)convertView.findViewById(R.id.titleTV);
                holder.time = (TextView)convertView.findViewById(R.id.fabuTimeTV);
                holder.area = (TextView)convertView.findViewById(R.id.areaTV);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.title.setText(arrayList.get(position).get("tnTitle"));
            // Keeps the text before the first space. Example: p q shows p. With no space, split
            // returns the whole string.
            if(arrayList.get(position).get("tnCretime")!=null){
                String time = arrayList.get(position).get("tnCretime").split(" ")[0];
                holder.time.setText(time);
            }else{
                holder.time.setText(arrayList.get(position).get("tnCretime"));
            }
            // When the address contains a comma, the first two comma-separated parts are shown in
            // brackets. Example: p,q,r gives [p q]. The limit -1 keeps trailing empty parts, so p,
            // gives [p ] and index 1 exists.
            if(arrayList.get(position).get("tnAddress").indexOf(",")!=-1){
                String address = "["+arrayList.get(position).get("tnAddress").split(",", -1)[0]+" "+arrayList.get(position).get("tnAddress").split(",", -1)[1]+"]";
                holder.area.setText(address);
            }else{
                holder.area.setText(arrayList.get(position).get("tnAddress"));
            }

            return convertView;
        }

        class ViewHolder{
            public TextView area;
            public TextView time;
            public TextView title;
        }

    }


    /**
     * Refresh and load-more for 需求, filtered on riTitle. riAddress is optional and defaults to 暂无,
     * while riId, riTitle and riCretime are required.
     */
    public class MyListenerXuQiu implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            pageNum = 1;
            String url = "http://app.example/xy/requirement/list.json";
            // The page size here is 15, against 5 for the other three lists; keyword filters on
            // riTitle.
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","15");
            mParams.put("riTitle",keyword);
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);
                            arrayList.clear();
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("object");
                                if(array.length()!=0){
                                    for(int i=0;i<array.length();i++){
                                        JSONObject obj2 = (JSONObject) array.get(i);
                                        String riId = obj2.getString("riId");
                                        String riTitle = obj2.getString("riTitle");
                                        // Default for rows without an address. It contains no
                                        // comma, so the adapter shows it as it is.
                                        String riAddress = "暂无";
                                        if(obj2.has("riAddress")){
                                            riAddress = obj2.getString("riAddress");
                                        }
                                        String riCretime = obj2.getString("riCretime");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("riId", riId);
                                        map.put("riTitle", riTitle);
                                        map.put("riAddress", riAddress);
                                        map.put("riCretime", riCretime);

                                        arrayList.add(map);

                                    }
                                }else{
                                    Toast.makeText(DeviceSearchResultActivity.this,"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                if(isFirstIn){
                                    // Attaching adapterXueQiu is what routes row taps to
                                    // QiugouInfoDetailActivity.
                                    listView.setAdapter(adapterXueQiu);
                                    isFirstIn = false;
                                }else{
                                    adapterXueQiu.notifyDataSetChanged();
                                }
                                // pageNum advances by one page whatever the page size, so the next
                                // load-more asks for the next page of 15.
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On failure the demand adapter is still attached over the rows
                                // parsed so far.
                                listView.setAdapter(adapterXueQiu);
                                isFirstIn = false;
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            // Same retry policy as the other three lists.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            String url = "http://app.example/xy/requirement/list.json";
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum",""+pageNum);
            mParams.put("pageSize","15");
            mParams.put("riTitle",keyword);
            File file = null;

            MultipartRequest multipartRequest = new MultipartRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG,response);

                            // Count saved before this page, so a failure can remove just the rows
                            // it added.
                            int before = arrayList.size();
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("object");
                                if(array.length()!=0){
                                    for(int i=0;i<array.length();i++){
                                        JSONObject obj2 = (JSONObject) array.get(i);
                                        String riId = obj2.getString("riId");
                                        String riTitle = obj2.getString("riTitle");
                                        String riAddress = "暂无";
                                        if(obj2.has("riAddress")){
                                            riAddress = obj2.getString("riAddress");
                                        }
                                        String riCretime = obj2.getString("riCretime");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("riId", riId);
                                        map.put("riTitle", riTitle);
                                        map.put("riAddress", riAddress);
                                        map.put("riCretime", riCretime);

                                        arrayList.add(map);

                                    }
                                }else{
                                    Toast.makeText(DeviceSearchResultActivity.this,"没有更多信息",Toast.LENGTH_SHORT).show();
                                }

                                if(isFirstIn){
                                    listView.setAdapter(adapterXueQiu);
                                    isFirstIn = false;
                                }else{
                                    adapterXueQiu.notifyDataSetChanged();
                                }
                                pageNum +=1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Cuts back to the saved count. pageNum is not advanced, so the
                                // same page is requested again next time.
                                arrayList.subList(before, arrayList.size()).clear();
                                adapterXueQiu.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(1);
                                return;
                            }

                            pullToRefreshLayout.refreshFinish(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                            Log.i(TAG,"error,response = "+error.getMessage());
                            // A network error leaves the rows shown and pageNum as they were.
                            pullToRefreshLayout.refreshFinish(1);
                        }
                    },
                    "uploadFile",
                    file,
                    mParams);


            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(multipartRequest);
        }
    }

    /**
     * Renders demand rows with the same preview layout as MyAdapterYuGao, reading the ri keys
     * instead of the tn keys.
     */
    public class MyAdapterXueQiu extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapterXueQiu(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_jiaoyi_yugao_item, null);
                holder.title = (TextView)convertView.findViewById(R.id.titleTV);
                holder.time = (TextView)convertView.findViewById(R.id.fabuTimeTV);
                holder.area = (TextView)convertView.findViewById(R.id.areaTV);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.title.setText(arrayList.get(position).get("riTitle"));
            // Checks for null, then for a space. A value with a space shows the part before the
            // first space, and a value without a space, or a null value, is shown as it is.
            if(arrayList.get(position).get("riCretime")!=null){
                if(arrayList.get(position).get("riCretime").indexOf(" ")!=-1){
                    holder.time.setText(arrayList.get(position).get("riCretime").split(" ")[0]);
                }else{
                    holder.time.setText(arrayList.get(position).get("riCretime"));
                }
            }else{
                holder.time.setText(arrayList.get(position).get("riCretime"));
            }
            // An address with a comma shows its first two parts in brackets, as in the preview
            // adapter. Otherwise the address is shown whole, including the 暂无 default.
            if(arrayList.get(position).get("riAddress")!=null){
                if(arrayList.get(position).get("riAddress").indexOf(",")!=-1){
                    holder.area.setText("["+arrayList.get(position).get("riAddress").split(",", -1)[0]+" "+arrayList.get(position).get("riAddress").split(",", -1)[1]+"]");
                }else{
                    holder.area.setText(arrayList.get(position).get("riAddress"));
                }
            }else{
                holder.area.setText(arrayList.get(position).get("riAddress"));
            }
            return convertView;

        }

        /**
         * Same three views as the preview holder, declared again here so that it shadows the outer
         * ViewHolder inside this adapter.
         */
        class ViewHolder{
            public TextView area;
            public TextView time;
            public TextView title;
        }

    }

}
