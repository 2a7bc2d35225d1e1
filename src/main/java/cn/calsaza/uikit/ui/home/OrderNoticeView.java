/*
 * Builds, entirely in code, a horizontal bar with a message and two buttons that announces new
 * orders. show fills the text, makes the bar visible and starts the alert through
 * PushNoticeHelper. refresh only refills the text and alerts again. hide stops the alert, detaches
 * the bar and tells the dismiss listener. The view button posts EventOnViewDetail and then opens
 * HomeActivity on the stored order URL. The close button only posts EventOnCloseNotice, so the bar
 * closes only if a handler of that event acts on it.
 */
package cn.calsaza.uikit.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.hnbusiness.function.event.EventOnViewDetail;
import cn.calsaza.uikit.model.EventOnCloseNotice;
import cn.calsaza.uikit.model.OrderInfo;
import cn.calsaza.uikit.service.PushNoticeHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 新订单提醒条
 */
public class OrderNoticeView extends LinearLayout {
    private final TextView tvNotice;
    private String url;
    private OnOrderDismissListener dismissListener;

    /** 创建提醒条 */
    public OrderNoticeView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#E6333333"));
        // Converts 12 dp to pixels by truncation; at density 2.0 this gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Starts hidden; only show makes it visible.
        setVisibility(GONE);

        tvNotice = new TextView(context);
        tvNotice.setTextColor(Color.WHITE);
        tvNotice.setTextSize(16);
        addView(tvNotice, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button btnView = new Button(context);
        btnView.setText("查看");
        btnView.setOnClickListener(v -> {
            // Reads url before posting, so the page that opens is the one shown at click time,
            // even if a handler of the posted event refills the bar.
            String detailUrl = url;
            EventBus.getDefault().post(new EventOnViewDetail());
            HomeActivity.open(context, detailUrl, true);
        });
        addView(btnView);

        Button btnClose = new Button(context);
        btnClose.setText("关闭");
        btnClose.setOnClickListener(v -> EventBus.getDefault().post(new EventOnCloseNotice()));
        addView(btnClose);
    }

    /** 显示新订单提醒并响铃 */
    public void show(OrderInfo orderInfo) {
        fill(orderInfo);
        setVisibility(VISIBLE);
        PushNoticeHelper.startNotice(getContext());
    }

    /** 更新新订单提醒并再次响铃 */
    public void refresh(OrderInfo orderInfo) {
        fill(orderInfo);
        PushNoticeHelper.startNotice(getContext());
    }

    /** 关闭提醒，停止响铃并移除自身 */
    public void hide() {
        PushNoticeHelper.closePlayNotice(getContext());
        // Without a ViewGroup parent the removal is skipped, but the listener is still told.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /** 设置提醒关闭监听 */
    public void setOnOrderDismissListener(OnOrderDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Holds the only write to url, which the view button reads later; a null orderInfo throws
     * here.
     */
    private void fill(OrderInfo orderInfo) {
        url = orderInfo.getUrl();
        // A count of 3 yields 您有3个新订单.
        tvNotice.setText("您有" + orderInfo.getCount() + "个新订单");
    }

    /**
     * 提醒关闭监听
     */
    public interface OnOrderDismissListener {
        /** 提醒已关闭 */
        void onDismiss();
    }
}
