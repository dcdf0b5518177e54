/*
 * Hosts three product-list fragments in a ViewPager tied to a TabLayout, in the order their labels
 * are added. onCreate reads the "item" extra to choose the starting tab. onResume jumps back to
 * tab 0 whenever the static edit field holds the success label.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.adapter.MyFragmentPagerAdapter;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.fragment.MyProductDaishenheFragment;
import com.elnovik.gpxzwz.fragment.MyProductWeitongguoFragment;
import com.elnovik.gpxzwz.fragment.MyProductYishenheFragment;

public class MyProductActivity extends BaseActivity {
  private ImageButton returnBtn;

  /**
   * This field is public static and is only read in this class. Once another class stores the
   * success label in it, every later resume of this activity selects the first tab.
   */
  public static String edit = "";

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private MyFragmentPagerAdapter adapter;
  private int item;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_product);

    // The tab defaults to index 0 when the extra is missing. ViewPager clamps an index past the
    // last page, such as 5, to the last page, which is 2.
    item = getIntent().getIntExtra("item", 0);

    initView();

    // This runs after initView because the pager needs its adapter before a page can be selected.
    viewPager.setCurrentItem(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (edit.equals("成功")) {
      viewPager.setCurrentItem(0);
    }
  }

  @Override
  protected void initView() {
    super.initView();
    txtTitle.setText("我的产品");

    tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    if (viewPager != null) {
      setupViewPager(viewPager);
    }
    tabLayout.setupWithViewPager(viewPager);
  }

  private void setupViewPager(ViewPager viewPager) {
    adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
    // The insertion order fixes the indexes: 0, 1 and 2 are the values that "item" and onResume
    // select.
    adapter.addFragment(new MyProductDaishenheFragment(), "待审核");
    adapter.addFragment(new MyProductYishenheFragment(), "已审核");
    adapter.addFragment(new MyProductWeitongguoFragment(), "未通过");
    viewPager.setAdapter(adapter);
  }
}
