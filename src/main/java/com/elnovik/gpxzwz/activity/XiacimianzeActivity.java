/*
 * Shows a disclaimer page in a WebView, loaded from the base detail address with "4" appended and
 * set up for zooming and for fitting wide pages to the screen. Clicks go through to BaseActivity
 * unchanged.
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
 * 免责声明
 */

public class XiacimianzeActivity extends BaseActivity {

    private WebView webXiaCi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaci_mianze_shengming);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("瑕疵免责声明");
        webXiaCi = (WebView) findViewById(R.id.webXiaCi);

        webXiaCi.getSettings().setJavaScriptEnabled(true);
        webXiaCi.getSettings().setSupportZoom(true);
        // A wide viewport together with overview mode lays the page out at its own width and then
        // zooms out so the whole page fits the screen.
        webXiaCi.getSettings().setUseWideViewPort(true);
        webXiaCi.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webXiaCi.getSettings().setLoadWithOverviewMode(true);

        // The page is chosen by appending the suffix "4" directly to BaseContents.detail, so that
        // string has to end exactly where the identifier belongs.
        webXiaCi.loadUrl(BaseContents.detail + "4");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
}
