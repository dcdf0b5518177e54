/*
 * Shares a plain-text invitation, made of the app name and a market link built from the package
 * name, through the system chooser.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

/**
 * 邀请好友：通过系统分享发出邀请
 */
public class YaoqingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaoqing);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("邀请好友");
        findViewById(R.id.txtYaoqing).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.txtYaoqing) {
            // With ACTION_SEND and text/plain, any app that accepts text can handle it;
            // createChooser shows the picker every time instead of using a saved default.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "邀请您使用" + getString(R.string.app_name)
                    + "：market://details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, "邀请好友"));
        }
    }
}
