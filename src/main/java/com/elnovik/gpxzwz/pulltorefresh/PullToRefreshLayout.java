/*
 * Stacks a header bar, the single content child and a footer bar vertically and shifts all three
 * by pullY, the current pull offset. dispatchTouchEvent takes over a move when the content can't
 * scroll further that way, adds half the drag to pullY and decides on release whether to refresh,
 * load more or spring back. state blocks new pulls while a refresh or load runs; refreshFinish
 * resets it and snaps back after 500 ms. Bar texts change with pullY to show whether releasing
 * will trigger an action.
 */
package com.elnovik.gpxzwz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。XML 里只放一个子 View（列表或 ScrollView），头部和尾部在这里加。
 * 内容在顶部时下拉松开触发 onRefresh，在底部时上拉松开触发 onLoadMore，结束时调用 refreshFinish。
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Results for refreshFinish; any value other than SUCCEED is shown as failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * INIT allows pulling; REFRESHING and LOADING keep the bar open until refreshFinish.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;

    private TextView headView;
    private TextView loadmoreView;
    private View pullableView;
    /**
     * Both the bar height and the trigger distance: 50 dp in pixels, for example 150 px at density
     * 3.0.
     */
    private final int headHeight;

    private int state = INIT;
    // 内容的偏移：大于 0 是下拉，小于 0 是上拉
    private float pullY = 0;
    /**
     * Y of the previous event, so each move adds only the change since the last one.
     */
    private float lastY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headView = barView(context, "下拉刷新");
        loadmoreView = barView(context, "上拉加载更多");
    }

    private TextView barView(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF666666);
        view.setText(text);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the bars are added, so index 0 is the child from XML; the bars become
        // children 1 and 2.
        pullableView = getChildAt(0);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 通知监听者；PullToRefreshLayout1 换成它自己的监听者
     */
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

    /**
     * 显示正在刷新，并触发 onRefresh
     */
    public void autoRefresh() {
        startRefresh();
    }

    private void startRefresh() {
        state = REFRESHING;
        pullY = headHeight;
        headView.setText("正在刷新...");
        // onLayout reads pullY, so this shows the whole header at offset headHeight.
        requestLayout();
        // Posted rather than called directly, so the listener runs after this call returns and the
        // layout request is queued; startLoadMore, by contrast, notifies at once.
        post(new Runnable() {
            @Override
            public void run() {
                notifyListener(true);
            }
        });
    }

    private void startLoadMore() {
        state = LOADING;
        pullY = -headHeight;
        loadmoreView.setText("正在加载...");
        requestLayout();
        notifyListener(false);
    }

    /**
     * 结束刷新或加载更多，SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        // Only the bar of the running action is relabelled; called while in INIT, it just
        // schedules the snap-back.
        if (state == REFRESHING) {
            headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        } else if (state == LOADING) {
            loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        }
        state = INIT;
        // The 500 ms delay keeps the result text visible; the state check skips the reset if a new
        // refresh or load started meanwhile.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == INIT) {
                    pullY = 0;
                    requestLayout();
                }
            }
        }, 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a 100 px finger move changes pullY by 50 px.
                float dy = (ev.getY() - lastY) / 2; // 拉动距离减半，有阻力的感觉
                // lastY is updated even while busy, so a later pull starts from the current finger
                // position.
                lastY = ev.getY();
                // While refreshing or loading, moves go straight to the content.
                if (state != INIT) {
                    break;
                }
                boolean wasPulling = pullY != 0;
                // A pull down starts only on a downward move when the content can't scroll further
                // up, and a pull up mirrors this. Once pulling, pullY is clamped at 0 for this
                // move, so one move can't jump from a pull down to a pull up.
                if (pullY > 0 || pullY == 0 && dy > 0 && !pullableView.canScrollVertically(-1)) {
                    pullY = Math.max(0, pullY + dy);
                } else if (pullY < 0 || pullY == 0 && dy < 0 && !pullableView.canScrollVertically(1)) {
                    pullY = Math.min(0, pullY + dy);
                }
                // Without the CANCEL the content would still treat the touch as a press or scroll
                // in progress.
                if (!wasPulling && pullY != 0) {
                    // 开始拉动，内容不再接收这次触摸
                    sendToContent(ev, MotionEvent.ACTION_CANCEL);
                } else if (wasPulling && pullY == 0) {
                    // 拉回原处，内容重新接收触摸
                    sendToContent(ev, MotionEvent.ACTION_DOWN);
                }
                if (wasPulling || pullY != 0) {
                    // Labels switch at exactly headHeight, the same threshold used on release.
                    headView.setText(pullY >= headHeight ? "释放立即刷新" : "下拉刷新");
                    loadmoreView.setText(-pullY >= headHeight ? "释放立即加载" : "上拉加载更多");
                    requestLayout();
                    // Consumed so the content doesn't scroll while the layout is offset.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With headHeight 150, a release at pullY 160 refreshes, at -150 loads more, and
                // at 80 springs back to 0.
                if (state == INIT && pullY != 0) {
                    if (pullY >= headHeight) {
                        startRefresh();
                    } else if (-pullY >= headHeight) {
                        startLoadMore();
                    } else {
                        pullY = 0;
                        requestLayout();
                    }
                    // The release is consumed whenever a pull was in progress, so the content
                    // doesn't receive this UP.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void sendToContent(MotionEvent ev, int action) {
        // A copy is sent so the original event reaches super unchanged, and the copy is recycled
        // after use.
        MotionEvent event = MotionEvent.obtain(ev);
        event.setAction(action);
        // Calls the ViewGroup version directly, which skips this class's pull handling.
        super.dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The height follows the content child alone; the bars lie outside the measured area.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(pullableView.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // With pullY 75 and headHeight 150, the header spans -75 to 75, half visible, and the
        // content is pushed down 75 px.
        int top = (int) pullY;
        headView.layout(0, top - headHeight, width, top);
        // The content always gets the full layout height, with the bars just above and below it,
        // off-screen when pullY is 0.
        pullableView.layout(0, top, width, top + height);
        loadmoreView.layout(0, top + height, width, top + height + headHeight);
    }
}
