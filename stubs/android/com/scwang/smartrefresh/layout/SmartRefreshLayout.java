/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which no registry here
 * serves: a container around one scrolling child with pull-to-refresh and load-more. A pull past the
 * top of the content (or autoRefresh) starts a refresh; reaching the end of the content starts a
 * load-more; the owner ends them with finishRefresh / finishLoadmore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener onRefreshListener;
    private OnLoadmoreListener onLoadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float maxDragRate = 2.5f;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) { onRefreshListener = listener; }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) { onLoadmoreListener = listener; }

    public void setEnableRefresh(boolean enable) { enableRefresh = enable; }

    public void setEnableLoadmore(boolean enable) { enableLoadmore = enable; }

    public boolean isEnableLoadmore() { return enableLoadmore; }

    public void setHeaderMaxDragRate(float rate) { maxDragRate = rate; }

    public boolean isRefreshing() { return refreshing; }

    public boolean isLoading() { return loading; }

    public boolean autoRefresh() { return autoRefresh(0); }

    /** Starts a refresh after delayed milliseconds, as a pull would. */
    public boolean autoRefresh(int delayed) {
        if (!enableRefresh || refreshing) return false;
        postDelayed(this::startRefresh, delayed);
        return true;
    }

    /** Starts a load-more, as reaching the end of the list would. */
    public boolean autoLoadmore() {
        if (!enableLoadmore || loading || refreshing || onLoadmoreListener == null) return false;
        loading = true;
        onLoadmoreListener.onLoadmore(this);
        return true;
    }

    private void startRefresh() {
        if (refreshing || onRefreshListener == null) return;
        refreshing = true;
        onRefreshListener.onRefresh(this);
    }

    public void finishRefresh() { refreshing = false; }

    public void finishLoadmore() { loading = false; }

    private View content() { return getChildCount() > 0 ? getChildAt(0) : null; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && enableRefresh
                && ev.getY() > downY && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > getHeight() / maxDragRate / 4) {
            startRefresh();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View content = content();
        // the end of the content is on screen: load the next page
        if (content != null && content.getHeight() > 0 && !content.canScrollVertically(1)
                && content.canScrollVertically(-1)) {
            post(this::autoLoadmore);
        }
    }
}
