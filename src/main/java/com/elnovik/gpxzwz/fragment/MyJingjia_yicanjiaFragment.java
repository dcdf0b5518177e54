/*
 * Shows a paged list of bid sessions fetched with tsProcess "1", five per page, with pull-down to
 * reload and pull-up to append. MyListener sets pageNum and isRefrech, then calls getBidList. The
 * reply either replaces or extends bidListList, which MyAdapter renders directly. Rows are
 * read-only: the button row is hidden, the bid number is shown, and tapping an item only writes a
 * log line.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.beans.BidList;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyJingjia_yicanjiaFragment extends Fragment {
    private static final String TAG = MyJingjia_yicanjiaFragment.class.getSimpleName();
    private View rootView = null;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private ListView listView;
    private MyAdapter adapter;
    private PullToRefreshLayout ptrl;

    private String url = "https://app.trade.example/xy/tradeSite/token/getBidList.json";
    /**
     * The 1-based page last requested. onLoadMore increases it before sending, and the failure
     * paths decrease it so a later pull-up asks for the same page again.
     */
    private int pageNum = 1;
    private boolean isFirstIn = true;
    private List<BidList> bidListList = new ArrayList<>();
    /**
     * Records whether the request in flight came from a pull-down. It decides whether a success
     * clears the list and whether a failure undoes the page increment.
     */
    private boolean isRefrech = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The inflated view is reused across calls so loaded rows are kept when the fragment's
        // view is rebuilt.
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }
        // The cached view must be detached from its previous container, because adding a view that
        // still has a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();
            listView = (ListView) rootView.findViewById(R.id.listView);
            // Item taps only log the position and open nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + position);


                }
            });
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);
            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
            ptrl.setOnRefreshListener(new MyListener());
            // This refresh request is the only path in the fragment that leads to the first
            // getBidList call.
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
     * Both gestures set the shared paging state before calling getBidList, which reads pageNum
     * when it builds the request.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            isRefrech = true;
            // Page 1 with isRefrech = true makes the reply replace the list. For example, after
            // three pages were loaded, a pull-down shows only the first five rows again.
            pageNum = 1;
            getBidList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isRefrech = false;
            pageNum++;
            getBidList();
        }
    }

    /**
     * Binds bidListList by position, so its count follows that list after each
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

        LayoutInflater mInflater = null;

        private MyAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override

        public int getCount() {
            return bidListList.size();
        }

        /**
         * Returns the position boxed as an Integer, not the BidList, so callers of getItem get the
         * index.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the ViewHolder in the view's tag, and every shown field is
         * rebound because a recycled row still holds the previous item's text.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_my_jingjia_item1, null);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.id = (TextView) convertView.findViewById(R.id.idTV);
                holder.baozhengjin = (TextView) convertView.findViewById(R.id.baozhengjinTV);
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);
                holder.linearLayoutBtn = (LinearLayout) convertView.findViewById(R.id.linearLayoutBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The button row in the item layout is hidden on every bind, so these rows offer no
            // actions.
            holder.linearLayoutBtn.setVisibility(View.GONE);

            holder.num.setText(bidListList.get(position).getTsTradeNo());
            holder.title.setText(bidListList.get(position).getTsName());
            String time = bidListList.get(position).getBeginTime() + "-"
                    + bidListList.get(position).getTsEndTime();
            holder.time.setText("竞价时间：" + time);
            holder.baozhengjin.getPaint().setFakeBoldText(true);
            holder.baozhengjin.setText(bidListList.get(position).getDiNeedPay());
            // The id field, which the other list hides, shows the bid number here.
            holder.id.setText("竞拍编号：" + bidListList.get(position).getBidNo());

            // The constant comes first in the comparison, so a null site type cannot throw. Null
            // gets an empty label, and any other value keeps the recycled row's text.
            if ("0".equals(bidListList.get(position).getTsSiteType())) {
                holder.type.setText("场次类型：单场");
            } else if ("1".equals(bidListList.get(position).getTsSiteType())) {
                holder.type.setText("场次类型：拼盘");
            } else if (bidListList.get(position).getTsSiteType() == null) {
                holder.type.setText("场次类型：");
            }
            return convertView;
        }
    }

    /**
     * Holds the looked-up child views of one row so they are found only once per inflated layout.
     */
    static class ViewHolder {

        public TextView title,

                time, id, baozhengjin, type, num;
        private LinearLayout linearLayoutBtn;
    }

    /**
     * Same request as the other list except tsProcess is "1". The reply drives bidListList, the
     * adapter and the refresh layout state.
     */
    private void getBidList() {

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("tsProcess", "1");
        params.addBodyParameter("token", MyInfo.token);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The expected body is {"code":200,"object":{"list":[...]}}. The nested strings
                // are parsed one level at a time.
                if (!result.isEmpty()) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    if (code == 200) {// 判断调接口是否成功
                        String object = JSON.parseObject(result).getString("object");
                        String list = JSON.parseObject(object).getString("list");
                        List<BidList> listList = JSON.parseArray(JSONArray.parseArray(list).toJSONString(), BidList.class);
                        // The list is cleared only once a pull-down has returned a good page, so
                        // failures keep the rows already shown.
                        if (isRefrech) {
                            bidListList.clear();
                        }
                        bidListList.addAll(listList);
                        // A page with no rows still finishes as success (state 0), with a toast
                        // that there is no more data.
                        if (listList.size() <= 0) {
                            Toast.makeText(MyApplication.instance, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                        ptrl.refreshFinish(0);
                    } else {
                        // A non-200 code undoes a load-more increment. For example, a failed
                        // request for page 2 sets pageNum back to 1.
                        if (!isRefrech) {
                            pageNum--;
                        }
                        ptrl.refreshFinish(1);
                        Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // With an empty body, the refresh finishes as failed and pageNum is not
                    // changed.
                    ptrl.refreshFinish(1);
                    Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@  result=" + result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A connection or parse failure rolls back a load-more, ends the refresh with
                // state 1, and prints the exception before the toast.
                if (!isRefrech) {
                    pageNum--;
                }
                ptrl.refreshFinish(1);
                System.out.println("@@@  ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }


        });
    }
}
