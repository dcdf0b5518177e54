/*
 * Shows the bidding service agreement by loading a page into a WebView, after the base class's
 * initView has run and the header title has been set.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;

public class JingjiaFuwuXieyiActivity extends BaseActivity {

    private WebView webFuWu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingjia_fuwu_xieyi);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("竞价服务协议");
        webFuWu = (WebView) findViewById(R.id.webFuWu);

        webFuWu.getSettings().setJavaScriptEnabled(true);
        webFuWu.getSettings().setSupportZoom(true);
        webFuWu.getSettings().setUseWideViewPort(true);  //将图片调整到合适的大小
        webFuWu.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        webFuWu.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // The address is BaseContents.detail with "3" appended by string concatenation; changing
        // either part changes which page loads. The settings above must be applied before this
        // call so the first render uses them.
        webFuWu.loadUrl(BaseContents.detail+"3");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
