/*
 * Hosts three notice lists as swipeable tabs: initView registers three fragments with their tab
 * titles in MyFragmentPagerAdapter and links the TabLayout to the ViewPager, and onCreate then
 * selects the page named by the "item" extra.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.adapter.MyFragmentPagerAdapter;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.fragment.ChengjiaoAnliFragment;
import com.elnovik.gpxzwz.fragment.JiaoyiYugaoFragment;
import com.elnovik.gpxzwz.fragment.JingjiaGonggaoFragment;

/**
 * 公告：竞价公告、交易预告、成交案例
 */
public class GonggaoActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggao);
        initView();
        // The extra indexes pages in the order they are added in initView (0, 1, 2) and defaults
        // to 0, so reordering the addFragment calls changes which tab callers open.
        viewPager.setCurrentItem(getIntent().getIntExtra("item", 0));
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("公告");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new JingjiaGonggaoFragment(), "竞价公告");
        adapter.addFragment(new JiaoyiYugaoFragment(), "交易预告");
        adapter.addFragment(new ChengjiaoAnliFragment(), "成交案例");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
