/*
 * Shows a paged, pull-to-refresh list of bid records fetched by a token-authorised POST with
 * tsProcess "3", five records per page. A pull-down resets pageNum to 1 and replaces the list,
 * while a pull-up raises pageNum and appends to it. Both paths go through getBidList, whose
 * callback fills the shared bidListList, ends the refresh animation and tells MyAdapter to redraw.
 * Each row offers two actions: one opens ChengjiaoResultActivity and the other opens
 * ZhiFuHuoKuanActivity for a result. The list reloads from page 1 whenever the fragment resumes
 * and whenever that payment screen returns RESULT_OK.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.ChengjiaoResultActivity;
import com.elnovik.gpxzwz.activity.ZhiFuHuoKuanActivity;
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

public class MyJingjia_daizhifuFragment extends Fragment {

    private static final String TAG = MyJingjia_daizhifuFragment.class.getSimpleName();
    private View rootView = null;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private ListView listView;
    private PullToRefreshLayout ptrl;

    private MyAdapter adapter;
    /**
     * Endpoint for every page request; the page number, page size, process filter and token go in
     * the POST body.
     */
    private String url = "https://api.shop.example/xy/tradeSite/token/getBidList.json";
    /**
     * Page sent with the next request. MyListener sets or raises it before each call, and a failed
     * load-more lowers it again.
     */
    private int pageNum = 1;
    /**
     * Guards the one-time view lookup and adapter setup. Nothing in this class resets it, so that
     * setup runs on each onCreateView call.
     */
    private boolean isFirstIn = true;
    /**
     * Backing list for MyAdapter. Records accumulate here across pages and are cleared only when a
     * refresh response succeeds.
     */
    private List<BidList> bidListList = new ArrayList<BidList>();
    /**
     * True while the current request is a pull-down refresh. The callback reads it to decide
     * between replacing the list and appending to it, and whether to roll pageNum back on failure.
     */
    private boolean isRefrech = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The inflated view is kept across view recreation, so scroll position and list contents
        // survive when the fragment is shown again.
        if (rootView==null)
        {
            Log.i(TAG,"rootView is null");
            rootView=inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);

        }
        // A View can have only one parent, so the cached root is detached from its old container
        // before being returned; otherwise adding it again raises an IllegalStateException.
        ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null)parent.removeView(rootView);
        if (isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + position);

                }
            });
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);
            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen always reloads page 1 through
        // onRefresh. The listener is attached here because autoRefresh needs one to call.
        ptrl.setOnRefreshListener(new MyListener());
        ptrl.autoRefresh();
    }

    //通过token获取竞价列表
    private void getBidList() {

        // The server returns five records per page, so a load-more after page 2 requests records
        // 11 to 15.
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("pageNum",pageNum+"");
        params.addBodyParameter("pageSize","5");
        params.addBodyParameter("tsProcess","3");
        params.addBodyParameter("token",MyInfo.token);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {


                // An empty body counts as a failure. In that case pageNum is not rolled back and
                // the adapter is not notified.
                if (!result.isEmpty())
                {
                    // The body is parsed again for each field read; data is used only when the
                    // top-level code is 200, and the records are read from object.list.
                    if (JSON.parseObject(result).getIntValue("code")==200 )
                    {
                        String strObject= JSON.parseObject(result).getString("object");
                        String strList=JSON.parseObject(strObject).getString("list");
                        List<BidList> list= JSON.parseArray(JSONArray.parseArray(strList).toJSONString(),BidList.class);
                        // A refresh replaces the list, while a load-more appends. The list is
                        // cleared only after a good response, so a failed refresh keeps the old
                        // rows visible.
                        if (isRefrech) {
                            bidListList.clear();
                        }
                        bidListList.addAll(list);

                        // An empty page still counts as a success. pageNum stays advanced, so the
                        // next pull-up asks for the page after it.
                        if (list.size()<=0)
                        {
                            Toast.makeText(MyApplication.instance,"没有更多信息",Toast.LENGTH_SHORT).show();
                        }


                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);

                    }else{
                        // Undoes the increment from onLoadMore so that a retry asks for the same
                        // page. For example, a load-more from page 2 sends 3, and on failure
                        // pageNum returns to 2. A refresh needs no rollback because it always
                        // sends 1.
                        if (!isRefrech) {
                            pageNum--;
                        }
                        ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                        Toast.makeText(MyApplication.instance,"请求失败",Toast.LENGTH_SHORT).show();
                    }

                    // Runs after both the success and the bad-code branch, so the adapter sees any
                    // cleared or appended records.
                    adapter.notifyDataSetChanged();

                }else{
                    ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                    Toast.makeText(MyApplication.instance,"请求失败",Toast.LENGTH_LONG).show();
                }

                System.out.println("@@@ result="+result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                System.out.println("@@@ ex="+ex);
                // Same rollback as for a non-200 code: a failed load-more leaves pageNum on the
                // last page that loaded.
                if (!isRefrech) {
                    pageNum--;
                }
                ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }



    /**
     * Converts the two pull gestures into request state. The flag and page number must be set
     * before getBidList runs, because the request body and the callback both read them.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            isRefrech = true;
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
     * Draws bidListList directly. getCount follows the list's size, so each change must be
     * followed by notifyDataSetChanged, which getBidList does.
     */
    public class MyAdapter extends BaseAdapter{

        private LayoutInflater mInflater=null;

        private MyAdapter(Context context) { mInflater=LayoutInflater.from(context);}

        @Override
        public int getCount() {
            return null==bidListList?0:bidListList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as a boxed Integer, not the record. Callers must index
            // bidListList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * position is final because both click listeners capture it. Listeners are set again on
         * every bind, because a recycled row would otherwise still act on the record it showed
         * before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //如果缓存convertView为空，则需要创建View
            if(convertView==null)
            {
                holder=new ViewHolder();
                //根据自定义的item布局加载布局
                convertView= mInflater.inflate(R.layout.listview_my_jingjia_item1,null);
                holder.title= (TextView) convertView.findViewById(R.id.titleTV);
                holder.time=(TextView) convertView.findViewById(R.id.timeTV);
                holder.id=(TextView) convertView.findViewById(R.id.idTV);
                holder.baozhengjin=(TextView) convertView.findViewById(R.id.baozhengjinTV);
                holder.type=(TextView) convertView.findViewById(R.id.typeTV);
                holder.num=(TextView)convertView.findViewById(R.id.numTV);
                holder.resultBtn=(TextView)convertView.findViewById(R.id.resultBtn);
                holder.txtZhiFuHuoKuan = ((TextView) convertView.findViewById(R.id.txtZhiFuHuoKuan));
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            // The payment action is forced visible on every bind, whatever the layout's default.
            holder.txtZhiFuHuoKuan.setVisibility(View.VISIBLE);
            holder.num.setText(bidListList.get(position).getTsTradeNo());
            holder.title.setText(bidListList.get(position).getTsName());
            String time=bidListList.get(position).getBeginTime()+"-"+bidListList.get(position).getTsEndTime();
            holder.time.setText("竞价时间："+time);
            //设置价格加粗
            holder.baozhengjin.getPaint().setFakeBoldText(true);
            holder.baozhengjin.setText(bidListList.get(position).getDiNeedPay());
            holder.id.setText("竞拍编号："+bidListList.get(position).getBidNo());
            // Only "0" and "1" set a label. Any other value leaves the text unchanged, so a reused
            // row keeps whatever label it showed before.
            if ("0".equals(bidListList.get(position).getTsSiteType()))
            {
                holder.type.setText("场次类型：单场");
            }else if ("1".equals(bidListList.get(position).getTsSiteType()))
            {
                holder.type.setText("场次类型：拼盘");
            }

            holder.resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), ChengjiaoResultActivity.class);
                    intent.putExtra("tsId",bidListList.get(position).getTsId());
                    // The fixed value "0" is passed as "type" to ChengjiaoResultActivity.
                    intent.putExtra("type","0");
                    startActivity(intent);
                }
            });

            //设置跳转到支付货款界面
            holder.txtZhiFuHuoKuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(),ZhiFuHuoKuanActivity.class);
                    intent.putExtra("cpId",bidListList.get(position).getCpId());
                    // Request code 1 is the one onActivityResult checks to trigger a reload after
                    // payment.
                    startActivityForResult(intent,1);


                }
            });
            return convertView;
        }
    }

    /**
     * Holds each row's looked-up views in the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder{
        public TextView title;
        public TextView time;
        public TextView id;
        public TextView baozhengjin;
        public TextView type;
        public TextView num;
        public TextView resultBtn;
        private TextView txtZhiFuHuoKuan;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads from page 1 only when the payment screen started with code 1 reports RESULT_OK.
        // Other results leave the list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ptrl.setOnRefreshListener(new MyListener());
            ptrl.autoRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }
}
