/*
 * Shows the signed-in user's bids that are in process state 4 as a paged, pull-to-refresh list,
 * and lets the user confirm a pickup with an SMS code. Every resume triggers an auto refresh;
 * MyListener sets isRefrech and pageNum, then getBidList posts the request and merges the returned
 * page into bidListList, which MyAdapter reads directly to draw rows. Each list response also
 * stores the account's phone number in mobil, so a list load must succeed before a row's pickup
 * popup can open. In the popup, sendSMSCode requests a code and starts a 60-second countdown on
 * the send button. updateHasGoods submits the code and, on success, refreshes the list again.
 */
package com.elnovik.gpxzwz.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.ChengjiaoResultActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.BidList;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyJingjia_daitihuoFragment extends Fragment{

    private static final String TAG = MyJingjia_daitihuoFragment.class.getSimpleName();

    private MyApplication myApplication;
    private RequestQueue mQueue;

    /**
     * Kept across view recreations so onCreateView inflates the layout only once and hands back
     * the same tree afterwards.
     */
    private View rootView = null;

    private ListView listView;
    private LinearLayout linearLayoutLine;
    private PullToRefreshLayout ptrl;
    private MyAdapter adapter;
    private String url = "https://api.example/xy/tradeSite/token/getBidList.json";
    /**
     * One-based page index sent to the server. Refresh resets it to 1, load-more adds 1, and a
     * failed load-more subtracts 1 again.
     */
    private  int pageNum = 1;
    private boolean isFirstIn = true;
    /**
     * Shared between the getBidList callback, which fills it, and MyAdapter, which reads it by
     * position on every bind.
     */
    private List<BidList> bidListList = new ArrayList<>();
    /**
     * Records whether the request in flight is a refresh or a load-more. The callback uses it to
     * choose between clearing the list and rolling back pageNum.
     */
    private boolean isRefrech = false;

    /**
     * Phone number from the latest successful list response. It is masked in the popup and
     * concatenated into the SMS URL, and stays empty until such a response arrives.
     */
    private String mobil = "";
    /**
     * Held as a field so TimeCount can update the send button of the most recently opened popup.
     */
    private TextView txtSendYanZhengMa;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        if (rootView == null) {
            Log.i(TAG, "rootView is null");
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }

        // A View can have only one parent, and Android throws IllegalStateException if a view that
        // still has one is added again. The cached rootView is therefore detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);//在一个父容器移除一个View，然后再添加到另一个父层中
        }

        if(isFirstIn) {
            myApplication = (MyApplication) getActivity().getApplication();
            mQueue = myApplication.getQueue();

            listView = (ListView) rootView.findViewById(R.id.listView);
            linearLayoutLine = (LinearLayout) rootView.findViewById(R.id.linearLayoutLine);
            listView. setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                }
            });
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);

            // Looked up here because onResume attaches the listener to it and starts the refresh.
            ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached on every resume, and autoRefresh then drives onRefresh, so the
        // list reloads from page 1 whenever the fragment becomes visible again.
        ptrl.setOnRefreshListener(new MyListener());
        ptrl.autoRefresh();//自动刷新
    }

    /**
     * Posts the current page with a page size of 5 and the user token. The callback fills
     * bidListList, updates mobil, and ends the pull-to-refresh state.
     */
    private void getBidList(){
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("tsProcess", "4");//待提货，4表示；
        params.addBodyParameter("token", MyInfo.token);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body is treated as a failure without rolling back pageNum or notifying
                // the adapter.
                if (!result.isEmpty()) {
                    if (200 == JSON.parseObject(result).getIntValue("code")) {
                        // The payload nests under "object", which holds both the phone number and
                        // the page's "list".
                        String object = JSON.parseObject(result).getString("object");
                        mobil = JSON.parseObject(object).getString("mobil");
                        String list = JSON.parseObject(object).getString("list");
                        // The "list" string is parsed into a JSONArray, serialized again, and then
                        // mapped to BidList objects.
                        List<BidList> bidListList0 = JSON.parseArray(JSONArray.parseArray(list).toJSONString(), BidList.class);

                        // A refresh replaces the contents, while a load-more appends. For example,
                        // a refresh returning 5 rows followed by a load-more returning 3 leaves 8
                        // rows.
                        if(isRefrech)
                            bidListList.clear();

                        bidListList.addAll(bidListList0);

                        if(bidListList0.size() <= 0){
                            Toast.makeText(MyApplication.instance, "没有更多信息" , Toast.LENGTH_SHORT).show();
                        }

                        // State 0 is passed on the success path, and state 1 on every failure
                        // path.
                        ptrl.refreshFinish(0);//结束刷新
                    } else {
                        // Undoes the load-more increment so the same page is requested next time.
                        // For example, pageNum 3 becomes 2 after a failure, and the next pull asks
                        // for 3 again.
                        if(!isRefrech)
                            pageNum--;
                        ptrl.refreshFinish(1);//结束刷新
                        Toast.makeText(MyApplication.instance, "请求失败" , Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both code 200 and other codes whenever the body is non-empty.
                    adapter.notifyDataSetChanged();
                } else {
                    ptrl.refreshFinish(1);//结束刷新
                    Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@ result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors roll back pageNum in the same way as a non-200 code.
                if(!isRefrech)
                    pageNum--;
                ptrl.refreshFinish(1);//结束刷新
                System.out.println("@@@ ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",
                        Toast.LENGTH_LONG).show();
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
     * 监听
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Refresh always restarts from the first page.
            isRefrech = true;
            pageNum = 1;
            getBidList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isRefrech = false;
            // Load-more asks for the page after the last one requested.
            pageNum = pageNum + 1;
            getBidList();
        }
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {

            // Row count follows bidListList directly, so notifyDataSetChanged must follow each
            // change to it.
            return bidListList == null ? 0 : bidListList.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position index rather than the BidList at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up views only for new rows. Recycled rows reuse the ViewHolder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_my_jingjia_item1, null);
                //标题
                holder.title = (TextView) convertView.findViewById(R.id.titleTV);
                //时间
                holder.time = (TextView) convertView.findViewById(R.id.timeTV);
                //编号
                holder.id = (TextView) convertView.findViewById(R.id.idTV);
                //保证金
                holder.baozhengjin = (TextView) convertView.findViewById(R.id.baozhengjinTV);
                //类型
                holder.type = (TextView) convertView.findViewById(R.id.typeTV);
                holder.num = (TextView) convertView.findViewById(R.id.numTV);
                //结果
                holder.resultBtn = (TextView) convertView.findViewById(R.id.resultBtn);
                holder.txtZhiFuHuoKuan = (TextView) convertView.findViewById(R.id.txtZhiFuHuoKuan);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled row carries whatever state it was last given.
            holder.txtZhiFuHuoKuan.setVisibility(View.VISIBLE);
            holder.txtZhiFuHuoKuan.setText("确认提货");

            holder.num.setText(bidListList.get(position).getTsTradeNo());
            holder.title.setText(bidListList.get(position).getTsName());
            String time = bidListList.get(position).getBeginTime() + "-" + bidListList.get(position).getTsEndTime();
            holder.time.setText("竞价时间：" + time);
            holder.baozhengjin.getPaint().setFakeBoldText(true);
            holder.baozhengjin.setText(bidListList.get(position).getDiNeedPay());
            holder.id.setText("竞拍编号：" + bidListList.get(position).getBidNo());
            //场次类型
            if("0".equals(bidListList.get(position).getTsSiteType())){
                holder.type.setText("场次类型：单场");
            }else if("1".equals(bidListList.get(position).getTsSiteType())){
                holder.type.setText("场次类型：拼盘");
            }

            // Listeners are rebound on every bind so the captured position matches the row now
            // shown.
            holder.resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChengjiaoResultActivity.class);
                    // Opens the result screen for this row's tsId, with "type" set to "0".
                    intent.putExtra("tsId", bidListList.get(position).getTsId());
                    intent.putExtra("type", "0");
                    startActivity(intent);
                }
            });

            holder.txtZhiFuHuoKuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's cpId is carried through the popup to updateHasGoods.
                    showPopupWindow(bidListList.get(position).getCpId());
                }
            });

            return convertView;
        }
    }

    static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView id;
        public TextView baozhengjin;
        public TextView type;
        public TextView num;
        public TextView resultBtn;
        public TextView txtZhiFuHuoKuan;
    }

    /**
     * 显示popupwindow
     */
    private void showPopupWindow(final String cpid) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_tihuo, null);
        // The popup is sized to match its parent in both directions and is created focusable, so
        // the code field can take input.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        // Anchored just below linearLayoutLine.
        popupWindow.showAsDropDown(linearLayoutLine);// 相对某个控件位置
        ImageView imgClose;
        TextView txtPhone, txtTiHuo;
        final EditText editYanZhengMa;

        imgClose = (ImageView) contentView.findViewById(R.id.imgClose);
        txtPhone = (TextView) contentView.findViewById(R.id.txtPhone);
        txtTiHuo = (TextView) contentView.findViewById(R.id.txtTiHuo);
        editYanZhengMa = (EditText) contentView.findViewById(R.id.editYanZhengMa);
        // Stored in the field rather than a local so TimeCount can change its text and
        // clickability.
        txtSendYanZhengMa = (TextView) contentView.findViewById(R.id.txtSendYanZhengMa);

        // 隐藏手机号中间四位
        String phone = mobil.substring(0, 3) + "****" + mobil.substring(7, mobil.length());
        txtPhone.setText(phone);
        //取消
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //发送验证码
        txtSendYanZhengMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMSCode();
            }
        });

        //提货
        txtTiHuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only shows a toast and leaves the popup open.
                if(editYanZhengMa.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
                }else{
                    // The popup closes right after the request is sent, without waiting for its
                    // result.
                    updateHasGoods(cpid, editYanZhengMa.getText().toString());
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 确认提货
     */
    private void updateHasGoods(String cpId, String phoneCode){
        // A non-cancelable progress dialog blocks the screen until either the success or the error
        // callback dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams(BaseContents.updateHasGoods);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("cpId", cpId);
        params.addBodyParameter("phoneCode", phoneCode);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result != null) {
                    //obj.success 表示是否成功
                    boolean success = JSON.parseObject(result).getBooleanValue("success");
                    String message = JSON.parseObject(result).getString("message");
                    if(success){
                        // On success the list reloads from page 1, so the confirmed item is
                        // redrawn from fresh server data.
                        ptrl.setOnRefreshListener(new MyListener());
                        ptrl.autoRefresh();//自动刷新
                    }else{
                        Toast.makeText(MyApplication.instance, message, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@  result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                System.out.println("@@@@  ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",
                        Toast.LENGTH_LONG).show();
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
     * 发送验证码
     */
    private void sendSMSCode() {
        // The phone number is placed in the URL path, followed by "/6.json". No body parameters
        // are added.
        RequestParams params = new RequestParams(BaseContents.sendSMSCode + mobil + "/6.json");
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    // Only code 200 starts the countdown. Codes 500, 1305 and 1306 each show their
                    // own toast, and any other code shows nothing.
                    if (200 == code) {
                        // Runs for 60000 ms with a tick every 1000 ms, which keeps the send button
                        // disabled for about a minute.
                        TimeCount time = new TimeCount(60000, 1000);
                        time.start();
                        Toast.makeText(MyApplication.instance, "发送成功", Toast.LENGTH_LONG).show();
                    } else if (500 == code) {
                        Toast.makeText(MyApplication.instance, "异常操作", Toast.LENGTH_SHORT).show();
                    } else if (1305 == code) {
                        Toast.makeText(MyApplication.instance, "短信发送失败", Toast.LENGTH_SHORT).show();
                    } else if (1306 == code) {
                        Toast.makeText(MyApplication.instance, "手机号码不合法", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.instance, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@ result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@@ ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //计算倒计时
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            txtSendYanZhengMa.setText("获取验证码");
            // Makes the button clickable again, so the user can request another code.
            txtSendYanZhengMa.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            txtSendYanZhengMa.setClickable(false);
            // Integer division truncates the remaining time, so 45999 ms shows as 45 seconds.
            txtSendYanZhengMa.setText(millisUntilFinished /1000+"秒后获取验证码");
        }
    }
}
