/*
 * Shows the bidding announcement layout and sets its header title; all content comes from the
 * layout itself.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

public class JingjiagonggaoActivity extends BaseActivity {

    private TextView textView;
    private ImageButton returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingjia_gonggao);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("竞价公告");

    }

    /**
     * Passes every click to BaseActivity, so any handling for views in this layout has to be added
     * here around the super call.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
