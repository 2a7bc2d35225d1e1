// 替身：代替 SwipeBackLayout 侧滑返回库（me.imid.swipebacklayout，本构建无法获取），只实现本应用用到的成员。
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** 侧滑返回布局（替身） */
public class SwipeBackLayout extends FrameLayout {

    /** 左边缘 */
    public static final int EDGE_LEFT = 1;

    /**
     * Follows a left-edge drag with plain touch handling; unlike the library, whose ViewDragHelper
     * slides the content with the finger and reports onScrollStateChange, nothing moves here and
     * onScrollStateChange is never called.
     */
    private static final int EDGE_SIZE_DP = 20;
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private boolean enableGesture = true;
    private int edgeFlags = EDGE_LEFT;
    private boolean tracking;
    private boolean overThreshold;
    private float downX;

    /** 创建布局 */
    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 设置是否启用侧滑手势 */
    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** 设置跟踪的边缘 */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** 添加侧滑监听 */
    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** 挂到页面上：把 DecorView 的内容移进本布局 */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return false;
        }
        handleTouch(ev);
        return tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return super.onTouchEvent(ev);
        }
        handleTouch(ev);
        return tracking || super.onTouchEvent(ev);
    }

    /** 处理触摸：边缘按下开始跟踪，拖过阈值时通知并关闭页面 */
    private void handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean atEdge = (edgeFlags & EDGE_LEFT) != 0 && ev.getX() <= edgeSize;
                if (atEdge && !tracking) {
                    overThreshold = false;
                    for (SwipeListener listener : listeners) {
                        listener.onEdgeTouch(EDGE_LEFT);
                    }
                }
                downX = ev.getX();
                tracking = atEdge;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Compares the finger's x with 30% of the width rather than the dragged distance,
                // and finishes at once, where the library finishes only after the content has slid
                // fully off.
                if (tracking && !overThreshold && ev.getX() > getWidth() * SCROLL_THRESHOLD) {
                    overThreshold = true;
                    for (SwipeListener listener : listeners) {
                        listener.onScrollOverThreshold();
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    tracking = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }

    /** 侧滑监听 */
    public interface SwipeListener {
        /** 滑动状态变化 */
        void onScrollStateChange(int state, float scrollPercent);

        /** 触摸到边缘 */
        void onEdgeTouch(int edgeFlag);

        /** 滑动超过阈值 */
        void onScrollOverThreshold();
    }
}
