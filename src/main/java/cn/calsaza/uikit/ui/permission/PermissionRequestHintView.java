/*
 * Vertical panel, built in code, with a bold title above a smaller grey description on a light
 * background; the two strings are also kept for the getters.
 * PermissionHelper.getRequestPermissionHint creates it, and PermissionHelper attaches it to the
 * activity's content frame or removes it.
 */
package cn.calsaza.uikit.ui.permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 申请权限时显示的用途说明 */
public class PermissionRequestHintView extends LinearLayout {

    private final String title;
    private final String desc;

    /** 创建说明视图 */
    public PermissionRequestHintView(Context context, String title, String desc) {
        super(context);
        this.title = title;
        this.desc = desc;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        // dp works here because resources are available once super has run.
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);

        TextView descView = new TextView(context);
        descView.setText(desc);
        descView.setTextColor(Color.parseColor("#666666"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Only a 6 dp top padding separates the description from the title.
        descView.setPadding(0, dp(6), 0, 0);
        addView(descView);
    }

    /** 获取标题 */
    public String getTitle() {
        return title;
    }

    /** 获取说明 */
    public String getDesc() {
        return desc;
    }

    /** dp 转 px */
    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 1.75 is 10.5,
        // plus 0.5 gives 11, where plain truncation would give 10.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
