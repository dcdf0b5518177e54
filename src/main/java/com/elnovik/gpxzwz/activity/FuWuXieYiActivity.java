/*
 * Shows the bidding service agreement screen: onCreate sets its layout, and the initView hook
 * inherited from BaseActivity sets the title text and finds the agreement WebView.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

public class FuWuXieYiActivity extends BaseActivity {

    private WebView webFuWuXieYi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_wu_xie_yi);

    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("竞价服务协议");
        webFuWuXieYi=(WebView)findViewById(R.id.webFuWuXieYi);
    }
}
