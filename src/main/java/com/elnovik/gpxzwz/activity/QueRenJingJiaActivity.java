/*
 * Shows the name, trade number and trade date passed in the starting intent, and lets the user
 * open the agreement screen or go on to the next step. Going on is allowed only when the agreement
 * box is ticked.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

/**
 * 确认参加竞价：同意保证金协议后去交保证金
 */
public class QueRenJingJiaActivity extends BaseActivity {

    private CheckBox checkXieYi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_que_ren_jing_jia);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("确认参加竞价");
        ((TextView) findViewById(R.id.txtTsName)).setText(getIntent().getStringExtra("tsName"));
        ((TextView) findViewById(R.id.txtTsTradeNo)).setText(getIntent().getStringExtra("tsTradeNo"));
        ((TextView) findViewById(R.id.txtTnTradeDate)).setText(getIntent().getStringExtra("tnTradeDate"));
        checkXieYi = (CheckBox) findViewById(R.id.checkXieYi);
        findViewById(R.id.txtXieYi).setOnClickListener(this);
        findViewById(R.id.txtQueRen).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.txtXieYi) {
            // Passes type "1" to the agreement screen, which reads that extra itself.
            startActivity(new Intent(this, BaoZhengJinXieYiActivity.class).putExtra("type", "1"));
        } else if (v.getId() == R.id.txtQueRen) {
            // An unticked box stops here with a toast, and this screen stays open.
            if (!checkXieYi.isChecked()) {
                Toast.makeText(this, "请先同意保证金协议", Toast.LENGTH_SHORT).show();
                return;
            }
            // putExtras(getIntent()) copies every extra received here, including tsName, tsTradeNo
            // and tnTradeDate, so the next screen gets the same values. finish then removes this
            // screen, so pressing back from the next screen skips it.
            startActivity(new Intent(this, DanChangBaoZhengJinActivity.class).putExtras(getIntent()));
            finish();
        }
    }
}
