/*
 * Reuses the parent screen by copying piId and piName into the riId and riTitle extras it uses,
 * then changes only the title.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;

/**
 * 发送购买意向：与供应意愿是同一种留言，对象是产品
 */
public class SendBuyInterestActivity extends SendGongYingYiYuanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so the copied extras are in place before any parent code
        // runs.
        getIntent().putExtra("riId", getIntent().getStringExtra("piId"));
        getIntent().putExtra("riTitle", getIntent().getStringExtra("piName"));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("发送购买意向");
    }
}
