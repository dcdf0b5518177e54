/*
 * Shows a page under the title "注册协议" in a WebView, loaded from BaseContents.detail with "5"
 * appended.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;

/**
 * 描述：注册协议
 */
public class ZhuCeXieYiActivity extends BaseActivity {

    private WebView webXieYi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhu_ce_xie_yi);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("注册协议");

        webXieYi= (WebView) findViewById(R.id.webXieYi);

        WebSettings webSettings=webXieYi.getSettings();
        // JavaScript is on, and the wide viewport with overview mode plus single-column layout
        // scales the page to the screen width.
        webSettings.setJavaScriptEnabled(true);//开启js脚本
        webSettings.setSupportZoom(true); //支持缩放，默认为true。
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        webXieYi.loadUrl(BaseContents.detail+"5");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
