/*
 * Shows the deposit payment page for one session, with the session id, number, name and date
 * supplied as intent extras. onCreate stores the extras and fills the labels. Then
 * findDepositForUpdate posts the token and tsId through xUtils and shows diNeedPay minus diHasPay
 * as the amount due. Two checkboxes form an exclusive choice between online and offline payment.
 * The confirm button opens XianXiaZhiFuActivity, or XianShangZhiFuActivity for result. The page
 * closes on RESULT_OK from request code 1, or on resume when MyApplication.Back equals "支付成功".
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.common.MyInfo;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 单场次保证金支付页面
 */

public class DanChangBaoZhengJinActivity extends BaseActivity {


    private TextView txtChangCiName, txtZhuangChangStartTime, txtBaoZhengJinShuoMing, txtFuKuanShiXiang,  txtQuRenFuKuan;

    /**
     * Anchor below which both popups are shown; it is assigned in initView and, being static, is
     * shared by every instance.
     */
    public static LinearLayout linearLayoutLine;
    private TextView txtYinFuMoney, txtChangCiBianHao;
    /**
     * Sent with the deposit query and passed on as the "tsId" extra to whichever payment screen is
     * opened.
     */
    private String tsId = "";
    private CheckBox cbZaiXian,cbXianXia;
    private String tsTradeNo = "";
    private String tsName = "";
    private String tnTradeDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dan_chang_bao_zheng_jin);
        tsId = getIntent().getStringExtra("tsId");
        tsTradeNo = getIntent().getStringExtra("tsTradeNo");
        tsName = getIntent().getStringExtra("tsName");
        tnTradeDate = getIntent().getStringExtra("tnTradeDate");
        initView();
        findDepositForUpdate();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("支付保证金");
        txtChangCiName = (TextView) findViewById(R.id.txtChangCiName);
        txtZhuangChangStartTime = (TextView) findViewById(R.id.txtZhuangChangStartTime);
        linearLayoutLine = (LinearLayout) findViewById(R.id.linearLayoutLine);
        txtBaoZhengJinShuoMing = (TextView) findViewById(R.id.txtBaoZhengJinShuoMing);
        txtFuKuanShiXiang = (TextView) findViewById(R.id.txtFuKuanShiXiang);
        txtYinFuMoney = (TextView) findViewById(R.id.txtYinFuMoney);
        txtQuRenFuKuan = (TextView) findViewById(R.id.txtQuRenFuKuan);
        txtChangCiBianHao = (TextView) findViewById(R.id.txtChangCiBianHao);
        cbZaiXian = (CheckBox) findViewById(R.id.cbZaiXian);
        cbXianXia = (CheckBox) findViewById(R.id.cbXianXia);
        txtFuKuanShiXiang.setOnClickListener(this);
        txtBaoZhengJinShuoMing.setOnClickListener(this);
        txtQuRenFuKuan.setOnClickListener(this);

        // Online payment is the default. It is set before the listeners are attached, so this call
        // triggers neither.
        cbZaiXian.setChecked(true);
        // The two listeners keep exactly one box checked. Unchecking the online box checks the
        // offline one, whose listener then clears online, which is already clear. setChecked only
        // notifies listeners on a real state change, so the nested calls stop after one round
        // instead of looping.
        cbZaiXian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbXianXia.setChecked(false);
                    cbZaiXian.setChecked(true);
                } else {
                    cbXianXia.setChecked(true);
                    cbZaiXian.setChecked(false);
                }
            }
        });
        cbXianXia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbZaiXian.setChecked(false);
                    cbXianXia.setChecked(true);
                } else {
                    cbXianXia.setChecked(false);
                    cbZaiXian.setChecked(true);
                }
            }
        });
        txtChangCiName.setText(tsName);
        txtChangCiBianHao.setText(tsTradeNo);
        txtZhuangChangStartTime.setText(tnTradeDate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after finish(), which only schedules the close. This keeps later
        // screens that check it from also closing.
        if (MyApplication.Back.equals("支付成功")) {
            finish();
            MyApplication.Back = "";
        }
    }

    private void findDepositForUpdate() {
        RequestParams params = new RequestParams(BaseContents.findDepositForUpdate); // 创建Http请求参数
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("tsId", tsId);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {//code === 0（成功）
                // An empty body is treated as a failure, the same as a non-zero code.
                if(!result.isEmpty()){
                    int code = JSON.parseObject(result).getIntValue("code");
                    // Success here is code 0, unlike the 200 checked by the bid-record request.
                    if (code == 0) {
                        //保证金金额
                        String object = JSON.parseObject(result).getString("object");
                        int diNeedPay = JSON.parseObject(object).getIntValue("diNeedPay");
                        int diHasPay = JSON.parseObject(object).getIntValue("diHasPay");//已付款

                        // Shows the remaining amount. For example, diNeedPay 5000 and diHasPay
                        // 2000 give "¥3000". fastjson's getIntValue returns 0 for a missing key,
                        // so an absent field counts as zero.
                        txtYinFuMoney.setText("¥" + (diNeedPay - diHasPay));

                    } else {
                        Toast.makeText(DanChangBaoZhengJinActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(DanChangBaoZhengJinActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }

                System.out.println("@@@ result= " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@ ex= " + ex);
                // Uses the application instance as the toast context rather than this activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtBaoZhengJinShuoMing:
                showPopupWindow();
                break;
            case R.id.txtFuKuanShiXiang:
                showPopupWindowZhuYi();
                break;
            case R.id.txtQuRenFuKuan:
                // Offline is checked first. The offline screen is started without a result, so
                // after it this page can only close through the Back check in onResume. The online
                // screen is started with request code 1 and the "from" extra.
                if(cbXianXia.isChecked()){
                    startActivity(new Intent(DanChangBaoZhengJinActivity.this,XianXiaZhiFuActivity.class).putExtra("tsId", tsId));
                }else if(cbZaiXian.isChecked()){
                    startActivityForResult(new Intent(DanChangBaoZhengJinActivity.this,XianShangZhiFuActivity.class).putExtra("tsId", tsId).putExtra("from", "xianshangzhifu"), 1);
                }
                break;
        }
    }

    private void showPopupWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_bottom, null);
        //参数2,3：指明popupwindow的宽度和高度
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));

        // Dropped below linearLayoutLine; the close image inside the inflated layout dismisses it.
        popupWindow.showAsDropDown(linearLayoutLine);
        ImageView imgPopupClose = (ImageView) contentView.findViewById(R.id.imgPopupClose);
        //关闭
        imgPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }
    /**
     * Same popup setup as showPopupWindow, but with the popupwindow_zhuyi_bottom layout.
     */
    private void showPopupWindowZhuYi() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_zhuyi_bottom, null);
        //参数2,3：指明popupwindow的宽度和高度
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));

        popupWindow.showAsDropDown(linearLayoutLine);
        ImageView imgPopupClose = (ImageView) contentView.findViewById(R.id.imgPopupClose);
        //关闭
        imgPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the online payment launch; a RESULT_OK from it closes this page as
        // well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
