/*
 * Hosts seven bid-status list fragments in a ViewPager with scrollable tabs. The opening tab index
 * comes from the Intent extra "item" (default 0). Each onResume switches to the second tab when
 * MyApplication.Back holds the payment-success text.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.adapter.MyFragmentPagerAdapter;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.fragment.MyJingjia_daitihuoFragment;
import com.elnovik.gpxzwz.fragment.MyJingjia_daizhifuFragment;
import com.elnovik.gpxzwz.fragment.MyJingjia_jingjiashibaiFragment;
import com.elnovik.gpxzwz.fragment.MyJingjia_jingjiawanchengFragment;
import com.elnovik.gpxzwz.fragment.MyJingjia_jingjiazhongFragment;
import com.elnovik.gpxzwz.fragment.MyJingjia_yibaomingFragment;
import com.elnovik.gpxzwz.fragment.MyJingjia_yicanjiaFragment;

/**
 * 我的竞价
 */
public class MyJingjia1Activity extends BaseActivity{

    TabLayout tabLayout;
    ViewPager viewPager;
    MyFragmentPagerAdapter adapter;

    private ImageButton returnBtn;
    private int item;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jingjia);

        // The index must be read before initView, and setCurrentItem must run after
        // setupViewPager, because the pager can select a page only once the adapter is set. Valid
        // values are 0 to 6, in the order used by setupViewPager.
        item = getIntent().getIntExtra("item",0);
        initView();
        viewPager.setCurrentItem(item);

    }

    protected void initView() {
        super.initView();

        txtTitle.setText("我的竞价");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Scrollable mode lets all seven titles fit in one row.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

    }

    protected void onResume() {
        super.onResume();
        // Back is checked on every resume and is not reset here, so the jump to index 1 ("已参加")
        // repeats for as long as the value is kept.
        if(MyApplication.Back.equals("支付成功")) {
            viewPager.setCurrentItem(1);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the tab indexes: 0 is "已报名" and 6 is "竞价失败".
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyJingjia_yibaomingFragment(),"已报名");
        adapter.addFragment(new MyJingjia_yicanjiaFragment(),"已参加");
        adapter.addFragment(new MyJingjia_jingjiazhongFragment(),"竞价中");
        adapter.addFragment(new MyJingjia_daizhifuFragment(),"待支付");
        adapter.addFragment(new MyJingjia_daitihuoFragment(),"待提货");
        adapter.addFragment(new MyJingjia_jingjiawanchengFragment(),"竞价完成");
        adapter.addFragment(new MyJingjia_jingjiashibaiFragment(),"竞价失败");
        viewPager.setAdapter(adapter);
    }
}
