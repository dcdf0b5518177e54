/*
 * Shows a paged list of items fetched from a JSON endpoint, with pull-to-refresh for the first
 * page and load-more for later pages. MyListener posts a Volley multipart request and parses the
 * response's "object" array into string maps in arrayList, which MyAdapter renders row by row. The
 * callbacks share arrayList, pageNum and isFirstIn: refresh restarts at page 1 and replaces the
 * rows, load-more requests the current pageNum and appends. onResume starts a new refresh once
 * each time MyProductActivity.edit has been set to "成功".
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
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
import com.elnovik.gpxzwz.activity.MyProductActivity;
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

public class MyProductDaishenheFragment extends Fragment {



    private static final String TAG = MyProductDaishenheFragment.class.getSimpleName();

    /**
     * Taken from the application in the first onCreateView, so this fragment adds its requests to
     * the application's shared queue.
     */
    private RequestQueue mQueue; // 消息队列
    /**
     * Both refresh and load-more post to this endpoint and differ only in the pageNum they send.
     */
    private String url = "https://app.shop.example/xy/product/token/member/list.json"; // 请求数据的地址

    /**
     * One map per row, keyed by the JSON field names; refresh empties it before parsing, load-more
     * appends to it, and MyAdapter reads it directly.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>(); // 装请求到的数据

    private ListView listView;
    private MyAdapter adapter;
    private MyApplication myApplication;
    private PullToRefreshLayout ptrl;
    /**
     * Page to request next: refresh sets it to 1, and each parsed response adds one, e.g. refresh
     * sends 1 and leaves 2, then load-more sends 2 and leaves 3.
     */
    private int pageNum = 1;
    /**
     * Stays true until the first response parses, which both gates the one-time setup in
     * onCreateView and decides whether a response attaches the adapter or only notifies it.
     */
    private boolean isFirstIn = true;

    /**
     * Kept across view re-creation so the inflated layout and its list are reused instead of
     * rebuilt.
     */
    private View rootView = null;

    private LinearLayout linearLayoutBtn;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_my_product_daishenhe, container, false);
        }

        // A cached view may still be attached to the container from an earlier pass, and a view
        // with a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs again on any onCreateView that comes before the first parsed response, since only a
        // parsed response clears isFirstIn.
        if (isFirstIn) {

            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);
            linearLayoutBtn = (LinearLayout) rootView.findViewById(R.id.linearLayoutBtn);
            linearLayoutBtn.setVisibility(View.GONE);
            adapter = new MyAdapter(getActivity());

            ptrl = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
            ptrl.setOnRefreshListener(new MyListener());
            // Starts a refresh on the layout so the first page is requested without the user
            // pulling; the adapter is attached later, in the response handler.
            ptrl.autoRefresh();

        }

        return  rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Calls equals on the static field, so edit must not be null here; ptrl must already be
        // set by the first onCreateView.
        if (MyProductActivity.edit.equals("成功")) {

            ptrl.setOnRefreshListener(new MyListener());
            ptrl.autoRefresh();
            // Cleared so the same edit result triggers only one refresh.
            MyProductActivity.edit = "";

        }
    }

    /**
     * Handles both gestures; each builds identical parameters apart from pageNum and reports back
     * through refreshFinish, with 0 after a parsed response and 1 after a parse or network error.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            // Reset before building the parameters, so a refresh always asks for page 1 whatever
            // load-more reached.
            pageNum = 1;

            //参数
            Map<String,String> mParams = new HashMap<String,String>();
            // Values are sent as strings; five rows per page, the stored token, and piStatus fixed
            // at "0".
            mParams.put("pageNum", pageNum+"");
            mParams.put("pageSize", "5");
            mParams.put("token", MyInfo.token);
            mParams.put("piStatus", "0");

            File file = null;

            //实例化MultipartRequest对象
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.i(TAG, response);

                    // Cleared before parsing, so the old rows are gone even if the parse then
                    // fails.
                    arrayList.clear();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getJSONArray throws if "object" is missing or not an array, which lands
                        // in the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("object");

                        // An empty page only shows a toast, and only while the fragment is
                        // attached to an activity; the list stays empty after the clear.
                        if (jsonArray.length() == 0) {

                            if (MyProductDaishenheFragment.this != null && MyProductDaishenheFragment.this.isAdded() && MyProductDaishenheFragment.this.getActivity() != null) {

                                Toast.makeText(MyProductDaishenheFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jo = (JSONObject) jsonArray.get(i);

                                // Each getString throws if its key is missing, stopping the loop
                                // at that item; picUrl alone is optional and stays null when
                                // absent.
                                String piId = jo.getString("piId");
                                String piName = jo.getString("piName");
                                String piCpcd = jo.getString("piCpcd");
                                String piModtime = jo.getString("piModtime");
                                String piCpxh = jo.getString("piCpxh");
                                String piNumber = jo.getString("piNumber");
                                String piUnit = jo.getString("piUnit");
                                String piGzxs = jo.getString("piGzxs");
                                String picUrl = null;
                                if (jo.has("picUrl")) {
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

                        }

                        // The first parsed response attaches the adapter; later ones just tell it
                        // the rows changed.
                        if (isFirstIn) {

                            listView.setAdapter(adapter);

                            isFirstIn = false;
                        } else {

                            adapter.notifyDataSetChanged();
                        }

                        // Incremented even for an empty page, so after an empty page 3 the next
                        // load-more asks for page 4.
                        pageNum += 1;

                    } catch (JSONException e) {
                        // Rows parsed before the failing item stay in the list, and the adapter is
                        // told so the view matches arrayList; return skips the success report.
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }

                    pullToRefreshLayout.refreshFinish(0);
                }

            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Uses the application instance rather than the activity, so the toast does
                    // not depend on the fragment still being attached.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();

                    Log.i(TAG, "error,response = " + error.getMessage());

                    pullToRefreshLayout.refreshFinish(1);
                }

            }, "uploadFile", file, mParams);
            //设置请求的ReTryPolicy
            request.setRetryPolicy(new DefaultRetryPolicy( 20000, 1, 1.0f));
            // Timeout 20000 ms with one retry and backoff multiplier 1.0, so in Volley the retry
            // waits 20000 + 20000 × 1.0 = 40000 ms.
            mQueue.add(request);
        }

        /**
         * Does not reset pageNum or clear the list, so it requests the page after the last one
         * parsed and appends.
         */
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            Map<String,String> mParams = new HashMap<String,String>();
            mParams.put("pageNum", pageNum+"");
            mParams.put("pageSize", "5");
            mParams.put("token", MyInfo.token);
            mParams.put("piStatus", "0");

            File file = null;

            //实例化MultipartRequest对象
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.i(TAG, response);
                    // Size before parsing, kept so a failed parse can remove only the rows this
                    // response added.
                    int before = arrayList.size();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("object");

                        if (jsonArray.length() == 0) {

                            if (MyProductDaishenheFragment.this != null && MyProductDaishenheFragment.this.isAdded() && MyProductDaishenheFragment.this.getActivity() != null) {

                                Toast.makeText(MyProductDaishenheFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            for (int i = 0; i < jsonArray.length(); i++) {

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
                                if (jo.has("picUrl")) {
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
                        // Rolls back this page's partial rows, e.g. with 10 rows, if the third new
                        // item lacks a key, rows at indexes 10 and 11 are removed and 10 remain.
                        arrayList.subList(before, arrayList.size()).clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }

                    pullToRefreshLayout.refreshFinish(0);
                }

            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();

                    Log.i(TAG, "error,response = " + error.getMessage());

                    pullToRefreshLayout.refreshFinish(1);
                }

            }, "uploadFile", file, mParams);
            //设置请求的ReTryPolicy
            request.setRetryPolicy(new DefaultRetryPolicy( 20000, 1, 1.0f));
            mQueue.add(request);

        }
    }

    /**
     * Backed directly by the fragment's arrayList, so every change to that list must be followed
     * by notifyDataSetChanged on the main thread; getItem and getItemId both return the position
     * itself.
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // holder in the view's tag avoids repeated findViewById calls.
            if (convertView == null) {

                holder = new ViewHolder();

                // Inflated with a null parent, so the item root's layout parameters from the XML
                // are not applied against the list.
                convertView = mInflater.inflate(R.layout.listview_myproduct_daishenhe_item, null);

                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.statusTV);
                holder.pinpai = (TextView) convertView.findViewById(R.id.pinpaiTV);
                holder.xinghao = (TextView) convertView.findViewById(R.id.xinghaoTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);
                holder.old = (TextView) convertView.findViewById(R.id.oldTV);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on every call, because a recycled view still shows the values of
            // the row it last displayed.
            holder.title.setText(arrayList.get(position).get("piName"));
            holder.time.setText("更新时间：" + arrayList.get(position).get("piModtime"));
            holder.pinpai.setText("品牌：" + arrayList.get(position).get("piCpcd"));
            holder.xinghao.setText("型号：" + arrayList.get(position).get("piCpxh"));
            holder.num.setText("数量：" + arrayList.get(position).get("piNumber") + arrayList.get(position).get("piUnit"));
            holder.old.setText("使用年限：" + arrayList.get(position).get("piGzxs"));

            // Picasso, a known image library, ties the request to the ImageView and cancels an
            // older one on the same view, so a recycled row does not show an earlier row's image;
            // the placeholder covers loading and failure, and the bitmap is resized to 120 by 80
            // pixels.
            Picasso.with(getActivity())
                    .load("http://img.shop.example/uploads/" + arrayList.get(position).get("picUrl"))
                    .placeholder(R.mipmap.bg_imageview_default)
                    .error(R.mipmap.bg_imageview_default)
                    .resize(120, 80)
                    .into(holder.image);

            return convertView;
        }
    }

    /**
     * Holds the child views of one row, stored as the row view's tag by getView.
     */
    static class ViewHolder {

        public TextView num;
        public TextView xinghao;
        public TextView old;
        public TextView pinpai;
        public ImageView image;
        public TextView title;
        public TextView time;
    }



}
