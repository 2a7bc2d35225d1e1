// 替身：代替 SwipeBackLayout 库的 SwipeBackActivity（me.imid.swipebacklayout，本构建无法获取），基于 androidx FragmentActivity。
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/** 支持侧滑返回的页面基类（替身） */
public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the library, which also makes the window background transparent when the page is
        // created, this stub only builds the layout.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    /** 获取侧滑返回布局 */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
