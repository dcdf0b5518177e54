/*
 * Shows the public-account screen on BaseActivity: onCreate sets the layout, then calls initView,
 * which runs the base setup and sets the title. onClick only passes clicks on to BaseActivity.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

/**
 * 公众号
 */
public class GongzhonghaoActivity extends BaseActivity{


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gongzhonghao);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("公众号");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


}
