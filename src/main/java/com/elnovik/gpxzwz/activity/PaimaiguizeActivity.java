/*
 * Shows the auction rules page in a WebView with JavaScript enabled and the page scaled to fit the
 * screen width.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;

public class PaimaiguizeActivity extends BaseActivity {
    private WebView webPaiMai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paimai_guize);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("拍卖规则");
        webPaiMai = (WebView) findViewById(R.id.webPaiMai);
        webPaiMai.getSettings().setJavaScriptEnabled(true);
        //支持放大和缩小
        webPaiMai.getSettings().setSupportZoom(true);
        //设置自适应屏幕。两者合用
        webPaiMai.getSettings().setUseWideViewPort(true);
        //缩放至屏幕的大小
        webPaiMai.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webPaiMai.getSettings().setLoadWithOverviewMode(true);
        // The page address is BaseContents.detail with "2" appended as a string; the rules text
        // comes from that remote page.
        webPaiMai.loadUrl(BaseContents.detail+"2");
    }
}
