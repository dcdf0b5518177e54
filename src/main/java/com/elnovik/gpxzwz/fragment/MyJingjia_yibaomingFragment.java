/*
 * Shows a paged list of bid sessions, fetched with tsProcess "0" at five per page, inside a
 * pull-to-refresh layout. MyListener turns a pull-down into a reset to page 1 and a pull-up into
 * the next page. Both go through getBidList, which posts pageNum and the token, parses the reply
 * into BidList objects, and either replaces or extends bidListList. MyAdapter reads bidListList
 * directly, so each change to that list is followed by notifyDataSetChanged. Every row has a
 * deposit button that opens QueRenJingJiaActivity when diIsCheck is "0" or "2", and a second
 * button that opens an information popup.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.QueRenJingJiaActivity;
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

public class MyJingjia_yibaomingFragment extends Fragment {
    private static final String TAG = MyJingjia_yibaomingFragment.class.getSimpleName();
    private View rootView = null;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private ListView listView;
    private MyAdapter adapter;
    private PullToRefreshLayout ptrl;
    private LinearLayout linearLayoutLine;

    private String url = "https://app.trade.example/xy/tradeSite/token/getBidList.json";
    /**
     * The 1-based page last requested. onLoadMore raises it before sending, and the failure paths
     * lower it again so the next pull-up asks for the same page.
     */
    private int pageNum = 1;
    private boolean isFirstIn = true;
    private List<BidList> bidListList = new ArrayList<>();
    /**
     * Set by MyListener before each request. The callbacks read it to decide whether to clear the
     * list on success and whether to undo the page increment on failure.
     */
    private boolean isRefrech = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field so the list and its loaded rows survive the
        // fragment's view being recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }
        // A View may have only one parent, and returning one still attached to an old container
        // would make the framework throw when it adds the view again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();
            listView = (ListView) rootView.findViewById(R.id.listView);
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);
            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
            linearLayoutLine = (LinearLayout) rootView.findViewById(R.id.linearLayoutLine);
            ptrl.setOnRefreshListener(new MyListener());
            // The fragment never calls getBidList itself; this refresh request, handled through
            // MyListener, leads to the first page load.
            ptrl.autoRefresh();
        }
        return rootView;
    }

    /**
     * Opens a full-screen popup anchored below linearLayoutLine with fixed text, and closes it
     * only when the confirm text is tapped.
     */
    private void showpopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_layout, null);
        // 设置弹出窗口的 width height
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // The mask colour drawable dims the screen behind the text. Outside touches are turned
        // off, so the confirm text is the only way to close the popup.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        popupWindow.setOutsideTouchable(false);
        // 显示窗口
        popupWindow.showAsDropDown(linearLayoutLine);
        TextView txtTiaoKuan = (TextView) view.findViewById(R.id.txtTiaoKuan);
        TextView txtQueDing = (TextView) view.findViewById(R.id.txtQueDing);
        txtTiaoKuan.setText("请致电客服热线 0000-0000000申请看货，平台通过审核后将第一时间以电话或短信通知您看货时间及看货地址，请耐心等待！");
        txtQueDing.setText("看货申请");
        // The popup reference is final so this listener can dismiss the same window it was created
        // with.
        txtQueDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Maps the two gestures of the refresh layout onto getBidList, setting isRefrech and pageNum
     * first because the request reads both.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Going back to page 1 together with isRefrech = true makes the response replace the
            // whole list instead of appending to it.
            isRefrech = true;
            pageNum = 1;
            getBidList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // For example, pageNum 2 becomes 3 here. If the request fails, onError or a non-200
            // code sets it back to 2.
            isRefrech = false;
            pageNum++;
            getBidList();
        }
    }

    /**
     * Rows map one-to-one onto bidListList by position, so getCount and getItem change as soon as
     * that list is cleared or extended.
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

        @Override
        public Object getItem(int position) {
            return bidListList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag, then rebinds every
         * field and listener, because a recycled row still shows the previous item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_my_jingjia_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                holder.id = (TextView) convertView.findViewById(R.id.idTV);
                holder.baozhengjin = (TextView) convertView.findViewById(R.id.baozhengjinTV);
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);
                holder.txtBaoZhengJin = (TextView) convertView.findViewById(R.id.txtBaoZhengJin);
                holder.txtKaiHuo = (TextView) convertView.findViewById(R.id.txtKaiHuo);
                holder.linearLayoutBtn = (LinearLayout) convertView.findViewById(R.id.linearLayoutBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.linearLayoutBtn.setVisibility(View.VISIBLE);
            holder.num.setText(bidListList.get(position).getTsTradeNo());
            holder.title.setText(bidListList.get(position).getTsName());
            // The time line joins beginTime and tsEndTime with a dash, for example "竞价时间："
            // followed by start, "-", end.
            String time = bidListList.get(position).getBeginTime() + "-" +
                    bidListList.get(position).getTsEndTime();
            holder.time.setText("竞价时间：" + time);
            holder.baozhengjin.getPaint().setFakeBoldText(true);
            holder.baozhengjin.setText(bidListList.get(position).getDiNeedPay());
            holder.id.setVisibility(View.GONE);
            // Site type "0" and "1" pick the two labels. Any other value leaves the text the
            // recycled row already had.
            if ("0".equals(bidListList.get(position).getTsSiteType())) {
                holder.type.setText("场次类型：单场");
            } else if ("1".equals(bidListList.get(position).getTsSiteType())) {
                holder.type.setText("场次类型：拼盘");
            }
            // diIsCheck "0" or "2" shows the deposit button and "1" hides it. Other values keep
            // the recycled row's visibility.
            if (bidListList.get(position).getDiIsCheck().equals("0") || bidListList.get(position).getDiIsCheck().equals("2")) {
                holder.txtBaoZhengJin.setVisibility(View.VISIBLE);
            } else if (bidListList.get(position).getDiIsCheck().equals("1")) {
                holder.txtBaoZhengJin.setVisibility(View.GONE);
            }
            // The check is repeated at click time, using the final position captured for this
            // bind, so only rows in state "0" or "2" open the confirmation screen.
            holder.txtBaoZhengJin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bidListList.get(position).getDiIsCheck().equals("0") || bidListList.get(position).getDiIsCheck().equals("2")) {
                        // tnTradeDate is filled from beginTime, and "from" is set to
                        // "xianxiazhifu" for the receiving activity to read.
                        startActivity(new Intent(getActivity(), QueRenJingJiaActivity.class).putExtra("tsTradeNo", bidListList.get(position).getTsTradeNo()).putExtra("tsName", bidListList.get(position).getTsName()).putExtra("tsId", bidListList.get(position).getTsId()).putExtra("tnTradeDate", bidListList.get(position).getBeginTime()).putExtra("from", "xianxiazhifu"));
                    }
                }
            });
            holder.txtKaiHuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showpopupWindow();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView does not search the layout again on each bind.
     */
    static class ViewHolder {
        public TextView title, time, id, baozhengjin, type, num, txtBaoZhengJin, txtKaiHuo;
        public LinearLayout linearLayoutBtn;
    }

    /**
     * Posts pageNum, a page size of 5, tsProcess "0" and the stored token, and updates the list
     * and the refresh layout from the reply.
     */
    private void getBidList() {

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("tsProcess", "0");
        params.addBodyParameter("token", MyInfo.token);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The body is expected to look like {"code":200,"object":{"list":[...]}}. Each
                // level is parsed again from the string it came from.
                if (!result.isEmpty()) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    if (code == 200) {// 判断调接口是否成功
                        String object = JSON.parseObject(result).getString("object");
                        String list = JSON.parseObject(object).getString("list");
                        List<BidList> listList = JSON.parseArray(JSONArray.parseArray(list).toJSONString(), BidList.class);
                        // On a pull-down, the old rows are dropped just before the new page is
                        // added, so a failed refresh keeps showing the previous rows.
                        if (isRefrech) {
                            bidListList.clear();
                        }
                        bidListList.addAll(listList);
                        // An empty page still counts as success. The toast tells the user there is
                        // nothing more, while pageNum stays at the empty page number.
                        if (listList.size() <= 0) {
                            Toast.makeText(MyApplication.instance, "没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                        ptrl.refreshFinish(0);
                    } else {
                        // With any code other than 200, only a load-more is rolled back. For
                        // example, a failed load of page 4 leaves pageNum at 3.
                        if (!isRefrech) {
                            pageNum--;
                        }
                        ptrl.refreshFinish(1);
                        Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty body ends the refresh as failed but leaves pageNum unchanged.
                    ptrl.refreshFinish(1);
                    Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_LONG).show();
                }
                // Reached on every onSuccess path, so the list view is told about any change after
                // each response.
                adapter.notifyDataSetChanged();
                System.out.println("@@@  result=" + result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or parse error undoes the load-more increment in the same way as a
                // non-200 code, and ends the refresh with the failure state 1.
                if (!isRefrech) {
                    pageNum--;
                }
                ptrl.refreshFinish(1);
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
