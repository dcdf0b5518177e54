/*
 * Subclass of PullToRefreshLayout that overrides notifyListener to pass events to a listener whose
 * methods receive this subclass type. One listener slot is set by setOnRefreshListener. A true
 * flag becomes onRefresh and false becomes onLoadMore. While no listener is set, nothing is
 * called.
 */
package com.elnovik.gpxzwz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 PullToRefreshLayout 相同，只是监听者的参数是 PullToRefreshLayout1。
 */
public class PullToRefreshLayout1 extends PullToRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout1 pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout1 pullToRefreshLayout);
    }

    /**
     * Only one listener is held, so a later setOnRefreshListener call replaces it and passing null
     * turns notifications off.
     */
    private OnRefreshListener mListener;

    public PullToRefreshLayout1(Context context) {
        super(context);
    }

    public PullToRefreshLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void notifyListener(boolean refresh) {
        if (mListener == null) {
            return;
        }
        if (refresh) {
            mListener.onRefresh(this);
        } else {
            mListener.onLoadMore(this);
        }
    }
}
