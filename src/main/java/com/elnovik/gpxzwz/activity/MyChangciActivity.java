/*
 * Tabbed list of the user's sessions: six fragment pages, one per status, in a ViewPager linked to
 * a scrollable TabLayout. The "item" intent extra picks the page that opens first.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.adapter.MyFragmentPagerAdapter;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.fragment.MyChangci_daifabuFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_daishoukuanFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_daitihuoFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_jingjia_chenggongFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_jingjiazhongFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_yifabuFragment;

public class MyChangciActivity extends BaseActivity{

    /**
     * Tab strip whose tabs come from the adapter's page titles.
     */
    TabLayout tabLayout;//标签父容器
    ViewPager viewPager;//标签页面
    /**
     * Index of the starting page from the "item" extra; 0, the first page "待发布", when the extra is
     * missing.
     */
    int item;

    MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jingjia);
        item = getIntent().getIntExtra("item",0);
        initView();
        // Runs after initView, because the pager needs its adapter before it can move to a page.
        viewPager.setCurrentItem(item);
    }

    @Override
    protected void initView() {
        super.initView();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Binds txtTitle to the layout's title view before setting the text.
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("我的场次");
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Scrollable mode, because six tabs may not fit across the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Links the tabs and the pager both ways, so swiping and tapping keep them in step.
        tabLayout.setupWithViewPager(viewPager);
    }



    /**
     * The order of addFragment sets the page indices used by "item": 0 待发布, 1 已发布, 2 竞价中, 3 待收款, 4
     * 待提货, 5 竞价成功.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyChangci_daifabuFragment(), "待发布");
        adapter.addFragment(new MyChangci_yifabuFragment(), "已发布");
        adapter.addFragment(new MyChangci_jingjiazhongFragment(), "竞价中");
        adapter.addFragment(new MyChangci_daishoukuanFragment(), "待收款");
        adapter.addFragment(new MyChangci_daitihuoFragment(), "待提货");
        adapter.addFragment(new MyChangci_jingjia_chenggongFragment(), "竞价成功");

        viewPager.setAdapter(adapter);
    }

}
