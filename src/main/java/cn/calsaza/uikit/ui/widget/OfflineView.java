/*
 * Full-area white panel with one centred grey message saying the page failed to load. The
 * code-only constructor delegates to the XML one with null attributes, so both paths run the same
 * setup.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 页面加载失败时显示的重试视图 */
public class OfflineView extends LinearLayout {

    /** 代码创建 */
    public OfflineView(Context context) {
        this(context, null);
    }

    /** 布局创建 */
    public OfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(context);
        textView.setText("页面加载失败，点击重试");
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }
}
