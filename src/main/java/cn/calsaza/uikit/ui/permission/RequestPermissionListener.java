package cn.calsaza.uikit.ui.permission;

/** 权限检查结果监听 */
public interface RequestPermissionListener {

    /** 权限已全部授予 */
    void onPermissionAgree();

    /** 有权限未授予 */
    void onPermissionDenied();
}
