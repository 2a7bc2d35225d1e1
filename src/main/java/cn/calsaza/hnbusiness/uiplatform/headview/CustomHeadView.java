/*
 * Pull-to-refresh header: a centered row with one label and 12dp of top and bottom padding. The
 * padding is converted to pixels through the display density, e.g. 36px at density 3.0.
 */
package cn.calsaza.hnbusiness.uiplatform.headview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 下拉刷新头部视图 */
public class CustomHeadView extends LinearLayout {

    /** 创建下拉刷新头部 */
    public CustomHeadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        TextView text = new TextView(context);
        text.setText("下拉刷新");
        addView(text);
    }
}
