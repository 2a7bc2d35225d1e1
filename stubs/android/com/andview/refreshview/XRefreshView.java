// 替身：代替 XRefreshView 下拉刷新库（com.andview:xrefreshview，本构建无法获取），只实现本应用用到的成员。
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** 下拉刷新布局（替身） */
public class XRefreshView extends LinearLayout {

    private final int touchSlop;
    private View headerView;
    private XRefreshViewListener listener;
    private OnTopRefreshTime topRefreshTime;
    private OnBottomLoadMoreTime bottomLoadMoreTime;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean moveHeadWhenDisablePullRefresh = true;
    private boolean moveFootWhenDisablePullLoadMore = true;
    private float downY;
    private boolean refreshedInGesture;

    /** 代码创建 */
    public XRefreshView(Context context) {
        this(context, null);
    }

    /** 布局创建 */
    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 设置自定义头部（放在最上方，刷新前隐藏） */
    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** 设置是否可以上拉加载 */
    public void setPullLoadEnable(boolean enable) {
        // In this stub the flag is only stored and nothing reads it, so pull-up loading never
        // happens, whereas XRefreshView uses it to let the user pull up to load more.
        pullLoadEnable = enable;
    }

    /** 设置禁用上拉加载时底部是否跟随移动 */
    public void setMoveFootWhenDisablePullLoadMore(boolean move) {
        moveFootWhenDisablePullLoadMore = move;
    }

    /** 设置判断是否到达底部的回调 */
    public void setOnBottomLoadMoreTime(OnBottomLoadMoreTime callback) {
        bottomLoadMoreTime = callback;
    }

    /** 设置刷新监听 */
    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** 结束刷新，隐藏头部 */
    public void stopRefresh() {
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    /** 设置是否可以下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** 设置禁用下拉刷新时头部是否跟随移动 */
    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
        moveHeadWhenDisablePullRefresh = move;
    }

    /** 设置判断是否到达顶部的回调 */
    public void setOnTopRefreshTime(OnTopRefreshTime callback) {
        topRefreshTime = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return pullRefreshEnable || super.onTouchEvent(ev);
    }

    /** 处理触摸：按下记下位置，下拉超过阈值且在顶部时开始刷新（每次手势一次），开始刷新时返回 true */
    private boolean handleTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            refreshedInGesture = false;
        } else if (action == MotionEvent.ACTION_MOVE && !refreshedInGesture && pullRefreshEnable
                && ev.getY() - downY > touchSlop && topRefreshTime != null && topRefreshTime.isTop()) {
            refreshedInGesture = true;
            if (headerView != null) {
                headerView.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onRefresh(true);
            }
            return true;
        }
        return false;
    }

    /** 刷新监听 */
    public interface XRefreshViewListener {
        /** 刷新时回调 */
        void onRefresh(boolean isPullDown);
    }

    /** 刷新监听的空实现 */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }
    }

    /** 判断是否可以下拉刷新 */
    public interface OnTopRefreshTime {
        /** 内容是否在顶部 */
        boolean isTop();
    }

    /** 判断是否可以上拉加载 */
    public interface OnBottomLoadMoreTime {
        /** 内容是否在底部 */
        boolean isBottom();
    }
}
