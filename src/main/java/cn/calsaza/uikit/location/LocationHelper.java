/*
 * Gets the device position once and passes it to an HNCallback. startLocate first uses the newest
 * last-known fix from the network and GPS providers and delivers it immediately. If there is none,
 * it requests a single update from the first enabled provider on the main looper and starts a
 * 15-second timeout. SingleListener lets only one of success, timeout or provider shutdown reach
 * the callback. Every success also stores the coordinates through LocationUtils.
 */
package cn.calsaza.uikit.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.common.error.NoThrowError;
import cn.calsaza.uikit.model.LocationInfo;

/** 定位助手：用系统定位服务获取当前位置 */
public class LocationHelper {
    /**
     * Time allowed for a single update before the listener reports failure.
     */
    private static final long TIMEOUT_MS = 15000;
    /**
     * Order matters: network is requested before GPS, and it wins ties between equally recent
     * last-known fixes.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};

    private final Context context;

    /** 创建定位助手 */
    public LocationHelper(Context context) {
        // Keeps the application context so that a pending request does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /** 开始定位：有最近的已知位置则直接用，否则向可用的定位源请求一次定位 */
    public void startLocate(HNCallback<LocationInfo, HNError> callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : PROVIDERS) {
                Location last = manager.getLastKnownLocation(provider);
                // Only a strictly newer fix replaces the current one. For example, a network fix
                // at time 5000 and a GPS fix at 8000 picks GPS, while equal times keep the network
                // fix.
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                // Delivered synchronously on the calling thread, before startLocate returns.
                deliver(newest, callback);
                return;
            }
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    SingleListener listener = new SingleListener(manager, callback);
                    manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                    // The timeout stays scheduled after a success; the done flag makes it do
                    // nothing then.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> listener.fail("定位超时"), TIMEOUT_MS);
                    return;
                }
            }
            // Reached when nothing is cached and neither provider is enabled.
            callback.onFail(new NoThrowError(-1, "定位服务未开启"));
        } catch (SecurityException e) {
            callback.onFail(new NoThrowError(-1, "没有定位权限"));
        }
    }

    private void deliver(Location location, HNCallback<LocationInfo, HNError> callback) {
        LocationUtils.saveLocation(context, location.getLatitude(), location.getLongitude());
        callback.onSuccess(new LocationInfo(location.getLatitude(), location.getLongitude()));
    }

    /** 单次定位监听（旧系统上其余回调是抽象方法，故全部实现） */
    private class SingleListener implements LocationListener {
        private final LocationManager manager;
        private final HNCallback<LocationInfo, HNError> callback;
        /**
         * Set by the first outcome. Updates and the timeout both run on the main looper, so this
         * plain flag needs no locking.
         */
        private boolean done;

        SingleListener(LocationManager manager, HNCallback<LocationInfo, HNError> callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!done) {
                done = true;
                deliver(location, callback);
            }
        }

        /** 没有定位结果时结束（只回调一次） */
        void fail(String message) {
            if (!done) {
                done = true;
                // Cancels the pending single-update request before reporting the failure.
                manager.removeUpdates(this);
                callback.onFail(new NoThrowError(-1, message));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only one provider was asked, so disabling it ends the request as a failure.
            fail("定位服务已关闭");
        }
    }
}
