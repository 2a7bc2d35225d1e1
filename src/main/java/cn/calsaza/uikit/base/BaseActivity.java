/*
 * Base screen that wires shared behavior into the activity lifecycle. onCreate builds the loading
 * view and starts watching connectivity, posting a refresh event to EventBus only when a network
 * returns after a loss. Stores passed to registerStore are kept by name, registered with the
 * Dispatcher again on every onResume, and unregistered in onDestroy, where the network watch also
 * ends. The class also provides update checking (with a dialog that cannot be closed for forced
 * updates), a privacy consent dialog, and dotted version comparison.
 */
package cn.calsaza.uikit.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import cn.calsaza.hnbusiness.business.dispatcher.Dispatcher;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.business.model.AppInfoModel;
import cn.calsaza.hnbusiness.business.store.base.Store;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.hnbusiness.nativeui.server.resp.AppVersion;
import cn.calsaza.uikit.common.event.EventOnRefreshAfterConnectNetwork;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;

/** 页面基类：加载框、版本更新、隐私政策、Store 注册与网络恢复通知 */
public class BaseActivity extends SwipeBackActivity {

    /**
     * Created in onCreate, so hideLoading must not be called before onCreate has run.
     */
    protected View lvc;
    protected AppInfoModel appInfo = AppInfoModel.INSTANCE;

    /**
     * Registering a second Store under an existing name replaces the entry, so only the latest
     * Store is registered again on resume and removed on destroy.
     */
    private final Map<String, Store> stores = new HashMap<>();
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lvc = new ProgressBar(this);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            // Starts false, so an onAvailable with no earlier onLost posts nothing. After a loss,
            // only the first returning network posts the event, and the flag resets.
            private boolean lost;

            @Override
            public void onLost(Network network) {
                lost = true;
            }

            @Override
            public void onAvailable(Network network) {
                if (lost) {
                    lost = false;
                    EventBus.getDefault().post(new EventOnRefreshAfterConnectNetwork());
                }
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // Unregistered in onDestroy using this same callback object.
        getSystemService(ConnectivityManager.class).registerNetworkCallback(request, networkCallback);
    }

    /** 回到前台时重新注册本页的 Store：其他页面可能已替换或注销同名 Store */
    @Override
    protected void onResume() {
        super.onResume();
        // Map.forEach supplies (name, store), which matches the parameters of
        // Dispatcher.register(name, store).
        stores.forEach(Dispatcher.INSTANCE::register);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        // Unregisters by Store object rather than by name.
        for (Store store : stores.values()) {
            Dispatcher.INSTANCE.unregister(store);
        }
        stores.clear();
    }

    /** 初始化数据 */
    protected void initData() {
    }

    /** 初始化视图 */
    protected void initView() {
    }

    /** 检查新版本，有新版本时弹出更新提示 */
    protected void checkUpdate() {
        new HNClientFactory().getUpdateInfo(new HNCallback<AppVersion, HNError>() {
            @Override
            public void onSuccess(AppVersion appVersion) {
                // isFinishing stops the dialog from appearing on a closing screen. The dialog
                // shows only when the server version is strictly newer, e.g. "1.10" against a
                // local "1.9".
                if (!isFinishing() && compareVersion(appVersion.getVersionName(), CommonUtil.getVersionName(BaseActivity.this)) > 0) {
                    showUpdateDialog(appVersion);
                }
            }

            @Override
            public void onFail(HNError error) {
                Logger.i("检查更新失败：" + error.getMessage());
            }
        });
    }

    /** 退出应用 */
    protected void exit() {
        finishAffinity();
    }

    /** 隐藏加载框 */
    protected void hideLoading() {
        lvc.setVisibility(View.GONE);
    }

    /** 按 id 查找视图 */
    protected <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /** 显示隐私政策，同意后执行 onAgree */
    protected void showPrivacyPolicy(Runnable onAgree) {
        AppConfigModel config = AppInfoUtils.getAppConfigs(this);
        new AlertDialog.Builder(this)
                .setTitle("隐私政策")
                .setMessage(config.getPrivacy())
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // Agreement is saved before onAgree runs, so any work started there already
                    // sees it.
                    AppInfoUtils.setAgreePrivacy(this, true);
                    onAgree.run();
                })
                .setNegativeButton("不同意", (dialog, which) -> {
                    // The dialog cannot be cancelled, and declining exits only when the config
                    // asks for it. Otherwise the dialog just closes, nothing is saved and onAgree
                    // does not run.
                    if (config.isExitAfterDisagreePrivacy()) {
                        exit();
                    }
                })
                .show();
    }

    /** 注册 Store，页面销毁时自动注销 */
    protected void registerStore(String name, Store store) {
        // Registers the Store immediately and records the pair, so onResume can register it again
        // and onDestroy can remove it.
        Dispatcher.INSTANCE.register(name, store);
        stores.put(name, store);
    }

    /** 注册页面用到的所有 Store */
    public void registerStores() {
    }

    /** 弹出更新对话框，强制更新时无法关闭 */
    private void showUpdateDialog(AppVersion appVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(appVersion.getUpdateNote())
                .setPositiveButton("立即更新", (dialog, which) -> openApkUrl(appVersion));
        // A forced update has no negative button and cannot be dismissed with back or an outside
        // touch.
        if (appVersion.isForceUpdate()) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("以后再说", null).setCancelable(true);
        }
        AlertDialog dialog = builder.show();
        // getButton returns the button only after show(). Setting a new listener replaces the
        // default one that dismisses the dialog.
        if (appVersion.isForceUpdate()) {
            // 强制更新：点击后不关闭对话框
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> openApkUrl(appVersion));
        }
    }

    /** 打开安装包下载地址 */
    private void openApkUrl(AppVersion appVersion) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getApkUrl())));
    }

    /** 比较点分版本号，a 新于 b 时返回正数 */
    private static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped; "1.2.3" gives three parts.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        // Missing parts count as 0 and parts compare as numbers, so "2.0" equals "2" and "1.10"
        // beats "1.9" because 10 > 9.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            long numA = i < partsA.length ? parseVersionPart(partsA[i]) : 0;
            long numB = i < partsB.length ? parseVersionPart(partsB[i]) : 0;
            if (numA != numB) {
                return Long.compare(numA, numB);
            }
        }
        return 0;
    }

    /** 取版本号一段中的数字，没有数字时为 0 */
    private static long parseVersionPart(String part) {
        // Keeps only the digits of a part, so "2.1rc" compares equal to "2.1" and a part with no
        // digits counts as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
