/*
 * Shows a pageable list of products fetched from a server, filtered by a status, a category and a
 * keyword chosen in a header bar. onCreateView inflates or reuses the root view and calls
 * initViews, which wires the three header labels: the status and category labels open popup lists,
 * and the keyword label starts another activity whose result comes back through onActivityResult.
 * The chosen filters exist only as label text, and MyListener reads those labels on every refresh
 * or load-more, posts a multipart request through the shared Volley queue, parses the JSON rows
 * into arrayList and updates MyAdapter, which renders that list. pageNum, the three toggle flags
 * and the static category position are state shared by the listeners and callbacks.
 */
package com.elnovik.gpxzwz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.DeviceDetailActivity;
import com.elnovik.gpxzwz.activity.KeyworkActivity;
import com.elnovik.gpxzwz.activity.MainActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.beans.SearchBean;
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

public class MessageFragment extends Fragment {
    private static final String TAG = MessageFragment.class.getSimpleName();
    private View rootView = null;
    private MyAdapter adapter;
    private TextView txtZhuangTai;
    private TextView txtLeiBie;
    private TextView txtKeyword;
    private ListView listView;
    private LinearLayout linearLayoutLine;
    private PopupWindow popupWindowZhuangTai;
    private PopupWindow popupWindowLeiBie;
    private PopupWindow popupWindowKeyword;
    private SearchAdapter searchAdapter;
    private PullToRefreshLayout ptrl;
    private RequestQueue mQueue;
    private MyApplication myApplication;
    /**
     * Endpoint that both refresh and load-more post to; each request sends pageNum, pageSize 5 and
     * whichever filters are active as form fields.
     */
    private String URL = "http://app.example/xy/product/list.json";
    private View viewZhuangTai;
    private View viewLeiBie;
    private View viewKeyword;
    /**
     * Rows shown by MyAdapter: one map per product keyed by the JSON field names, with "暂无" for
     * missing optional text fields and null for a missing picUrl. A refresh clears it and a
     * load-more appends to it.
     */
    private ArrayList<HashMap<String , String>> arrayList = new ArrayList<>();
    /**
     * Next page to request. onRefresh resets it to 1 and every parsed response, even an empty one,
     * adds 1, so after a refresh it is 2 and the first load-more asks for page 2.
     */
    private int pageNum = 1;
    /**
     * True until the first parsed response attaches adapter to listView; later responses only
     * notify the adapter.
     */
    private boolean isFirstIn = true;
    /**
     * Index of the row last tapped in the category popup. Being static, it outlives this fragment
     * instance; requests use it to read the category id from searchListLeiBie, but only while the
     * category label differs from its placeholder.
     */
    private static int position = 0;
    /**
     * Items of the status popup, rebuilt on every opening; row 0 is the placeholder label, so
     * tapping it removes the status filter.
     */
    private List<SearchBean> searchList = new ArrayList<>();
    /**
     * Items of the category popup: the placeholder at index 0 followed by the categories, so popup
     * positions index this list directly.
     */
    private List<SearchBean> searchListLeiBie = new ArrayList<>();
    /**
     * Toggle flags: true means the next tap on that header opens its popup or screen, false means
     * it is open. Tapping one header sets the other two back to true, and onActivityResult resets
     * all three.
     */
    private boolean isZhuangTai = true;
    private boolean isLeiBie = true;
    private boolean isKeyword = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept across view re-creation; when reused it may
        // still sit in its old container, and Android refuses to add a view that already has a
        // parent, so it is detached first.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_main_xianzhi_wuzi,container,false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        // The request queue comes from the application object, so every request of this fragment
        // joins the app-wide Volley queue.
        myApplication = (MyApplication) getActivity().getApplication();
        mQueue = myApplication.getQueue();
        // initViews runs on every onCreateView, so listeners, popups and the initial auto refresh
        // are set up again each time the view is created.
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a keyword just returned from the keyword
        // screen is already in txtKeyword here; a new listener is attached and autoRefresh called
        // so the reload reads it.
        if (!txtKeyword.getText().equals("关键字")){
            ptrl.setOnRefreshListener(new MessageFragment.MyListener());
            ptrl.autoRefresh();
        }
    }

    private void initViews() {
        txtZhuangTai = (TextView)rootView.findViewById(R.id.txtZhuangTai);
        txtLeiBie = (TextView)rootView.findViewById(R.id.txtLeiBie);
        txtKeyword = (TextView)rootView.findViewById(R.id.txtKeyword);
        listView = (ListView) rootView.findViewById(R.id.listView);
        linearLayoutLine = (LinearLayout)rootView.findViewById(R.id.linearLayoutLine);


        // Opens the detail screen for the tapped product, passing its piId, piName and userId
        // strings read from arrayList at the tapped index.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick " + position);
                Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
                intent.putExtra("piId", arrayList.get(position).get("piId"));
                intent.putExtra("piName", arrayList.get(position).get("piName"));
                intent.putExtra("userId", arrayList.get(position).get("userId"));
                startActivity(intent);
            }
        });
        // The list keeps the adapter it was given, so a view created again reuses it.
        if (adapter == null) {
            adapter = new MyAdapter(getActivity());
        }
        // The listener is attached before autoRefresh so the first load already goes through
        // MyListener with the current labels.
        ptrl = ((PullToRefreshLayout)rootView.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MessageFragment.MyListener());
        ptrl.autoRefresh();

        //状态
        viewZhuangTai = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_zhuangtai, null);
        // Status and category popups are created non-focusable and the keyword popup focusable;
        // all three are MATCH_PARENT in both directions and use the mask color as background.
        popupWindowZhuangTai = new PopupWindow(viewZhuangTai
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,false);
        popupWindowZhuangTai.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        //类别
        viewLeiBie = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_leibie, null);
        popupWindowLeiBie = new PopupWindow(viewLeiBie
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,false);
        popupWindowLeiBie.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        //关键字
        viewKeyword = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_keywork, null);
        popupWindowKeyword = new PopupWindow(viewKeyword
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,true);
        popupWindowKeyword.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));


        // Two arrow icons shared by the header listeners: drawable marks the active header, shown
        // with green text, and drawable1 marks inactive ones, shown with black text.
        final Drawable drawable = getResources().getDrawable(R.mipmap.up2);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        final Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);
        /// 这一步必须要做,否则不会显示.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

        // Status header: closes the other popups and clears their open flags, then toggles its own
        // popup. Example: the first tap finds isZhuangTai true, opens the popup and sets it false;
        // the second tap finds false, restores all arrows and colors and dismisses it.
        txtZhuangTai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowKeyword.isShowing()){
                    popupWindowKeyword.dismiss();
                }
                if (popupWindowLeiBie.isShowing()){
                    popupWindowLeiBie.dismiss();
                }
                isKeyword = true;
                isLeiBie = true;
                if (isZhuangTai) {
                    isZhuangTai = false;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.green));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    showPopupwindowZhuangTai();
                }else {
                    isZhuangTai = true;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    popupWindowZhuangTai.dismiss();
                }
            }
        });
        // Category header uses the same toggle as the status header, opening showPopupwindowLeiBie
        // on the first tap and dismissing it on the second.
        txtLeiBie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isZhuangTai = true;
                isKeyword = true;
                if (popupWindowKeyword.isShowing()){
                    popupWindowKeyword.dismiss();
                }
                if (popupWindowZhuangTai.isShowing()){
                    popupWindowZhuangTai.dismiss();
                }
                if (isLeiBie) {
                    isLeiBie = false;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.green));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    showPopupwindowLeiBie();
                }else{
                    isLeiBie = true;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable1, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.black));
                    popupWindowLeiBie.dismiss();
                }
            }
        });
        // Keyword header has no closing branch: while isKeyword is false a tap only dismisses the
        // other popups. It becomes true again in onActivityResult when the keyword screen returns.
        txtKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isLeiBie = true;
                isZhuangTai = true;
                if (popupWindowLeiBie.isShowing()){
                    popupWindowLeiBie.dismiss();
                }
                if (popupWindowZhuangTai.isShowing()){
                    popupWindowZhuangTai.dismiss();
                }

                if (isKeyword) {
                    isKeyword = false;
                    txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                    txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
                    txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                    txtLeiBie.setTextColor(getResources().getColor(R.color.black));
                    txtKeyword.setCompoundDrawables(null, null, drawable, null);
                    txtKeyword.setTextColor(getResources().getColor(R.color.green));
                    Intent intent = new Intent(getActivity(), KeyworkActivity.class);
                    // Request code 1 is what onActivityResult checks before taking the keyword
                    // extra.
                    startActivityForResult(intent,1);
                }

            }
        });
    }

    /**
     * Opens the status filter list below linearLayoutLine; a tap writes the chosen status into the
     * header label, which MyListener later maps to a piDqzt value, and starts a reload.
     */
    private void showPopupwindowZhuangTai() {
        // Cleared first so reopening the popup does not add the five entries a second time.
        searchList.clear();
        searchList.add(new SearchBean("产品状态",R.mipmap.ic_productstatus_0));
        searchList.add(new SearchBean("正常使用",R.mipmap.ic_productstatus_1));
        searchList.add(new SearchBean("故障",R.mipmap.ic_productstatus_2));
        searchList.add(new SearchBean("报废",R.mipmap.ic_productstatus_3));
        searchList.add(new SearchBean("其他",R.mipmap.ic_productstatus_4));

        // On API 24 and above the height is set to the space below the line: with a 1920 px tall
        // display and the line's visible bottom at 400, h is 1520, and the popup is shown 100 px
        // below the line. Older versions use the default drop-down placement with the MATCH_PARENT
        // height.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            linearLayoutLine.getGlobalVisibleRect(rect);
            int h = linearLayoutLine.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindowZhuangTai.setHeight(h);
            popupWindowZhuangTai.showAsDropDown(linearLayoutLine,0,100);
        } else {
            popupWindowZhuangTai.showAsDropDown(linearLayoutLine);
        }
        popupWindowZhuangTai.setOutsideTouchable(false);
        // The list is looked up in viewZhuangTai on each opening and given a new SearchAdapter
        // over searchList.
        ListView listViewZhuangTai = (ListView)viewZhuangTai.findViewById(R.id.listViewZhuangTai);
        searchAdapter = new SearchAdapter(searchList);
        listViewZhuangTai.setAdapter(searchAdapter);
        listViewZhuangTai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowZhuangTai.dismiss();
                // The label text is the filter: tapping row 0 writes the placeholder back, so
                // MyListener sends no piDqzt, while tapping a status writes it, for example the
                // third row leads to piDqzt 1.
                txtZhuangTai.setText(searchList.get(position).getMessage());
                // A separate drawable1 is built here because the arrow drawables in initViews are
                // locals of that method.
                Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);
                /// 这一步必须要做,否则不会显示.
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
                txtZhuangTai.setTextColor(getResources().getColor(R.color.black));

                // A new listener is set and autoRefresh called so the list is reloaded with the
                // status just chosen.
                ptrl.setOnRefreshListener(new MyListener());
                ptrl.autoRefresh();
            }
        });
    }

    /**
     * Opens the category list, built from a placeholder row followed by MainActivity.leiBieList,
     * and reloads when a row is tapped.
     */
    private void showPopupwindowLeiBie() {
        searchListLeiBie.clear();
        // With the placeholder at index 0, a tapped position needs no offset: position 2 is the
        // second entry of leiBieList.
        searchListLeiBie.add(0,new SearchBean("产品类别",R.mipmap.ic_productcategory));
        searchListLeiBie.addAll(MainActivity.leiBieList);
        popupWindowLeiBie.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        //点外部不要消失
        popupWindowLeiBie.setOutsideTouchable(false);
        // Same sizing as the status popup: on API 24 and above the height is the display height
        // minus the line's visible bottom, shown with a 100 px vertical offset.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            linearLayoutLine.getGlobalVisibleRect(rect);
            int h = linearLayoutLine.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindowLeiBie.setHeight(h);
            popupWindowLeiBie.showAsDropDown(linearLayoutLine,0,100);
        } else {
            popupWindowLeiBie.showAsDropDown(linearLayoutLine);
        }
        ListView listViewLeiBie = (ListView)viewLeiBie.findViewById(R.id.listViewLeiBie);
        searchAdapter = new SearchAdapter(searchListLeiBie);
        listViewLeiBie.setAdapter(searchAdapter);
        listViewLeiBie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the static field so both onRefresh and onLoadMore read the same
                // category id for every later page.
                MessageFragment.position = position;
                popupWindowLeiBie.dismiss();
                txtLeiBie.setText(searchListLeiBie.get(position).getMessage());
                Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);
                /// 这一步必须要做,否则不会显示.
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
                txtLeiBie.setTextColor(getResources().getColor(R.color.black));

                // Reloads with the chosen category; if row 0 was tapped the label is the
                // placeholder again and no category id is sent.
                ptrl.setOnRefreshListener(new MessageFragment.MyListener());
                ptrl.autoRefresh();

            }
        });
    }

    /**
     * Builds and sends the list request for a refresh or a load-more. Both paths read the filters
     * from the three header labels, so a filter applies only once its label text has changed.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always asks for the first page; the success path then moves pageNum to 2.
            pageNum = 1;
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("pageNum", pageNum+"");
            mParams.put("pageSize", "5");
            // The status label maps to piDqzt: the four status texts give 0 to 3 in popup order,
            // and the placeholder or any other text sends no status at all.
            if (!txtZhuangTai.getText().toString().equals("产品状态")){
                if (txtZhuangTai.getText().toString().equals("正常使用")){
                    mParams.put("piDqzt","0");
                }else if (txtZhuangTai.getText().toString().equals("故障")){
                    mParams.put("piDqzt","1");
                }else if (txtZhuangTai.getText().toString().equals("报废")){
                    mParams.put("piDqzt","2");
                }else if (txtZhuangTai.getText().toString().equals("其他")){
                    mParams.put("piDqzt","3");
                }
            }
            // The category id comes from the row remembered in position; searchListLeiBie holds
            // rows only after the category popup has been opened.
            if (!txtLeiBie.getText().toString().equals("产品类别")){
                mParams.put("piCateFirst.proCategoryId",searchListLeiBie.get(position).getLeibieid());
            }
            // Any keyword text other than the placeholder is sent as piName.
            if (!txtKeyword.getText().toString().equals("关键字")){
                mParams.put("piName",txtKeyword.getText().toString());
            }
            /**
             * 这里设置APP的body部分。以及上传的文件
             */
            File file = null;
            // The multipart request carries the filters as form fields, with a null file under the
            // part name uploadFile.
            MultipartRequest request = new MultipartRequest(URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i(TAG, s);
                    // The list is cleared before parsing so a refresh replaces the rows rather
                    // than appending. A parse failure after this point is reported in the catch.
                    arrayList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getJSONArray throws if "object" is missing. The catch below then finishes
                        // the refresh with 1.
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        // An empty array still counts as success: the cleared list is shown empty,
                        // a toast says there is nothing more, and pageNum still goes up.
                        if (jsonArray.length() != 0){
                            for (int i = 0; i < jsonArray.length();i++){
                                JSONObject o = (JSONObject)jsonArray.get(i);
                                // piId, piName, piNumber, piUnit and userId are read with
                                // getString, which throws JSONException when a key is absent; the
                                // other fields fall back to defaults instead.
                                String id = o.getString("piId");
                                String title = o.getString("piName");
                                String number = o.getString("piNumber");
                                String unit = o.getString("piUnit");
                                String userId = o.getString("userId");
                                String type = "暂无";
                                if (o.has("piCpxh")){
                                    type = o.getString("piCpxh");
                                }
                                String factory = "暂无";
                                if (o.has("piCpcd")){
                                    factory = o.getString("piCpcd");
                                }
                                String yearLimit = "暂无";
                                if (o.has("piGzxs")){
                                    yearLimit = o.getString("piGzxs");
                                }
                                // picUrl stays null when absent; MyAdapter appends this value to
                                // the image base URL.
                                String url = null;
                                if (o.has("picUrl")){
                                    url = o.getString("picUrl");
                                }
                                HashMap<String,String> item = new HashMap<>();
                                item.put("piId",id);
                                item.put("piName",title);
                                item.put("piCpxh",type);
                                item.put("piCpcd",factory);
                                item.put("piGzxs",yearLimit);
                                item.put("picUrl",url);
                                item.put("piUnit",unit);
                                item.put("piNumber",number);
                                item.put("userId",userId);
                                arrayList.add(item);
                            }
                        }else{
                            Toast.makeText(MyApplication.instance, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                        // The adapter is attached only on the first parsed response; after that
                        // the same adapter object is notified, which is enough because it reads
                        // arrayList directly.
                        if(isFirstIn){
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The list was already cleared or partly refilled: tell the adapter and
                        // report the failure, leaving pageNum as it was.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    // On a parsed response the layout is finished with 0, on a network error with 1.
                    pullToRefreshLayout.refreshFinish(0);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"error,response = "+volleyError.getMessage());
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);

            // 20 second timeout with one retry; with backoff multiplier 1.0 Volley raises the
            // timeout to 40 seconds for the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            // Volley delivers responses and errors on the main thread, which is why these
            // listeners update views and show toasts directly.
            mQueue.add(request);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Unlike onRefresh, pageNum is sent as it stands and arrayList is not cleared, so new
            // rows are appended after the existing ones.
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("pageNum", pageNum+"");
            mParams.put("pageSize", "5");
            if (!txtZhuangTai.getText().toString().equals("产品状态")){
                if (txtZhuangTai.getText().toString().equals("正常使用")){
                    mParams.put("piDqzt","0");
                }else if (txtZhuangTai.getText().toString().equals("故障")){
                    mParams.put("piDqzt","1");
                }else if (txtZhuangTai.getText().toString().equals("报废")){
                    mParams.put("piDqzt","2");
                }else if (txtZhuangTai.getText().toString().equals("其他")){
                    mParams.put("piDqzt","3");
                }
            }
            if (!txtLeiBie.getText().toString().equals("产品类别")){
                mParams.put("piCateFirst.proCategoryId",searchListLeiBie.get(position).getLeibieid());
            }
            if (!txtKeyword.getText().toString().equals("关键字")){
                mParams.put("piName",txtKeyword.getText().toString());
            }
            /**
             * 这里设置APP的body部分。以及上传的文件
             */
            File file = null;
            MultipartRequest request = new MultipartRequest(URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i(TAG, s);
                    // Row count before this page, used to undo a partial append on a parse
                    // failure. Example: with 10 rows, three rows added and the fourth failing,
                    // subList(10, 13) is cleared and 10 rows remain.
                    int before = arrayList.size();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");
                        if (jsonArray.length() != 0){
                            for (int i = 0; i < jsonArray.length();i++){
                                JSONObject o = (JSONObject)jsonArray.get(i);
                                String id = o.getString("piId");
                                String title = o.getString("piName");
                                String type = "暂无";
                                String number = o.getString("piNumber");
                                String unit = o.getString("piUnit");
                                String userId = o.getString("userId");
                                if (o.has("piCpxh")){
                                    type = o.getString("piCpxh");
                                }
                                String factory = "暂无";
                                if (o.has("piCpcd")){
                                    factory = o.getString("piCpcd");
                                }
                                String yearLimit = "暂无";
                                if (o.has("piGzxs")){
                                    yearLimit = o.getString("piGzxs");
                                }
                                String url = null;
                                if (o.has("picUrl")){
                                    url = o.getString("picUrl");
                                }
                                HashMap<String,String> item = new HashMap<>();
                                item.put("piId",id);
                                item.put("piName",title);
                                item.put("piCpxh",type);
                                item.put("piCpcd",factory);
                                item.put("piGzxs",yearLimit);
                                item.put("piNumber",number);
                                item.put("piUnit",unit);
                                item.put("picUrl",url);
                                item.put("userId",userId);
                                arrayList.add(item);
                            }
                        }else{
                            // An empty page leaves the list unchanged but still increments
                            // pageNum, so the next load-more asks for the page after it.
                            Toast.makeText(MyApplication.instance, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                        if(isFirstIn){
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        // pageNum advances only after a page is parsed; on JSONException it stays,
                        // and the next load-more asks for the same page.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Drops the rows this page had already appended, so the same page can be
                        // asked for again without duplicates.
                        arrayList.subList(before, arrayList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    pullToRefreshLayout.refreshFinish(0);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"error,response = "+volleyError.getMessage());
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, "uploadFile", file, mParams);

            // Same timeout and single retry as the refresh request.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            mQueue.add(request);

        }
    }

    /**
     * Adapter for both popup lists: each row shows a SearchBean's message and icon, reusing row
     * views through MyViewHolder.
     */
    class SearchAdapter extends BaseAdapter {

        private List<SearchBean> searchList = new ArrayList<>();

        public SearchAdapter(List<SearchBean> searchList){
            // The list is held by reference, so clearing and refilling searchList or
            // searchListLeiBie changes what this adapter shows.
            this.searchList = searchList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty; getItem and getView are asked only for positions below
            // this count.
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder = null;
            if(convertView == null){
                // Inflated against parent with attachToRoot false so the row gets layout params
                // from the ListView without being added to it.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_search,parent,false);
                myViewHolder = new MyViewHolder(convertView);
                convertView.setTag(myViewHolder);
            }else{
                myViewHolder = (MyViewHolder)convertView.getTag();
            }
            myViewHolder.txtSearchMessage.setText(searchList.get(position).getMessage());
            myViewHolder.imgSearch.setImageResource(searchList.get(position).getImageId());
            return convertView;
        }

        /**
         * Holds the text and icon views found once per row view; it is kept as the view's tag and
         * read back on reuse.
         */
        class MyViewHolder {
            private TextView txtSearchMessage;
            private ImageView imgSearch;
            public MyViewHolder(View view){
                txtSearchMessage = (TextView)view.findViewById(R.id.txtSearchMessage);
                imgSearch = (ImageView)view.findViewById(R.id.imgSearch);
            }
        }
    }


    /**
     * listview的适配器
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Created once in initViews from the activity context and kept in the adapter field across
         * view re-creation.
         */
        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The count follows arrayList directly, so refreshes and appends show after
            // notifyDataSetChanged.
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; row data is read from arrayList
            // by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row's root has no parent layout params
                // applied at inflation.
                convertView = mInflater.inflate(R.layout.listview_xianzhi_device_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.xinghao = (TextView) convertView.findViewById(R.id.xinghaoTV);
                holder.pinpai = (TextView) convertView.findViewById(R.id.pinpaiTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(arrayList.get(position).get("piName"));
            holder.xinghao.setText("型号：" + arrayList.get(position).get("piCpxh"));
            holder.pinpai.setText("品牌：" + arrayList.get(position).get("piCpcd"));
            holder.time.setText("使用年限：" + arrayList.get(position).get("piGzxs"));
            // Quantity is the number followed directly by the unit with no space, for example
            // piNumber 3 followed by the unit text.
            holder.txtNumber.setText("数量：" + arrayList.get(position).get("piNumber") + arrayList.get(position).get("piUnit"));
            // Picasso loads the image from the upload base plus picUrl, resized to 120 by 80
            // pixels, showing the default background while loading and on error; loading into a
            // recycled ImageView replaces its earlier pending request.
            Picasso.with(getActivity())
                    .load("http://img.example/upload/" + arrayList.get(position).get("picUrl"))
                    .placeholder(R.mipmap.bg_imageview_default)
                    .error(R.mipmap.bg_imageview_default)
                    .resize(120, 80)
                    .into(holder.image);
            return convertView;
        }
    }


    /**
     * Static holder for the six row views, stored as each row view's tag so getView finds them
     * without another findViewById.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView title,xinghao,pinpai,time,txtNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Built locally because the arrow drawables of initViews are locals of that method.
        final Drawable drawable1 = getResources().getDrawable(R.mipmap.down1);
        /// 这一步必须要做,否则不会显示.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

        // The keyword label changes only for request code 1 with RESULT_OK and a non-null keyword
        // extra; otherwise the old text stays and onResume reloads with it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getStringExtra("keyword") != null){
            txtKeyword.setText(data.getStringExtra("keyword"));
        }
        // Whatever the result, all headers return to the closed state with down arrows and black
        // text, which lets the keyword header open the keyword screen again.
        isKeyword = true;
        isLeiBie = true;
        isZhuangTai = true;
        txtZhuangTai.setCompoundDrawables(null, null, drawable1, null);
        txtZhuangTai.setTextColor(getResources().getColor(R.color.black));
        txtLeiBie.setCompoundDrawables(null, null, drawable1, null);
        txtLeiBie.setTextColor(getResources().getColor(R.color.black));
        txtKeyword.setCompoundDrawables(null, null, drawable1, null);
        txtKeyword.setTextColor(getResources().getColor(R.color.black));
        super.onActivityResult(requestCode, resultCode, data);
    }
}
