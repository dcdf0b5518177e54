/*
 * Shows a user's transaction records fetched from a server, with the income and expense totals for
 * the current filters. The filters are a time range, a business type and a keyword. The first two
 * are picked in full-screen popups under the header row, and the keyword comes back from a
 * separate activity. Each filter change sets page to 1, sets isRefresh and calls
 * tradingRecordList. That method posts every filter value and then replaces or appends to
 * jiaoYiLiuShuiList, which LiuShuiAdapter shares by reference. Opening one popup dismisses the
 * other, and the isFaSheng and isYeWu flags record whether each is closed.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.JiaoYiLiuShui;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout1;
import com.elnovik.gpxzwz.view.CustomDatePicker;
import com.elnovik.gpxzwz.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Extends BaseActivity, which supplies txtTitle and the onClick dispatch overridden below. The
 * activity itself is registered as the click listener of the three filter headers.
 */
public class JiaoYiLiuShuiActivity extends BaseActivity {
    private RelativeLayout relativeLayoutFaShengTime ;  //发生时间
    private RelativeLayout relativeLayoutYeWuType ;  //业务类型
    private RelativeLayout relativeLayoutKeyword ;  //关键字
    private TextView txtFangShengTime ;     // 发生时间文本
    private RelativeLayout relativeLayoutAll ;
    private TextView txtYeWuType ;  //  业务类型文本
    private TextView txtKeyword ;   // 关键字文本
    private TextView txtShouRuAllMoney ;    // 收入总金额
    private TextView txtZhiChuAllMoney ;    //支出总金额
    private PullToRefreshLayout1 refresh_view ;
    private MyListView listViewLiuShui ;    //流水列表
    /**
     * True while the time popup is closed. A click on the time header opens the popup when this is
     * true and closes it when false, flipping the flag each time. Clicks on the other headers
     * force it back to true.
     */
    private boolean isFaSheng = true ;
    /**
     * Same toggle rule as isFaSheng, but for the business-type popup.
     */
    private boolean isYeWu = true  ;
    /**
     * Only ever assigned true, here and in the handlers, so a click on the keyword header always
     * opens the keyword screen.
     */
    private boolean isKeyword = true ;
    /**
     * Business-type labels for the type popup. The label at index i is sent as trType i+1, so this
     * order fixes the numbers the server receives.
     */
    private List<String> list = new ArrayList<>() ;
    /**
     * Backing list shared by reference with LiuShuiAdapter and read by the item click handler. It
     * is changed in place with clear and addAll, so reassigning it would leave the adapter showing
     * the old list.
     */
    private List<JiaoYiLiuShui> jiaoYiLiuShuiList = new ArrayList<>() ;
    private LiuShuiAdapter adapter ;
    /**
     * Popup content views and windows are built once in initView and reused on every open.
     */
    private View viewFaSheng = null ;
    private View viewYeWu = null ;
    private PopupWindow popupWindowFaSheng = null ;
    private PopupWindow popupWindowYeWu = null ;
    private LinearLayout linearLayoutLine ;
    /**
     * page starts at 1, is reset to 1 on pull-down and on a filter change and is increased by one
     * on load more.
     */
    private int page = 1 ;
    private int limit = 8 ;
    /**
     * Chooses how the next response is merged: true replaces the list and false appends to it.
     * Pull-down and every filter change set it true, and load more sets it false.
     */
    private boolean isRefresh = false ;
    /**
     * Set to the chosen list index plus one. It is sent only once the type header no longer shows
     * its placeholder text.
     */
    private int trType = 0 ;    //  业务类型
    /**
     * Empty until a date is picked. After that it holds the picker's time with ":00" appended, so
     * "2018-03-05 14:30" becomes "2018-03-05 14:30:00".
     */
    private String start = "" ;     // 开始时间
    private String end = "" ;       //结束时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load runs after initView with page 1, every filter at its placeholder and
        // isRefresh false, so the first batch is appended to the empty list.
        setContentView(R.layout.activity_jiao_yi_liu_shui);
        initView() ;
        tradingRecordList() ;
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("交易流水") ;
        relativeLayoutFaShengTime = (RelativeLayout) findViewById(R.id.relativeLayoutFaShengTime) ;
        relativeLayoutYeWuType = (RelativeLayout) findViewById(R.id.relativeLayoutYeWuType) ;
        relativeLayoutKeyword = (RelativeLayout) findViewById(R.id.relativeLayoutKeyword) ;
        txtFangShengTime = (TextView) findViewById(R.id.txtFangShengTime) ;
        relativeLayoutAll = (RelativeLayout) findViewById(R.id.relativeLayoutAll) ;
        txtYeWuType = (TextView) findViewById(R.id.txtYeWuType) ;
        txtKeyword = (TextView) findViewById(R.id.txtKeyword) ;
        txtShouRuAllMoney = (TextView) findViewById(R.id.txtShouRuAllMoney) ;
        txtZhiChuAllMoney = (TextView) findViewById(R.id.txtZhiChuAllMoney) ;
        refresh_view = (PullToRefreshLayout1) findViewById(R.id.refresh_view) ;
        listViewLiuShui = (MyListView) findViewById(R.id.listViewLiuShui) ;
        linearLayoutLine = (LinearLayout) findViewById(R.id.linearLayoutLine) ;
        // The order of these labels defines the trType numbers 1 to 8 sent to the server.
        list.add("支付保证金") ;
        list.add("退还保证金") ;
        list.add("买家支付尾款") ;
        list.add("出金") ;
        list.add("入金") ;
        list.add("支付平台佣金") ;
        list.add("卖家收到尾款") ;
        list.add("违约扣款") ;
        viewFaSheng = LayoutInflater.from(this).inflate(R.layout.popup_fasheng_time,null) ;
        // Sized to match the parent and not focusable. A mask-colored background drawable is set
        // on the window.
        popupWindowFaSheng = new PopupWindow(viewFaSheng,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false) ;
        popupWindowFaSheng.setBackgroundDrawable(this.getResources().getDrawable(R.color.mask_color));
        viewYeWu = LayoutInflater.from(this).inflate(R.layout.popup_yewu_type,null) ;
        popupWindowYeWu = new PopupWindow(viewYeWu,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false) ;
        popupWindowYeWu.setBackgroundDrawable(this.getResources().getDrawable(R.color.mask_color));
        // BaseActivity.onClick receives these header clicks, and this class's onClick override
        // handles them.
        relativeLayoutFaShengTime.setOnClickListener(this);
        relativeLayoutYeWuType.setOnClickListener(this);
        relativeLayoutKeyword.setOnClickListener(this);
        listViewLiuShui.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JiaoYiLiuShuiActivity.this, JiaoYiLiuShuiDetailActivity.class);
                // The row's bean is passed by position, so it must match the adapter order.
                intent.putExtra("bean",jiaoYiLiuShuiList.get(position));
                startActivity(intent);
            }
        });
        //下拉刷新
        refresh_view.setOnRefreshListener(new PullToRefreshLayout1.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout1 pullToRefreshLayout) {
                isRefresh = true ;
                page = 1 ;
                tradingRecordList() ;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout1 pullToRefreshLayout) {
                isRefresh = false ;
                page++ ;
                tradingRecordList() ;
            }
        });
        // The adapter gets the same list instance that the network callback fills.
        adapter = new LiuShuiAdapter(jiaoYiLiuShuiList) ;
        listViewLiuShui.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The up arrow marks the open header and the down arrow a closed one. Bounds must be set
        // here because setCompoundDrawables draws nothing without them.
        Drawable drawableUp = this.getResources().getDrawable(R.mipmap.up2) ;
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
        Drawable drawableDown = this.getResources().getDrawable(R.mipmap.down1) ;
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
        switch (v.getId()){
            // Opening the time popup first dismisses the type popup and resets the other flags, so
            // the next click on either of those headers opens it.
            case R.id.relativeLayoutFaShengTime:
                isKeyword = true ;
                isYeWu = true ;
                if(popupWindowYeWu.isShowing()){
                    popupWindowYeWu.dismiss() ;
                }
                // Open path: show the popup, then color this header green with an up arrow and
                // reset the other two headers.
                if(isFaSheng){
                    showPopupWindowFaShang() ;
                    isFaSheng = false ;
                    txtFangShengTime.setTextColor(this.getResources().getColor(R.color.green));
                    txtFangShengTime.setCompoundDrawables(null,null,drawableUp,null);
                    txtYeWuType.setTextColor(this.getResources().getColor(R.color.text1));
                    txtYeWuType.setCompoundDrawables(null,null,drawableDown,null);
                    txtKeyword.setTextColor(this.getResources().getColor(R.color.text1));
                    txtKeyword.setCompoundDrawables(null,null,drawableDown,null);
                }else{
                    isFaSheng = true ;
                    txtFangShengTime.setTextColor(this.getResources().getColor(R.color.text1));
                    txtFangShengTime.setCompoundDrawables(null,null,drawableDown,null);
                    txtYeWuType.setTextColor(this.getResources().getColor(R.color.text1));
                    txtYeWuType.setCompoundDrawables(null,null,drawableDown,null);
                    txtKeyword.setTextColor(this.getResources().getColor(R.color.text1));
                    txtKeyword.setCompoundDrawables(null,null,drawableDown,null);
                    popupWindowFaSheng.dismiss() ;
                }
                break;
            // Mirror of the time case for the business-type popup.
            case R.id.relativeLayoutYeWuType:
                if(popupWindowFaSheng.isShowing()){
                    popupWindowFaSheng.dismiss() ;
                }
                isFaSheng = true ;
                isKeyword = true ;
                if(isYeWu){
                    showPopupWindowYeWu() ;
                    isYeWu = false ;
                    txtYeWuType.setTextColor(this.getResources().getColor(R.color.green));
                    txtYeWuType.setCompoundDrawables(null,null,drawableUp,null);
                    txtFangShengTime.setTextColor(this.getResources().getColor(R.color.text1));
                    txtFangShengTime.setCompoundDrawables(null,null,drawableDown,null);
                    txtKeyword.setTextColor(this.getResources().getColor(R.color.text1));
                    txtKeyword.setCompoundDrawables(null,null,drawableDown,null);
                }else{
                    isYeWu = true ;
                    txtFangShengTime.setTextColor(this.getResources().getColor(R.color.text1));
                    txtFangShengTime.setCompoundDrawables(null,null,drawableDown,null);
                    txtYeWuType.setTextColor(this.getResources().getColor(R.color.text1));
                    txtYeWuType.setCompoundDrawables(null,null,drawableDown,null);
                    txtKeyword.setTextColor(this.getResources().getColor(R.color.text1));
                    txtKeyword.setCompoundDrawables(null,null,drawableDown,null);
                    popupWindowYeWu.dismiss() ;
                }
                break;
            // Highlights the keyword header and opens the keyword screen without dismissing either
            // popup. onActivityResult dismisses both popups once a keyword comes back.
            case R.id.relativeLayoutKeyword:
                isFaSheng = true ;
                isYeWu = true ;
                if(isKeyword){
                    txtYeWuType.setTextColor(this.getResources().getColor(R.color.text1));
                    txtYeWuType.setCompoundDrawables(null,null,drawableDown,null);
                    txtFangShengTime.setTextColor(this.getResources().getColor(R.color.text1));
                    txtFangShengTime.setCompoundDrawables(null,null,drawableDown,null);
                    txtKeyword.setTextColor(this.getResources().getColor(R.color.green));
                    txtKeyword.setCompoundDrawables(null,null,drawableUp,null);
                    Intent intent = new Intent(this,KeyworkActivity.class) ;
                    // Request code 1 is the one checked in onActivityResult.
                    startActivityForResult(intent,1);
                }
                break;
        }
    }

    /**
     *  获取交易流水
     */
    private void tradingRecordList(){
        // Sends the token, the current page, a fixed limit and the four filters as form body
        // parameters.
        RequestParams params = new RequestParams(BaseContents.tradingRecordList) ;
        params.addBodyParameter("token", MyInfo.token) ;
        params.addBodyParameter("page",""+page) ;
        params.addBodyParameter("limit","9999") ;
        // A header still showing its placeholder text sends an empty trObj or trType. Otherwise
        // the keyword header's visible text is sent as the keyword itself.
        if(txtKeyword.getText().toString().equals("关键字")){
            params.addBodyParameter("trObj","") ;
        }else{
            params.addBodyParameter("trObj",txtKeyword.getText().toString()) ;
        }
        if(txtYeWuType.getText().toString().equals("业务类型")){
            params.addBodyParameter("trType","") ;
        }else{
            params.addBodyParameter("trType",""+trType) ;

        }
        // Start and end are sent as empty strings until dates are picked.
        params.addBodyParameter("begin",start) ;
        params.addBodyParameter("end",end) ;
        // The request is asynchronous. isRefresh and the other fields are read when the response
        // arrives, not when the request is made.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("@@@@ result= " + result);
                if (result != null) {
                    // A code of 0 means success. The "object" member then carries jsonList plus
                    // the payMoney and getMoney totals.
                    int code = JSON.parseObject(result).getIntValue("code");
                    if(code == 0){
                        String object = JSON.parseObject(result).getString("object") ;
                        String jsonList = JSON.parseObject(object).getString("jsonList") ;
                        String payMoney = JSON.parseObject(object).getString("payMoney") ;
                        String getMoney = JSON.parseObject(object).getString("getMoney") ;
                        // jsonList is parsed as an array and converted into JiaoYiLiuShui beans.
                        List<JiaoYiLiuShui> liuShuis = JSON.parseArray(JSONArray.parseArray(jsonList).toJSONString(),JiaoYiLiuShui.class) ;
                        // In replace mode the old rows are cleared first. In append mode a page of
                        // 3 rows added to 8 existing rows gives 11.
                        if(isRefresh){
                            JiaoYiLiuShuiActivity.this.jiaoYiLiuShuiList.clear() ;
                            JiaoYiLiuShuiActivity.this.jiaoYiLiuShuiList.addAll(liuShuis) ;
                        }else{
                            JiaoYiLiuShuiActivity.this.jiaoYiLiuShuiList.addAll(liuShuis) ;
                        }
                        // An empty batch shows a toast, but the adapter refresh, the totals and
                        // the success finish still run.
                        if(liuShuis.size() <= 0){
                            Toast.makeText(JiaoYiLiuShuiActivity.this, "没有更多信息", Toast.LENGTH_LONG).show();
                        }
                        adapter.notifyDataSetChanged();
                        // payMoney feeds the expense total and getMoney the income total. Both
                        // replace any earlier values and are prefixed with the yuan sign.
                        txtZhiChuAllMoney.setText("￥"+payMoney);
                        txtShouRuAllMoney.setText("￥"+getMoney);
                        // refreshFinish receives 0 after a successful response and 1 on each
                        // failure path, including a non-zero code, a null result and a network
                        // error.
                        refresh_view.refreshFinish(0);
                    }else{
                        refresh_view.refreshFinish(1);
                        Toast.makeText(JiaoYiLiuShuiActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    refresh_view.refreshFinish(1);
                    Toast.makeText(JiaoYiLiuShuiActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@@ ex=" + ex);
                refresh_view.refreshFinish(1);
                // The toast uses the application instance instead of the activity.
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

    /**
     *   发生时间弹出框显示
     */
    private void showPopupWindowFaShang(){
        // On API 24 and up, the popup height is set to the screen height minus the anchor's bottom
        // edge. For example, a 1920 px screen with the anchor bottom at 400 gives 1520. The popup
        // is then shown 100 px below the anchor. On older versions it drops down at its
        // matching-parent size.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect r = new Rect();
            linearLayoutLine.getGlobalVisibleRect(r);
            int height = linearLayoutLine.getResources().getDisplayMetrics().heightPixels - r.bottom;
            popupWindowFaSheng.setHeight(height);
            popupWindowFaSheng.showAsDropDown(linearLayoutLine, 0, 100);
        } else {
            popupWindowFaSheng.showAsDropDown(linearLayoutLine);
        }
        popupWindowFaSheng.setOutsideTouchable(false);
        // These listeners are attached again every time the popup opens, and each new listener
        // replaces the previous one.
        final TextView txtStartTime = (TextView) viewFaSheng.findViewById(R.id.txtStartTime) ;
        final TextView txtEndTime = (TextView) viewFaSheng.findViewById(R.id.txtEndTime) ;
        txtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to 2017-01-01 00:00 through 2099-12-31 00:00 and opens at
                // the start of that range. Its handler receives the time without seconds.
                CustomDatePicker customDatePickerGongGao = new CustomDatePicker(JiaoYiLiuShuiActivity.this, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // Picking a start time only stores it and updates the label. No reload
                        // happens until an end time is picked.
                        start = time+":00" ;
                        System.out.println("@@@ start="+start);
                        txtStartTime.setText(time);
                    }
                }, "2017-01-01 00:00", "2099-12-31 00:00");
                customDatePickerGongGao.showSpecificTime(true);
                customDatePickerGongGao.setIsLoop(false);
                customDatePickerGongGao.show("2017-01-01 00:00");
            }
        });
        txtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDatePicker customDatePickerGongGao = new CustomDatePicker(JiaoYiLiuShuiActivity.this, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // Picking the end time reloads page 1 in replace mode with both bounds. It
                        // also resets the time header and closes the popup, but does not reset
                        // isFaSheng, so the next click on the time header takes the close path.
                        end = time+":00";
                        isRefresh = true ;
                        page = 1 ;
                        txtEndTime.setText(time);
                        tradingRecordList() ;
                        Drawable drawableDown = JiaoYiLiuShuiActivity.this.getResources().getDrawable(R.mipmap.down1) ;
                        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                        txtFangShengTime.setTextColor(JiaoYiLiuShuiActivity.this.getResources().getColor(R.color.text1));
                        txtFangShengTime.setCompoundDrawables(null,null,drawableDown,null);
                        popupWindowFaSheng.dismiss() ;
                        System.out.println("@@@ end="+end);
                    }
                }, "2017-01-01 00:00", "2099-12-31 00:00");
                customDatePickerGongGao.showSpecificTime(true);
                customDatePickerGongGao.setIsLoop(false);
                customDatePickerGongGao.show("2017-01-01 00:00");
            }
        });
    }

    /**
     *   业务类型弹出框显示
     */
    private void showPopupWindowYeWu(){
        // Same sizing rule as the time popup: on API 24 and up the height is the screen height
        // below the anchor, with a 100 px offset.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect r = new Rect();
            linearLayoutLine.getGlobalVisibleRect(r);
            int height = linearLayoutLine.getResources().getDisplayMetrics().heightPixels - r.bottom;
            popupWindowYeWu.setHeight(height);
            popupWindowYeWu.showAsDropDown(linearLayoutLine, 0, 100);
        } else {
            popupWindowYeWu.showAsDropDown(linearLayoutLine);
        }
        popupWindowYeWu.setOutsideTouchable(false);
        // A new adapter is set on every open, so a highlight from an earlier pick does not carry
        // over.
        GridView gridViewYeWu = (GridView) viewYeWu.findViewById(R.id.gridViewYeWu) ;
        gridViewYeWu.setAdapter(new GridViewAdapter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with RESULT_OK for request code 1 is used; the keyword comes back in the
        // "keyword" extra. This sets replace mode, closes both popups and reloads from the first
        // page.
        if(requestCode==1&&resultCode == RESULT_OK){
            Drawable drawableDown = JiaoYiLiuShuiActivity.this.getResources().getDrawable(R.mipmap.down1) ;
            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
            txtKeyword.setText(data.getStringExtra("keyword"));
            txtKeyword.setTextColor(JiaoYiLiuShuiActivity.this.getResources().getColor(R.color.text1));
            txtKeyword.setCompoundDrawables(null,null,drawableDown,null);
            popupWindowFaSheng.dismiss() ;
            popupWindowYeWu.dismiss();
            isFaSheng = true ;
            isKeyword = true ;
            isYeWu = true ;
            isRefresh = true ;
            page = 1 ;
            tradingRecordList() ;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *   业务类型填充
     */
    class GridViewAdapter extends BaseAdapter{
        /**
         * Counts the shared business-type labels.
         */
        @Override
        public int getCount() {
            return list == null ? 0 : list.size() ;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each cell is inflated fresh and gets a click listener bound to its own position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(JiaoYiLiuShuiActivity.this).inflate(R.layout.layout_yewu,parent,false) ;
            final TextView txtYeWu = (TextView) view.findViewById(R.id.txtYeWu) ;
            txtYeWu.setText(list.get(position));
            txtYeWu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position maps to a 1-based type, so the second label gives trType 2.
                    trType = position+1 ;
                    isFaSheng = true ;
                    isKeyword = true ;
                    isYeWu = true ;
                    txtYeWuType.setText(list.get(position));
                    // Highlights the tapped cell in red. The popup closes right afterwards, and
                    // the next open starts with a new adapter.
                    txtYeWu.setBackgroundResource(R.drawable.button_red_line_bg);
                    txtYeWu.setTextColor(JiaoYiLiuShuiActivity.this.getResources().getColor(R.color.red));
                    txtYeWuType.setTextColor(JiaoYiLiuShuiActivity.this.getResources().getColor(R.color.text1));
                    txtYeWuType.setText(list.get(position));
                    Drawable drawableDown = JiaoYiLiuShuiActivity.this.getResources().getDrawable(R.mipmap.down1) ;
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    txtYeWuType.setCompoundDrawables(null,null,drawableDown,null);
                    popupWindowYeWu.dismiss();
                    // Reloads from page 1. isRefresh is set after the call, but it is only read
                    // when the asynchronous response arrives, so replace mode still applies.
                    page = 1 ;
                    tradingRecordList() ;
                    isRefresh = true ;
                }
            });
            return view;
        }
    }

    /**
     *   交易流水填充
     */
    class LiuShuiAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor argument, which is the activity's
         * shared list.
         */
        private List<JiaoYiLiuShui> jiaoYiLiuShuiList = new ArrayList<>() ;

        /**
         * Keeps the caller's list by reference. Later changes to that list appear after
         * notifyDataSetChanged.
         */
        public LiuShuiAdapter(List<JiaoYiLiuShui> jiaoYiLiuShuiList) {
            this.jiaoYiLiuShuiList = jiaoYiLiuShuiList;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the ListView shows no rows in that case.
            return jiaoYiLiuShuiList == null ? 0 : jiaoYiLiuShuiList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return jiaoYiLiuShuiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view and holder are created on every call, and convertView is not used.
            View view = LayoutInflater.from(JiaoYiLiuShuiActivity.this).inflate(R.layout.layout_list_item_jiaoyiliushui,parent,false) ;
            MyViewHolder holder = new MyViewHolder(view) ;
            // An amount containing "-" is shown as is in red. Any other amount gets a "+" prefix
            // and is shown in blue, so "50.00" becomes "+50.00". A null amount leaves the layout's
            // own text.
            if(jiaoYiLiuShuiList.get(position).getTrMoney() != null){
                if(jiaoYiLiuShuiList.get(position).getTrMoney().indexOf("-") != -1){
                    holder.txtLiuShuiMoney.setText(jiaoYiLiuShuiList.get(position).getTrMoney());
                    holder.txtLiuShuiMoney.setTextColor(JiaoYiLiuShuiActivity.this.getResources().getColor(R.color.red)); ;
                }else{
                    holder.txtLiuShuiMoney.setText("+"+jiaoYiLiuShuiList.get(position).getTrMoney());
                    holder.txtLiuShuiMoney.setTextColor(JiaoYiLiuShuiActivity.this.getResources().getColor(R.color.blue)); ;
                }
            }
            // The time and business type are copied straight from the bean, with no formatting.
            holder.txtLiuShuiTime.setText(jiaoYiLiuShuiList.get(position).getTradTime());
            holder.txtYiWuType.setText(jiaoYiLiuShuiList.get(position).getTrType());
            return view;
        }

        /**
         * Looks up the row's type, time and amount text views once per inflated row.
         */
        class MyViewHolder {
            private TextView txtYiWuType ;
            private TextView txtLiuShuiTime ;
            private TextView txtLiuShuiMoney ;
            public MyViewHolder(View view) {
                txtYiWuType = (TextView) view.findViewById(R.id.txtYiWuType) ;
                txtLiuShuiTime = (TextView) view.findViewById(R.id.txtLiuShuiTime) ;
                txtLiuShuiMoney = (TextView) view.findViewById(R.id.txtLiuShuiMoney) ;
            }

        }
    }
}
