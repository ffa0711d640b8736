// Stand-in for SmartRefreshLayout 1.0.x: pull down at the top to refresh, pull up at the end to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (a ListView, a ScrollView or a whole page). A drag down while the content
 * cannot scroll further up, released past the header's height, refreshes; a drag up while it cannot
 * scroll further down, or scrolling it to its end, loads more while load-more is enabled and a
 * load-more listener is set.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, ViewTreeObserver.OnScrollChangedListener {

    private final int indicatorHeight;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout header;
    private final LinearLayout footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 when the content has the gesture. */
    private int dragDirection;
    private final Runnable finishLoadmoreTask = new Runnable() {
        @Override
        public void run() {
            finishLoadmore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header and footer here are fixed bars of a small spinner and a text, unlike
        // SmartRefreshLayout, which takes them from setRefreshHeader and setRefreshFooter or from
        // child views that implement RefreshHeader and RefreshFooter.
        header = indicator(Gravity.TOP);
        footer = indicator(Gravity.BOTTOM);
    }

    private LinearLayout indicator(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setVisibility(INVISIBLE);
        bar.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(getContext());
        text.setPadding(indicatorHeight / 6, 0, 0, 0);
        text.setTextColor(0xFF666666);
        bar.addView(text);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, gravity));
        return bar;
    }

    private void setState(LinearLayout bar, String text, boolean spinning) {
        bar.getChildAt(0).setVisibility(spinning ? VISIBLE : GONE);
        ((TextView) bar.getChildAt(1)).setText(text);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void moveTo(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(offset - indicatorHeight);
        footer.setTranslationY(offset + indicatorHeight);
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Jumps straight to the resting offset, unlike SmartRefreshLayout, which animates the content
     * and the header or footer back into place.
     */
    private void settle() {
        moveTo(refreshing ? indicatorHeight : loading ? -indicatorHeight : 0);
    }

    private boolean canLoad() {
        return enableLoadmore && loadmoreListener != null && !refreshing && !loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (dragDirection == 0 && content != null) {
                    float dy = y - downY;
                    if (dy > touchSlop && !refreshing && !content.canScrollVertically(-1)) {
                        dragDirection = 1;
                    } else if (dy < -touchSlop && canLoad() && !content.canScrollVertically(1)) {
                        dragDirection = -1;
                    } else if (dy > 0 ? content.canScrollVertically(-1) : content.canScrollVertically(1)) {
                        downY = y;
                    }
                    if (dragDirection != 0) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragDirection != 0) {
                    float offset = (y - downY) / 2;
                    boolean far = Math.abs(offset) >= indicatorHeight;
                    if (dragDirection > 0) {
                        offset = Math.max(0, offset);
                        setState(header, far ? "释放立即刷新" : "下拉刷新", false);
                    } else {
                        offset = Math.min(0, offset);
                        setState(footer, far ? "释放立即加载" : "上拉加载更多", false);
                    }
                    moveTo(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    int direction = dragDirection;
                    dragDirection = 0;
                    boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (ev.getY() - downY) / 2 * direction >= indicatorHeight;
                    if (far && direction > 0) {
                        startRefresh();
                    } else if (far) {
                        startLoadmore();
                    } else {
                        settle();
                    }
                    return true;
                }
                break;
            default:
                if (dragDirection != 0) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A refresh ends a load still showing, as the first page is loaded again. */
    private void startRefresh() {
        handler.removeCallbacks(finishLoadmoreTask);
        loading = false;
        refreshing = true;
        setState(header, "正在刷新...", true);
        settle();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        loading = true;
        setState(footer, "正在加载...", true);
        settle();
        loadmoreListener.onLoadmore(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    /** Scrolling the content to its very end loads more, as a drag up there would. */
    @Override
    public void onScrollChanged() {
        View content = content();
        if (dragDirection == 0 && content != null && canLoad()
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadmore();
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        if (dragDirection == 0) {
            settle();
        }
    }

    public void finishLoadmore() {
        handler.removeCallbacks(finishLoadmoreTask);
        loading = false;
        if (dragDirection == 0) {
            settle();
        }
    }

    @Override
    public void finishLoadmore(int delayed) {
        handler.removeCallbacks(finishLoadmoreTask);
        handler.postDelayed(finishLoadmoreTask, delayed);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }
}
