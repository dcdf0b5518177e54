/*
 * Shows an agreement page in a WebView. The "type" extra picks the title ("1" for the deposit
 * agreement, "3" for the bidding service agreement) and is appended to BaseContents.detail to form
 * the page address.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;

public class BaoZhengJinXieYiActivity extends BaseActivity {

    private WebView webBaoZhengJin;
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_zheng_jin_xie_yi);

        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // type must be non-null here. Values other than "1" and "3" leave the title unchanged but
        // still load detail plus type.
        if (type.equals("1")){
            txtTitle.setText("保证金协议");
        }else if (type.equals("3")){
            txtTitle.setText("工平闲置物资竞价服务协议");
        }

        webBaoZhengJin = (WebView)findViewById(R.id.webBaoZhengJin);

        // JavaScript, zoom and a wide viewport are enabled, and overview mode scales the page down
        // to the screen width before it loads.
        webBaoZhengJin.getSettings().setJavaScriptEnabled(true);  //支持js
        webBaoZhengJin.getSettings().setSupportZoom(true); //支持放大、缩小
        webBaoZhengJin.getSettings().setUseWideViewPort(true); //使用宽视口
        webBaoZhengJin.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列布局
        webBaoZhengJin.getSettings().setLoadWithOverviewMode(true); //缩小内容以适应屏幕宽度
        webBaoZhengJin.loadUrl(BaseContents.detail + type);
    }
}
