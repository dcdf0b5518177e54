// Stand-in for the MainNavigateTabBar library (com.startsmake.mainnavigatetabbar), written for this project: only what the app calls.
package com.startsmake.mainnavigatetabbar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单栏：每个菜单是图标加标题，点中的菜单显示它的 Fragment（在 app:containerId 指定的容器里），
 * Fragment 只建一次，之后只显示、隐藏。没有 Fragment 的菜单是空位，点了没有反应。
 */
public class MainNavigateTabBar extends LinearLayout implements View.OnClickListener {
    private static final String KEY_SELECTED = "MainNavigateTabBar.selected";
    /**
     * Fixed title colours; the library reads the normal and selected colours from layout
     * attributes, which this stub ignores apart from containerId.
     */
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFD32F2F;

    private int containerId;
    private List<Tab> tabs = new ArrayList<>();
    private int selected = -1;
    private int restored = 0;

    public static class TabParam {
        int iconResId;
        int selectedIconResId;
        String title;

        public TabParam(int iconResId, int selectedIconResId, String title) {
            this.iconResId = iconResId;
            this.selectedIconResId = selectedIconResId;
            this.title = title;
        }
    }

    private static class Tab {
        Class<?> fragmentClass;
        TabParam param;
        ImageView icon;
        TextView title;
        Fragment fragment;
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainNavigateTabBar);
        containerId = a.getResourceId(R.styleable.MainNavigateTabBar_containerId, 0);
        a.recycle();
    }

    public void addTab(Class<?> fragmentClass, TabParam param) {
        Tab tab = new Tab();
        tab.fragmentClass = fragmentClass;
        tab.param = param;

        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        tab.icon = new ImageView(getContext());
        if (param.iconResId != 0) {
            tab.icon.setImageResource(param.iconResId);
        }
        view.addView(tab.icon);
        tab.title = new TextView(getContext());
        tab.title.setText(param.title);
        tab.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.title.setTextColor(COLOR_NORMAL);
        view.addView(tab.title);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        tabs.add(tab);
        if (fragmentClass != null) {
            view.setTag(tabs.size() - 1);
            view.setOnClickListener(this);
            if (tabs.size() - 1 == restored) {
                select(restored);
            }
        }
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }

    /**
     * index 只数有 Fragment 的菜单：0 是第一个，跳过空位。
     */
    public void setCurrentSelectedTab(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).fragmentClass != null && index-- == 0) {
                select(i);
                return;
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED, selected);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restored = savedInstanceState.getInt(KEY_SELECTED, 0);
        }
    }

    private void select(int position) {
        FragmentActivity activity = (FragmentActivity) getContext();
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (tab.fragmentClass == null) {
                continue;
            }
            if (tab.fragment == null) {
                tab.fragment = manager.findFragmentByTag(tab.param.title);
            }
            if (i == position) {
                if (tab.fragment == null) {
                    tab.fragment = Fragment.instantiate(activity, tab.fragmentClass.getName());
                    transaction.add(containerId, tab.fragment, tab.param.title);
                } else {
                    transaction.show(tab.fragment);
                }
            } else if (tab.fragment != null) {
                transaction.hide(tab.fragment);
            }
            tab.icon.setImageResource(i == position ? tab.param.selectedIconResId : tab.param.iconResId);
            tab.title.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        transaction.commit();
        selected = position;
    }
}
