/*
 * Shows a payment-success screen on top of BaseActivity's title bar. The title is set to "支付成功"
 * and the inherited save action is made visible and labeled "完成". Four text views for the bid's
 * number, name, details and management are bound, and click handling is passed to BaseActivity.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

public class ZhiFuChengGongActivity extends BaseActivity {

    private TextView txtJingJiaBianHao, txtJingJiaName, txtJingJiaDetail, txtJingJiaGuanLi;//竞价编号，竞价名称，竞价详情，竞价管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu_cheng_gong);
        initView();
    }

    @Override
    protected void initView() {
        // This call comes before txtSave and txtTitle are used, and this class never assigns those
        // inherited fields itself.
        super.initView();
        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("完成");
        txtTitle.setText("支付成功");

        txtJingJiaBianHao = (TextView) findViewById(R.id.txtJingJiaBianHao);
        txtJingJiaName = (TextView) findViewById(R.id.txtJingJiaName);
        txtJingJiaDetail = (TextView) findViewById(R.id.txtJingJiaDetail);
        txtJingJiaGuanLi = (TextView) findViewById(R.id.txtJingJiaGuanLi);
    }

    @Override
    public void onClick(View v) {
        // Adds no click handling of its own and passes every click to BaseActivity.
        super.onClick(v);
    }
}
