/*
 * Same-package static accessors that let tests reach BaseActivity's lvc field and
 * showPrivacyPolicy.
 */
package cn.calsaza.uikit.base;

import android.view.View;

public class BaseAccess {
    public static View lvc(BaseActivity a) {
        return a.lvc;
    }

    public static void privacy(BaseActivity a, Runnable r) {
        a.showPrivacyPolicy(r);
    }
}
