/*
 * Static helpers for the permission flow: they check a set of permissions, pin a hint view to the
 * top of the activity's content frame or remove it, and show a dialog that leads to the app's
 * system settings page. requestPermission only checks; it asks the system for nothing and reports
 * through the listener. showPermissionNeverAskHint removes the hint before its dialog appears, so
 * the two are never on screen together.
 */
package cn.calsaza.uikit.ui.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/** 权限申请辅助 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /** 检查权限：全部已授予回调 onPermissionAgree，否则回调 onPermissionDenied */
    public static void requestPermission(Activity activity, String[] permissions, RequestPermissionListener listener) {
        // Stops at the first missing permission, so onPermissionDenied fires at most once and
        // onPermissionAgree never follows it; an empty array goes straight to onPermissionAgree.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionAgree();
    }

    /** 创建权限用途说明视图 */
    public static PermissionRequestHintView getRequestPermissionHint(Activity activity, String title, String desc) {
        return new PermissionRequestHintView(activity, title, desc);
    }

    /** 在页面顶部显示权限用途说明 */
    public static void showRequestPermission(Activity activity, PermissionRequestHintView hintView) {
        // A hint that is already attached anywhere is left alone, because adding a view that has a
        // parent throws.
        if (hintView.getParent() != null) {
            return;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(hintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** 移除权限用途说明 */
    public static void dismissRequestPermission(PermissionRequestHintView hintView) {
        // A null or detached hint is ignored.
        if (hintView != null && hintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) hintView.getParent()).removeView(hintView);
        }
    }

    /** 权限被永久拒绝时提示去设置中开启 */
    public static void showPermissionNeverAskHint(Activity activity, String text, PermissionRequestHintView hintView) {
        dismissRequestPermission(hintView);
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton("去设置", (dialog, which) -> {
                    // The package: URI names this app, so the settings screen opens on its own
                    // details page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
