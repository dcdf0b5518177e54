/*
 * Shows the member's products as a paged list and lets the user act on each row. Pull-to-refresh
 * and load-more both post the same query, five per page with piStatus fixed at "1", and parse each
 * reply twice: into ProductBean objects (productBeanList) and into string maps (arrayList). The
 * two lists must stay aligned by position, because the adapter draws rows from arrayList while the
 * add-to-PinPan button serializes productBeanList at the same index. The sell button posts a
 * status change and then reloads from page 1. onResume shows or hides the button bar depending on
 * the "list" entry that the add-to-PinPan button writes into MyApplication.PinPanDate.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.DanPinJingJiaActivity;
import com.elnovik.gpxzwz.activity.EditProductActivity;
import com.elnovik.gpxzwz.activity.LookPinPanActivity;
import com.elnovik.gpxzwz.activity.PinPanJingJiaActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.beans.ProductBean;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.view.MyListView;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductYishenheFragment extends Fragment {
    private static final String TAG = MyProductYishenheFragment.class.getSimpleName();

    /**
     * Kept across onCreateView calls so the same inflated tree, and the widgets bound to it, is
     * reused when the fragment's view is recreated.
     */
    private View rootView = null;

    private ListView listView;
    private MyListView listViewProduct;
    /**
     * Reads arrayList directly, so any change to that list must be followed by
     * notifyDataSetChanged or a fresh setAdapter.
     */
    private MyAdapter adapter;
    private PullToRefreshLayout ptrl;
    private TextView txtCreatePinPan;
    private TextView txtLookPinPan;
    private LinearLayout linearLayoutBtn;

    private RequestQueue mQueue;
    private MyApplication myApplication;

    /**
     * Paged product list endpoint, used by both refresh and load-more.
     */
    private String url = "https://app.shop.example/xy/product/token/member/list.json";
    /**
     * Endpoint that changes a product's piSj status; it is called from updateProductIsSj.
     */
    private String ShangJiaurl = "https://app.shop.example/xy/product/token/member/sale.json";
    /**
     * Display rows, one map of string fields per product in server order; index i must describe
     * the same product as productBeanList index i.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * The same products as Gson beans; the add-to-PinPan button serializes the bean at the row's
     * position.
     */
    private List<ProductBean> productBeanList = new ArrayList<>();

    /**
     * Next page to request. Refresh resets it to 1 and then advances it to 2 after a parsed reply;
     * each parsed load-more advances it again (2 becomes 3, and so on). A network error leaves it
     * unchanged.
     */
    private int pageNum = 1;

    /**
     * Stays true until the first parsed list reply attaches the adapter; it also gates the
     * one-time widget and queue setup in onCreateView.
     */
    private boolean isFirstIn = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // Inflate only once; later calls reuse the cached tree.
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_my_product_yishenhe, container, false);
        }
        // A view can have only one parent, so the cached tree is detached from its old container
        // before it is returned; otherwise adding it again would throw an IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // One-time setup: take the shared Volley queue from the application, bind widgets, and
        // install the refresh listener.
        if (isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();
            listView = (ListView) rootView.findViewById(R.id.listView);
            txtCreatePinPan = (TextView) rootView.findViewById(R.id.txtCreatePinPan);
            txtLookPinPan = (TextView) rootView.findViewById(R.id.txtLookPinPan);
            linearLayoutBtn = (LinearLayout) rootView.findViewById(R.id.linearLayoutBtn);
            adapter = new MyAdapter(getActivity());
            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
            ptrl.setOnRefreshListener(new MyListener());
            // Asks the layout to refresh using the listener set just above, which is how the first
            // page gets requested.
            ptrl.autoRefresh();
        }

        // These click listeners are set on every onCreateView call and replace the previous ones
        // on the same reused views.
        txtLookPinPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LookPinPanActivity.class);
                startActivity(intent);
            }
        });

        txtCreatePinPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PinPanJingJiaActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Runs again when the user returns from another screen, so the bar reflects any PinPan list
     * written in the meantime. The bar is hidden when the stored "list" string is empty and shown
     * otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.PinPanDate.getString("list", "").equals("") || MyApplication.PinPanDate.getString("list", "") == null) {
            linearLayoutBtn.setVisibility(View.GONE);
        } else {
            linearLayoutBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    /**
     * Refresh replaces the contents of both lists, while load-more appends to them. Each handler
     * sends a multipart request with the same fields and ends the layout's animation with SUCCEED
     * or FAIL.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            // A refresh always starts again from the first page.
            pageNum = 1;

            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("token", MyInfo.token);
            // Fixed filter value sent with every list request from this fragment.
            mParams.put("piStatus", "1");
            // No file is given to the request; only the params map is passed.
            File file = null;
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Cleared before parsing. If parsing fails partway, arrayList keeps only the
                    // rows that were built before the failure.
                    arrayList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The "object" array is read two ways: as JSON text for Gson, and as a
                        // JSONArray for the maps. org.json's getString returns the array's text
                        // form. If "object" is missing or not an array, a JSONException sends
                        // control to the catch block.
                        String object = jsonObject.getString("object");

                        JSONArray jsonArray = jsonObject.getJSONArray("object");

                        Gson gson = new Gson();
                        List<ProductBean> list = gson.fromJson(object, new TypeToken<List<ProductBean>>() {
                        }.getType());
                        // Replaces the bean list, unlike load-more, which appends.
                        productBeanList.clear();
                        productBeanList.addAll(list);
                        Log.i(TAG, "productBeanList.size()=" + productBeanList.size());
                        // An empty page still reaches the adapter update and the pageNum increment
                        // below; only the toast is added.
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);

                                String piId = jo.getString("piId");
                                String piName = jo.getString("piName");
                                String piModtime = jo.getString("piModtime");
                                String piNumber = jo.getString("piNumber");
                                String piUnit = jo.getString("piUnit");
                                // Optional fields fall back to a fixed placeholder text when
                                // absent, and picUrl stays null when absent. piId, piName,
                                // piModtime, piNumber, piUnit and piSj are required, and a missing
                                // one throws JSONException.
                                String piCpxh = "暂无";
                                if (jo.has("piCpxh")) {
                                    piCpxh = jo.getString("piCpxh");
                                }
                                String piCpcd = "暂无";
                                if (jo.has("piCpcd")) {
                                    piCpcd = jo.getString("piCpcd");
                                }
                                String piGzxs = "暂无";
                                if (jo.has("piGzxs")) {
                                    piGzxs = jo.getString("piGzxs");
                                }
                                String picUrl = null;
                                if (jo.has("picUrl")) {
                                    picUrl = jo.getString("picUrl");
                                }
                                String piSj = jo.getString("piSj");

                                HashMap<String, String> map = new HashMap<>();
                                map.put("piId", piId);
                                map.put("piName", piName);
                                map.put("piModtime", piModtime);
                                map.put("piNumber", piNumber);
                                map.put("piUnit", piUnit);
                                map.put("piCpxh", piCpxh);
                                map.put("piCpcd", piCpcd);
                                map.put("piGzxs", piGzxs);
                                map.put("picUrl", picUrl);
                                map.put("piSj", piSj);
                                arrayList.add(map);
                            }
                        } else {
                            // The reply can arrive after the fragment is detached, so the toast is
                            // shown only while it is added and has an activity.
                            if (MyProductYishenheFragment.this != null && isAdded() && getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }

                        }
                        // The first parsed reply attaches the adapter. Later replies only notify
                        // it, because it already reads the live arrayList.
                        if (isFirstIn) {
                            listView.setAdapter(adapter);
                            isFirstIn = false;
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Advances only after a reply that parsed without a JSONException.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Trims the bean list to the number of rows actually built so the
                        // positions line up again. For example, if five beans were parsed but the
                        // third map threw an exception, arrayList holds 2 and beans 3 to 5 are
                        // dropped.
                        productBeanList.subList(arrayList.size(), productBeanList.size()).clear();
                        adapter.notifyDataSetChanged();
                        // Reports failure and returns early, so the SUCCEED call below is skipped.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        return;
                    }

                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error both lists and pageNum are left as they were; only the
                    // refresh animation is ended.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + volleyError.getMessage());
                    //请求失败
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }, "uploadFile", file, mParams);

            // 20-second timeout with one retry, using Volley's default backoff multiplier; the
            // same policy is used for every request here.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mQueue.add(request);


        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Requests the current pageNum without resetting it, so pages follow on from the last
            // parsed reply.
            Map<String, String> mParams = new HashMap<>();
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("token", MyInfo.token);
            mParams.put("piStatus", "1");
            File file = null;
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // Row count before this page, kept so a failed parse can remove just this
                    // page's rows.
                    int before = arrayList.size();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("object");

                        String object = jsonObject.getString("object");
                        Gson gson = new Gson();
                        List<ProductBean> list = gson.fromJson(object, new TypeToken<List<ProductBean>>() {
                        }.getType());
                        // Appends to the beans already loaded, matching the rows appended below.
                        productBeanList.addAll(list);
                        Log.i(TAG, "productBeanList.size()=" + productBeanList.size());
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);

                                String piId = jo.getString("piId");
                                String piName = jo.getString("piName");
                                String piModtime = jo.getString("piModtime");
                                String piNumber = jo.getString("piNumber");
                                String piUnit = jo.getString("piUnit");
                                String piCpxh = "暂无";
                                if (jo.has("piCpxh")) {
                                    piCpxh = jo.getString("piCpxh");
                                }
                                String piCpcd = "暂无";
                                if (jo.has("piCpcd")) {
                                    piCpcd = jo.getString("piCpcd");
                                }
                                String piGzxs = "暂无";
                                if (jo.has("piGzxs")) {
                                    piGzxs = jo.getString("piGzxs");
                                }
                                String picUrl = null;
                                if (jo.has("picUrl")) {
                                    picUrl = jo.getString("picUrl");
                                }
                                String piSj = jo.getString("piSj");

                                HashMap<String, String> map = new HashMap<>();
                                map.put("piId", piId);
                                map.put("piName", piName);
                                map.put("piModtime", piModtime);
                                map.put("piNumber", piNumber);
                                map.put("piUnit", piUnit);
                                map.put("piCpxh", piCpxh);
                                map.put("piCpcd", piCpcd);
                                map.put("piGzxs", piGzxs);
                                map.put("picUrl", picUrl);
                                map.put("piSj", piSj);
                                arrayList.add(map);
                            }
                        } else {
                            // Same attachment guard as in refresh. An empty page shows the toast
                            // but still advances pageNum.
                            if (MyProductYishenheFragment.this != null && isAdded() && getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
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
                        // Rolls back this page and then realigns the beans. For example, with
                        // before = 10, two rows added and then a failure, arrayList goes from 12
                        // back to 10, and beans go from 15 down to 10.
                        arrayList.subList(before, arrayList.size()).clear();
                        productBeanList.subList(arrayList.size(), productBeanList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        return;
                    }

                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + volleyError.getMessage());
                    //请求失败
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }, "uploadFile", file, mParams);

            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mQueue.add(request);
        }
    }

    /**
     * Caches a row's child views in its tag so findViewById runs only when a row is first
     * inflated, not on every scroll.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView status;
        public TextView time;
        public TextView pinpai;
        public TextView xinghao;
        public TextView num;
        public TextView old;
        public TextView btnAddPinPan;
        public TextView btnSell;
        public TextView btnEdit;
        public TextView btnJiangJia;
    }

    /**
     * Row count and items come straight from arrayList, and the click handlers also index
     * productBeanList by the same position.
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
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; there is no stable id across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, which ignores the root layout params from the item
                // layout.
                convertView = mInflater.inflate(R.layout.listview_myproduct_yishenhe_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.status = (TextView) convertView.findViewById(R.id.statusTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.pinpai = (TextView) convertView.findViewById(R.id.pinpaiTV);
                holder.xinghao = (TextView) convertView.findViewById(R.id.xinghaoTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);
                holder.old = (TextView) convertView.findViewById(R.id.oldTV);
                holder.btnAddPinPan = (TextView) convertView.findViewById(R.id.btnAddPinPan);
                holder.btnSell = (TextView) convertView.findViewById(R.id.btnSell);
                holder.btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);
                holder.btnJiangJia = (TextView) convertView.findViewById(R.id.btnJiangJia);
                convertView.setTag(holder);  //为view设置标签
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.title.setText(arrayList.get(position).get("piName"));
            holder.time.setText("更新时间：" + arrayList.get(position).get("piModtime"));
            holder.pinpai.setText("品牌：" + arrayList.get(position).get("piCpcd"));
            holder.xinghao.setText("型号：" + arrayList.get(position).get("piCpxh"));
            // Count and unit are joined with no separator, so "3" and "kg" are shown as 3kg after
            // the label.
            holder.num.setText("数量：" + arrayList.get(position).get("piNumber") + arrayList.get(position).get("piUnit"));
            holder.old.setText("使用年限：" + arrayList.get(position).get("piGzxs"));
            // The image path is a fixed prefix plus picUrl. When picUrl was absent, the map holds
            // null and Java string concatenation appends the text null. The default drawable shows
            // while loading and on error, and the image is resized to 120 by 80.
            Picasso.with(getActivity()).load("http://img.shop.example/Upload/" + arrayList.get(position).get("picUrl")).placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default).resize(120, 80).into(holder.image);
            // piSj "0" selects one status text, and every other value selects the other.
            if (arrayList.get(position).get("piSj").equals("0")) {
                holder.status.setText("产品状态：已下架");
            } else {
                holder.status.setText("产品状态：已寄售");
            }

            // A nonzero count with piSj "0" shows all four buttons, and with "1" shows only the
            // sell button. A count of "0" shows only edit. Each branch sets every button's
            // visibility because a recycled row keeps the previous row's settings.
            if (!arrayList.get(position).get("piNumber").equals("0")) {

                if (arrayList.get(position).get("piSj").equals("0")) {
                    holder.btnSell.setVisibility(View.VISIBLE);
                    holder.btnAddPinPan.setVisibility(View.VISIBLE);
                    holder.btnJiangJia.setVisibility(View.VISIBLE);
                    holder.btnEdit.setVisibility(View.VISIBLE);
                    holder.btnSell.setText("寄售");
                } else if (arrayList.get(position).get("piSj").equals("1")) {
                    holder.btnSell.setText("下架");
                    holder.btnJiangJia.setVisibility(View.GONE);
                    holder.btnAddPinPan.setVisibility(View.GONE);
                    holder.btnEdit.setVisibility(View.GONE);
                    holder.btnSell.setVisibility(View.VISIBLE);
                }
            } else {
                holder.btnSell.setVisibility(View.GONE);
                holder.btnAddPinPan.setVisibility(View.GONE);
                holder.btnJiangJia.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.VISIBLE);
            }

            // Listeners are rebound on every getView so they capture the current position, not the
            // position the recycled row last showed.
            holder.btnJiangJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //降价
                    Intent intent = new Intent(getActivity(), DanPinJingJiaActivity.class);
                    intent.putExtra("piId", arrayList.get(position).get("piId"));
                    intent.putExtra("piNumber", arrayList.get(position).get("piNumber"));
                    intent.putExtra("piUnit", arrayList.get(position).get("piUnit"));
                    startActivity(intent);
                }
            });

            holder.btnAddPinPan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Gson gson = new Gson();
                    // The bean at the same position is serialized. The duplicate check is a plain
                    // substring search of that JSON within the stored "list" string.
                    String PinPanStr = gson.toJson(productBeanList.get(position));
                    if (MyApplication.PinPanDate.getString("list", "").indexOf(PinPanStr) != -1) {
                        Toast.makeText(getActivity(), "此产品已在拼盘中", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is shown before the write, but the commit below runs
                        // synchronously in the same click.
                        showNormalDialog();
                        // Entries are joined with "=": stored "A" plus new "B" becomes "A=B". An
                        // empty store receives the entry without a separator.
                        if (MyApplication.PinPanDate.getString("list", "").length() > 0) {
                            MyApplication.editor.putString("list", MyApplication.PinPanDate.getString("list", "") + "=" + PinPanStr);
                            MyApplication.editor.commit();
                        } else {
                            MyApplication.editor.putString("list", PinPanStr);
                            MyApplication.editor.commit();
                        }
                    }

                }
            });

            holder.btnSell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the status: "0" requests "1" and "1" requests "0". Any other value
                    // sends nothing.
                    if (arrayList.get(position).get("piSj").equals("0")) {
                        updateProductIsSj(arrayList.get(position).get("piId"), "1");
                    } else if (arrayList.get(position).get("piSj").equals("1")) {
                        updateProductIsSj(arrayList.get(position).get("piId"), "0");
                    }
                }
            });

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), EditProductActivity.class);
                    intent.putExtra("piId", arrayList.get(position).get("piId"));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Posts the product id and its target status. On code 200 the reply's params value picks the
     * toast, and the list is then reloaded from page 1 so the row's buttons and status text
     * update.
     */
    private void updateProductIsSj(String id, String status) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("status", status);
        mParams.put("token", MyInfo.token);
        mParams.put("piId", id);

        File file = null;

        Log.i(TAG, "status=" + status);
        Log.i(TAG, "id=" + id);


        MultipartRequest request = new MultipartRequest(ShangJiaurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // params must be present as an int. If it is missing, a JSONException skips
                    // both the toast and the reload.
                    int params = jsonObject.getInt("params");
                    if (code == 200) {
                        if (params == 0) {
                            Toast.makeText(MyApplication.instance, "下架成功", Toast.LENGTH_SHORT).show();
                        } else if (params == 1) {
                            Toast.makeText(MyApplication.instance, "寄售成功", Toast.LENGTH_SHORT).show();
                        }
                        // Installs a fresh listener and triggers a refresh, which resets pageNum
                        // and replaces both lists.
                        ptrl.setOnRefreshListener(new MyListener());
                        ptrl.autoRefresh();
                    } else {
                        // Any code other than 200 gets the same failure toast, and the list is not
                        // reloaded.
                        Toast.makeText(MyApplication.instance, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error,response = " + volleyError.getMessage());
            }
        }, "uploadFile", file, mParams);

        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Confirms that the product was added. Pressing the button reveals the bar, because the stored
     * list is now non-empty.
     */
    private void showNormalDialog() {

        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        // Empty title, so only the message and button show.
        normalDialog.setTitle("");
        normalDialog.setMessage("加入成功");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                linearLayoutBtn.setVisibility(View.VISIBLE);
            }
        });
        normalDialog.show();
    }
}
