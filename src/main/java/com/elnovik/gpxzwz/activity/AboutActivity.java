/*
 * Shows the app's about screen: onCreate inflates the layout and calls initView, which sets the
 * title and a version label, and onClick opens GongzhonghaoActivity when the gongzhonghaoView row
 * is tapped.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("关于我们");
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the label reads as the app name
            // followed by a bare " v".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.app_name) + " v" + version);
        findViewById(R.id.gongzhonghaoView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.gongzhonghaoView) {
            startActivity(new Intent(this, GongzhonghaoActivity.class));
        }
    }
}
