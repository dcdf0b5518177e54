/*
 * ListView subclass with no behaviour of its own; its three constructors pass straight through, so
 * it can be declared in layouts or created in code like a plain ListView.
 */
package com.elnovik.gpxzwz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 PullToRefreshLayout 里的列表；是否到顶、到底由 PullToRefreshLayout 按能否再滚动判断。
 */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
