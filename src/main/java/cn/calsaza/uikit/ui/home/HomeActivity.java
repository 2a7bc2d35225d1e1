/*
 * Hosts the app's web pages in a bridge-enabled WebView and connects page requests to native
 * features such as location, SMS, QR scanning, file picking and image saving. A launch intent
 * carries a LoadUrl parcel whose advert flag decides isHome, which then chooses back handling,
 * swipe-back and whether update checks and order polling run. initView wires the WebView clients,
 * pull-to-refresh and the offline view, then loads the start URL, while onResume rebuilds all
 * bridge handlers with a new ActionsCreator. Boolean flags shared by the touch, gesture and page
 * callbacks decide whether a navigation opens a new HomeActivity or stays in place. EventBus
 * subscriptions registered in onCreate reload the page and show or hide the new-order banner.
 */
package cn.calsaza.uikit.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.calsaza.hnbusiness.HNInitial;
import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.actions.base.ActionsCreator;
import cn.calsaza.hnbusiness.business.event.EventOnForcePageReload;
import cn.calsaza.hnbusiness.business.event.EventOnPageRefresh;
import cn.calsaza.hnbusiness.business.store.AppStore;
import cn.calsaza.hnbusiness.business.store.WeChatStore;
import cn.calsaza.hnbusiness.function.cookie.CookieUtils;
import cn.calsaza.hnbusiness.function.event.EventOnViewDetail;
import cn.calsaza.hnbusiness.function.listener.StatusListener;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.function.util.CookieRealmHelper;
import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.uiplatform.headview.CustomHeadView;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebChromeClient;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebViewClient;
import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.common.event.EventOnRefreshAfterConnectNetwork;
import cn.calsaza.uikit.common.helper.AlbumUtils;
import cn.calsaza.uikit.location.LocationHelper;
import cn.calsaza.uikit.model.EventOnCheckNewOrder;
import cn.calsaza.uikit.model.EventOnCloseNotice;
import cn.calsaza.uikit.model.LoadUrl;
import cn.calsaza.uikit.model.LocationInfo;
import cn.calsaza.uikit.model.OrderInfo;
import cn.calsaza.uikit.service.CheckNewOrderService;
import cn.calsaza.uikit.ui.permission.PermissionHelper;
import cn.calsaza.uikit.ui.permission.PermissionRequestHintView;
import cn.calsaza.uikit.ui.permission.RequestPermissionListener;
import cn.calsaza.uikit.ui.scan.ScanActivity;
import cn.calsaza.uikit.ui.widget.OfflineView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;

import java.util.Hashtable;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomeActivity extends BaseActivity {

    /**
     * Bundle key for the LoadUrl parcel; initData reads it back to pick the URL and decide whether
     * this instance is home.
     */
    private static final String EXTRA_LOAD_URL = "cn.calsaza.uikit.ui.loadUrl";
    /**
     * Bundle key for the optional canBack flag, set only by open(Context, String, boolean); when
     * absent, initData reads false.
     */
    private static final String EXTRA_CAN_BACK = "LoadActivity.canBack";
    private final String TAG = "HomeActivity";
    /**
     * Set to this in onCreate; the permission and location callbacks check it for null before
     * using it.
     */
    private Context context;
    private BridgeWebView bwvContent = null;
    private XRefreshView refreshView = null;
    private RelativeLayout rootContent = null;

    /**
     * True unless the launch LoadUrl is an advert load; controls back handling, swipe-back, the
     * update check and first-load order polling.
     */
    private boolean isHome;
    private boolean canBack;
    /**
     * Last known page URL: onNewPage updates it when navigation stays in this activity, and
     * reloads, refresh events and offline retries load it again.
     */
    private String url;

    private GestureDetector mGestureDetector;

    /**
     * Pending file-chooser callback from the WebView; onActivityResult for request 999 answers it
     * once and then clears it.
     */
    public ValueCallback<Uri[]> mUploadMessage = null;
    /**
     * Callback from the page's QR scan action, answered with the scan text in onActivityResult for
     * request 997.
     */
    private CallBackFunction function = null;
    private ActionsCreator actionsCreator = null;
    /**
     * Bridge callbacks keyed by action name; only "getGeocoder" is stored, and each new geocoder
     * request replaces the previous callback.
     */
    private Hashtable<String, CallBackFunction> functionMap = new Hashtable<>();
    private OfflineView offlineView;

    /**
     * Set when a page error swaps the WebView for the offline view, so repeated errors are ignored
     * and onPageFinished leaves the offline view up.
     */
    private boolean isShowErrorPage = false;
    /**
     * Opened by a touch-down or a swipe-edge touch on a non-home page, and closed by scroll,
     * fling, long press, finished loads, pause and reloads; while open, onNewPage sends the link
     * to a new HomeActivity.
     */
    private boolean canLoadNewPage = false;
    /**
     * While true the WebView's touch listener consumes every event, so neither the page nor the
     * gesture detector sees it; cleared once load progress passes 20.
     */
    private boolean isInterceptTouch = true;
    /**
     * Feeds shouldOverrideUrlLoading; set after opening a new screen, dialling or texting, and
     * cleared on resume, same-page opens and retries.
     */
    private boolean isLimitLoadInCurrentPage = false;
    /**
     * Follows resume and pause so EventOnPageRefresh reloads only the visible instance.
     */
    private boolean isPageActivated = true;
    /**
     * Lets the home instance start the new-order polling service on its first finished page only.
     */
    private boolean isFirstLoad = true;
    /**
     * Number captured by onSendMsg and used by requestSendMsgPermission once SEND_SMS is granted.
     */
    private String mPhone = "";
    private String mSendMsgPermissionHintModel;

    /**
     * Localised texts loaded in onCreate and passed to permission hints and album-save toasts.
     */
    private String locationPermissionHintModel;
    private String saveImageToAlbumToastModel;
    private String sendMsgPermissionNeverAskModel;
    private String livePermissionNeverAskModel;
    private String cameraPermissionHintModel;
    private String writeStoragePermissionNeverAskModel;
    private String recordPermissionNeverAskModel;
    private String locationPermissionNeverAskModel;
    private String toastSaveToAlbumModel;

    /**
     * Chooses saveBase64Bitmap or saveOnlineBitmap for imageData; the save listener in
     * showSaveImage sets it false.
     */
    private boolean isSavedBase64;
    private String imageData;
    /**
     * Bottom banner for new orders; null whenever no banner is tracked, so the next order event
     * builds a fresh one.
     */
    private OrderNoticeView orderNoticeView;

    private PermissionRequestHintView sendMsgPermissionRequestHintView;
    private PermissionRequestHintView livePermissionRequestHintView;
    private PermissionRequestHintView storagePermissionRequestHintView;
    private PermissionRequestHintView recordPermissionRequestHintView;
    private PermissionRequestHintView locatePermissionRequestHintView;

    /**
     * Granted path: removes the explanatory hint, then hands mPhone to the messaging helper.
     */
    @NeedsPermission(Manifest.permission.SEND_SMS)
    void requestSendMsgPermission() {
        PermissionHelper.dismissRequestPermission(sendMsgPermissionRequestHintView);
        CommonUtil.sendMsg(this, mPhone);
    }

    /**
     * Denied this time: only the hint is removed and no message is sent.
     */
    @OnPermissionDenied(Manifest.permission.SEND_SMS)
    void showSendMsgPermissionDenied() {
        PermissionHelper.dismissRequestPermission(sendMsgPermissionRequestHintView);
    }

    /**
     * Permanently denied: shows the SMS never-ask text against the same hint view.
     */
    @OnNeverAskAgain(Manifest.permission.SEND_SMS)
    void showSendMsgPermissionNeverAskAgain() {
        PermissionHelper.showPermissionNeverAskHint(this, sendMsgPermissionNeverAskModel, sendMsgPermissionRequestHintView);
    }

    /**
     * Runs with location granted and answers the stored getGeocoder callback with JSON of the form
     * {"point":{"lng":x,"lat":y}}. A locate failure falls back to the coordinates LocationUtils
     * already holds, so the page still receives a point.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void requestLocationPermission() {
        PermissionHelper.dismissRequestPermission(locatePermissionRequestHintView);
        if (null == context) {
            return;
        }
        new LocationHelper(context).startLocate(new HNCallback<LocationInfo, HNError>() {
            @Override
            public void onFail(HNError error) {
                if (null == context) {
                    return;
                }
                JSONObject jsonObj = new JSONObject();
                JSONObject pointObj = new JSONObject();
                pointObj.put("lng", LocationUtils.getCurrentLongitude(context));
                pointObj.put("lat", LocationUtils.getCurrentLatitude(context));
                jsonObj.put("point", pointObj);
                // The callback is looked up when the answer arrives, so if the page asked again
                // meanwhile, the newer callback receives this result.
                CallBackFunction function = functionMap.get("getGeocoder");
                if (function != null) {
                    function.onCallBack(jsonObj.toJSONString());
                }
            }

            @Override
            public void onSuccess(LocationInfo info) {
                if (null == context) {
                    return;
                }
                JSONObject jsonObj = new JSONObject();
                JSONObject pointObj = new JSONObject();
                pointObj.put("lng", info.getLongitude());
                pointObj.put("lat", info.getLatitude());
                jsonObj.put("point", pointObj);
                CallBackFunction function = functionMap.get("getGeocoder");
                if (function != null) {
                    function.onCallBack(jsonObj.toJSONString());
                }
            }
        });
    }

    /**
     * Denial answers the page with an empty string instead of leaving the geocoder callback
     * unanswered.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showLocationDenied() {
        CallBackFunction function = functionMap.get("getGeocoder");
        if (function != null) {
            function.onCallBack("");
        }
        PermissionHelper.dismissRequestPermission(locatePermissionRequestHintView);
    }

    /**
     * Same empty answer as a plain denial, followed by the location never-ask hint.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showLocationNeverAskAgain() {
        CallBackFunction function = functionMap.get("getGeocoder");
        if (function != null) {
            function.onCallBack("");
        }
        PermissionHelper.showPermissionNeverAskHint(this, locationPermissionNeverAskModel, locatePermissionRequestHintView);
    }

    /**
     * Granted path for saving: isSavedBase64 picks the Base64 helper or the online helper for
     * imageData.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void requestWriteStoragePermission() {
        PermissionHelper.dismissRequestPermission(storagePermissionRequestHintView);
        if (isSavedBase64) {
            AlbumUtils.saveBase64Bitmap(context, imageData, saveImageToAlbumToastModel, null);
        } else {
            AlbumUtils.saveOnlineBitmap(context, imageData, saveImageToAlbumToastModel);
        }
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showWriteStoragePermissionDenied() {
        PermissionHelper.dismissRequestPermission(storagePermissionRequestHintView);
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showWriteStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionNeverAskHint(this, writeStoragePermissionNeverAskModel, storagePermissionRequestHintView);
    }

    /**
     * Forwards the result to the dispatcher, which calls the matching granted, denied or never-ask
     * method above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Starts a fresh home instance: NEW_TASK with CLEAR_TASK drops the existing task, and the
     * false advert flag is what initData reads when deciding home.
     */
    public static void openHome(Activity activity, String url) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_LOAD_URL, new LoadUrl(url, false));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Also clears the task, but passes the advert flag as true, so isHome ends up false and back
     * uses the non-home branches.
     */
    public static void openFromPopupPush(Context context, String url) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_LOAD_URL, new LoadUrl(url, true));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Stacks a non-home instance on the current task; onNewPage uses it to open a tapped link in a
     * new screen.
     */
    public static void open(Context context, String url) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_LOAD_URL, new LoadUrl(url, true));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as open(Context, String), also storing canBack so back simply finishes this instance.
     */
    public static void open(Context context, String url, boolean canBack) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_LOAD_URL, new LoadUrl(url, true));
        bundle.putBoolean(EXTRA_CAN_BACK, canBack);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads isHome and loads url.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        this.context = this;
        locationPermissionHintModel = getString(R.string.permission_hint_location);
        mSendMsgPermissionHintModel = getString(R.string.permission_hint_send_msg);
        saveImageToAlbumToastModel = getString(R.string.toast_save_to_album);
        sendMsgPermissionNeverAskModel = getString(R.string.send_msg_permission_never_ask_hint);
        livePermissionNeverAskModel = getString(R.string.video_live_permission_never_ask_hint);
        cameraPermissionHintModel = getString(R.string.image_capture_permission_never_ask_hint);
        writeStoragePermissionNeverAskModel = getString(R.string.file_storage_permission_never_ask_hint);
        recordPermissionNeverAskModel = getString(R.string.record_permission_never_ask_hint);
        locationPermissionNeverAskModel = getString(R.string.location_permission_never_ask_hint);
        toastSaveToAlbumModel = getString(R.string.toast_save_to_album);
        setContentView(R.layout.activity_load);
        registerStores();
        initData();
        initView();
        refreshText();
    }

    /**
     * Each return to the screen unlocks in-place loading and replaces the bridge with a new
     * ActionsCreator and freshly registered handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPageActivated = true;
        isLimitLoadInCurrentPage = false;
        initWebView();
    }

    /**
     * Closes the tap window and marks the page inactive so refresh events skip it; the loading
     * view is hidden when present.
     */
    @Override
    protected void onPause() {
        super.onPause();
        canLoadNewPage = false;
        isPageActivated = false;
        if (lvc != null) {
            hideLoading();
        }
    }

    /**
     * After unregistering from EventBus, stops, clears and destroys the WebView; nulling
     * bwvContent turns load() and the other guarded callbacks into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null == bwvContent) {
            return;
        }
        bwvContent.stopLoading();
        bwvContent.clearCache(true);
        bwvContent.clearHistory();
        bwvContent.removeAllViews();
        bwvContent.destroy();
        bwvContent = null;
    }

    /**
     * Only the home instance runs the update check.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isHome) {
            super.checkUpdate();
        }
    }

    /**
     * Home calls exit(), a canBack instance finishes itself, and any other instance uses the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isHome) {
            exit();
        } else {
            if (canBack) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * No extras gives a non-home page on Constant.BASE_URL. With extras, a missing LoadUrl still
     * counts as home; for example, extras without the LoadUrl key give isHome true, url ""
     * replaced by BASE_URL, and canBack false.
     */
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (null == intent || null == intent.getExtras()) {
            isHome = false;
            url = Constant.BASE_URL;
        } else {
            Bundle bundle = intent.getExtras();
            LoadUrl loadUrlExtra = bundle.getParcelable(EXTRA_LOAD_URL);
            isHome = null == loadUrlExtra || !loadUrlExtra.isAdvLoad();
            url = null == loadUrlExtra ? "" : loadUrlExtra.getUrl();
            canBack = bundle.getBoolean(EXTRA_CAN_BACK, false);
            if (TextUtils.isEmpty(url)) {
                url = Constant.BASE_URL;
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Swipe-back is off on home and limited to the left edge elsewhere.
        if (isHome) {
            getSwipeBackLayout().setEnableGesture(false);
        } else {
            getSwipeBackLayout().setEnableGesture(true);
            getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        }
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                canLoadNewPage = !isHome;
            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
        sendMsgPermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this, getString(R.string.send_msg_request_permission_title), getString(R.string.send_msg_request_permission_desc));
        livePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this, getString(R.string.video_live_request_permission_title), getString(R.string.video_live_request_permission_desc));
        storagePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this, getString(R.string.file_storage_request_permission_title), getString(R.string.file_storage_request_permission_desc));
        recordPermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this, getString(R.string.record_request_permission_title), getString(R.string.record_request_permission_desc));
        locatePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this, getString(R.string.location_request_permission_title), getString(R.string.location_request_permission_desc));
        offlineView = getView(R.id.view_offline);
        // Retrying from the offline view resets every navigation flag, shows the WebView again and
        // reloads the last known url.
        offlineView.setOnClickListener(view -> {
            isShowErrorPage = false;
            isLimitLoadInCurrentPage = false;
            canLoadNewPage = false;
            if (bwvContent != null) {
                bwvContent.setVisibility(View.VISIBLE);
                load(url);
            }
        });
        rootContent = getView(R.id.rl_content);
        refreshView = getView(R.id.refreshLayout);
        bwvContent = getView(R.id.bwv_content);
        mGestureDetector = new GestureDetector(this, new MainGestureDetectorListener());
        // Until isInterceptTouch clears, touches are consumed here; afterwards they pass through
        // the gesture detector, whose listener returns false, so the WebView still handles them.
        bwvContent.setOnTouchListener((v, event) -> {
            if (isInterceptTouch) {
                return true;
            }
            return mGestureDetector.onTouchEvent(event);
        });
        bwvContent.setLinearLayout(refreshView);
        // Centres the inherited loading view lvc as a 50dp square over the content.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.hn_50dp), (int) getResources().getDimension(R.dimen.hn_50dp));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootContent.addView(lvc, lp);
        refreshView.setCustomHeaderView(new CustomHeadView(this));
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveFootWhenDisablePullLoadMore(false);
        // Load-more stays off, and the bottom check always answers false.
        refreshView.setOnBottomLoadMoreTime(() -> false);
        // Pull-to-refresh starts disabled until the page sends setDragRefresh with "on".
        disableRefresh();
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (isPullDown) {
                    canLoadNewPage = false;
                    isShowErrorPage = false;
                    actionsCreator.do_hideNavigationBar();
                    load(bwvContent.getUrl());
                } else {
                    actionsCreator.do_showNavigationBar();
                }
            }
        });
        bwvContent.setWebViewClient(new BridgeWebViewClient(bwvContent) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Any finished load ends the tap window; the offline view is hidden unless an
                // error has put it up.
                super.onPageFinished(webView, url);
                canLoadNewPage = false;
                if (!isShowErrorPage) {
                    offlineView.setVisibility(View.GONE);
                }
                if (isHome && isFirstLoad) {
                    isFirstLoad = false;
                    new CheckNewOrderService().startCheckNewOrder(HomeActivity.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url) && isLimitLoadInCurrentPage;
            }

            // A URL arriving right after a user tap opens in a new HomeActivity and locks this
            // page; otherwise the page navigated on its own and only url is updated for later
            // reloads.
            @Override
            public void onNewPage(String newUrl) {
                if (TextUtils.isEmpty(newUrl)) {
                    return;
                }
                if (canLoadNewPage) {
                    isLimitLoadInCurrentPage = true;
                    open(HomeActivity.this, newUrl);
                    canLoadNewPage = false;
                } else {
                    HomeActivity.this.url = newUrl;
                }
            }

            // Loads in place and unlocks, whatever the state of the tap window.
            @Override
            public void onCurrentPageOpen(String newUrl) {
                isLimitLoadInCurrentPage = false;
                if (bwvContent != null) {
                    load(newUrl);
                }
            }

            // Locks the current page before handing a non-empty number to the dialler.
            @Override
            public void onCallPhone(String action, String number) {
                if (!TextUtils.isEmpty(number)) {
                    isLimitLoadInCurrentPage = true;
                    CommonUtil.goToDial(HomeActivity.this, number);
                }
            }

            // Stores the number for requestSendMsgPermission, then asks for SEND_SMS; when not yet
            // granted, the explanatory hint is shown before the dispatcher request.
            @Override
            public void onSendMsg(String action, String number) {
                if (!TextUtils.isEmpty(number)) {
                    isLimitLoadInCurrentPage = true;
                    mPhone = number;
                    PermissionHelper.requestPermission(HomeActivity.this, new String[]{Manifest.permission.SEND_SMS}, new RequestPermissionListener() {
                        @Override
                        public void onPermissionDenied() {
                            PermissionHelper.showRequestPermission(HomeActivity.this, sendMsgPermissionRequestHintView);
                            HomeActivityPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(HomeActivity.this);
                        }

                        @Override
                        public void onPermissionAgree() {
                            HomeActivityPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(HomeActivity.this);
                        }
                    });
                }
            }

            // The first error hides the WebView and shows the offline view; later errors return
            // early until a retry or network event clears isShowErrorPage.
            @Override
            public void onPageError(String error) {
                if (isShowErrorPage) {
                    return;
                }
                isShowErrorPage = true;
                if (bwvContent != null) {
                    bwvContent.setVisibility(View.GONE);
                }
                if (offlineView != null) {
                    offlineView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Downloads are not handled in the app; the URL goes to whichever activity handles
        // ACTION_VIEW.
        bwvContent.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        bwvContent.setWebChromeClient(new BridgeWebChromeClient() {

            // Returning true means the WebView waits for filePathCallback to be answered;
            // onActivityResult for request 999 answers it with the picked Uri or null.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooser(filePathCallback);
                return true;
            }

            void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
                mUploadMessage = uploadMsg;
                CommonUtil.openFunction(HomeActivity.this, 999);
            }

            // Above 20 the page gets touches; above 70 the refresh header stops, appInfo is marked
            // loaded and the loading view hides. Progress reported as 50 then 100 unlocks touch at
            // 50 and finishes at 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //html加载完成之后，滚动条隐藏
                if (newProgress > 20) {
                    isInterceptTouch = false;
                }
                if (newProgress > 70) {
                    refreshView.stopRefresh();
                    appInfo.isLoadFinish = true;
                    hideLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Cookies for the start URL are synced before the first load.
        CookieUtils.syncCookie(getApplicationContext(), url);
        load(url);
    }

    /**
     * Shared loading step; after onDestroy nulls the WebView it does nothing.
     */
    private void load(String url) {
        if (bwvContent == null) {
            return;
        }
        bwvContent.loadUrl(url);
    }

    /**
     * Builds the bridge with the WeChat app ID and secret and registers the page's JS actions;
     * actions that wait on activity results or permissions keep their callbacks in function or
     * functionMap.
     */
    private void initWebView() {
        StatusListener statusListener = new StatusListener() {

            @Override
            public void start() {

            }

            @Override
            public void end() {

            }
        };
        actionsCreator = new ActionsCreator(this, bwvContent, statusListener)
                .withWechatAppID(HNInitial.getSingleton().getWxAppID())
                .withWechatSecret(HNInitial.getSingleton().getWxAppSecret());
        actionsCreator.init_location();
        actionsCreator.register_getAppInfo();
        actionsCreator.register_updateBadgeValue();
        actionsCreator.register_getPushStatus();
        actionsCreator.register_setPushStatus();
        actionsCreator.register_getCacheSize();
        actionsCreator.register_clearCache();
        actionsCreator.register_appLogout();
        actionsCreator.register_appLoginFinish();
        actionsCreator.register_to_map();
        // Keeps the scan callback and starts ScanActivity with request 997.
        actionsCreator.register_qr_scan(userAction -> {
            function = userAction;
            startActivityForResult(new Intent(this, ScanActivity.class), 997);
        });

        // Any value other than "on" disables pull-to-refresh.
        actionsCreator.register_setDragRefresh(flag -> {
            if (flag.equals("on")) {
                enableRefresh();
            } else {
                disableRefresh();
            }
        });
        // The callback is stored before the permission request, so whichever granted, denied or
        // never-ask handler runs can answer it.
        actionsCreator.register_getGeocoder(function -> {
            functionMap.put("getGeocoder", function);
            PermissionHelper.requestPermission(HomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new RequestPermissionListener() {
                @Override
                public void onPermissionDenied() {
                    PermissionHelper.showRequestPermission(HomeActivity.this, locatePermissionRequestHintView);
                    HomeActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(HomeActivity.this);
                }

                @Override
                public void onPermissionAgree() {
                    HomeActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(HomeActivity.this);
                }
            });
        });
        actionsCreator.register_changeLanguage();
        actionsCreator.register_back(value -> onBackPressed());
        actionsCreator.register_pageReload();
        actionsCreator.register_pageClose();
        actionsCreator.register_skipAppNavi();
        actionsCreator.register_redirectWXMiniProgram();
        // An absent model or empty image data is ignored; otherwise the save dialog opens.
        actionsCreator.register_saveImage(imageDataModel -> {
            imageData = null == imageDataModel ? "" : imageDataModel.getImageData();
            if (TextUtils.isEmpty(imageData)) {
                return;
            }
            showSaveImage(imageData);
        });
    }

    /**
     * On save, the raw image is handled as online data, and the permission request waits for
     * privacy agreement, going through showPrivacyPolicy first when it is not yet given.
     * commitAllowingStateLoss lets the dialog be added even after the activity state is saved.
     */
    private void showSaveImage(String image) {
        SaveAlbumDialogFragment fragment = SaveAlbumDialogFragment.newInstance(getApplicationContext(), 1, image);
        fragment.setOnClickSaveListener(rawImage -> {
            isSavedBase64 = false;
            imageData = rawImage;
            if (AppInfoUtils.isAgreePrivacy(getApplicationContext())) {
                requestSaveImage();
            } else {
                showPrivacyPolicy(this::requestSaveImage);
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, "")
                .commitAllowingStateLoss();
    }

    /**
     * Shows the storage hint only when not yet granted; either way the dispatcher checks and calls
     * requestWriteStoragePermission on grant.
     */
    private void requestSaveImage() {
        PermissionHelper.requestPermission(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionListener() {
            @Override
            public void onPermissionDenied() {
                PermissionHelper.showRequestPermission(HomeActivity.this, storagePermissionRequestHintView);
                HomeActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(HomeActivity.this);
            }

            @Override
            public void onPermissionAgree() {
                HomeActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(HomeActivity.this);
            }
        });
    }

    /**
     * Registers the app-config and WeChat stores under fixed names.
     */
    @Override
    public void registerStores() {
        registerStore("store_app_config", new AppStore());
        registerStore("store_wechat", new WeChatStore());
    }

    /**
     * Request 999 answers the file chooser with the picked Uri, or null when no data came back,
     * then clears it so it cannot be answered twice; request 997 handles a scan result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (mUploadMessage != null) {
                if (data != null) {
                    Uri selectedMediaUri = data.getData();
                    mUploadMessage.onReceiveValue(new Uri[]{selectedMediaUri});
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
            }
        } else if (requestCode == 997 && null != data) {
            if (null == data.getExtras()) {
                return;
            }
            String result = data.getStringExtra("result");
            // Text containing "http" whose host equals BASE_URL's host loads in place; anything
            // else, including an http URL on a different host, is shown as a toast.
            if (result.contains("http") && TextUtils.equals(Uri.parse(result).getHost(), Uri.parse(Constant.BASE_URL).getHost())) {
                load(result);
            } else {
                CommonUtil.toast(this, result);
            }
            // The page's scan callback receives the text in both cases.
            if (function != null) {
                Logger.i("scan result : " + result);
                function.onCallBack(result);
            }
        }
    }

    /**
     * A pull-down may start only while the WebView is scrolled to the very top, that is scrollY 0.
     */
    private void enableRefresh() {
        refreshView.setPullRefreshEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setOnTopRefreshTime(() -> bwvContent.getScrollY() == 0);
    }

    /**
     * The top check always answers false, so a pull never starts.
     */
    private void disableRefresh() {
        refreshView.setPullRefreshEnable(false);
        refreshView.setMoveHeadWhenDisablePullRefresh(false);
        refreshView.setOnTopRefreshTime(() -> false);
    }

    /**
     * Ignored while url is a login page. The first order adds a bottom-aligned banner, and later
     * orders refresh the one already showing; the dismiss listener clears the field so the next
     * order builds a new banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckNewOrder(EventOnCheckNewOrder event) {
        if (url.contains("login.html")) {
            return;
        }
        OrderInfo orderInfo = event.getOrderInfo();
        Logger.i(TAG + ", 收到新外卖订单，url:" + orderInfo.getUrl());
        if (orderNoticeView == null) {
            orderNoticeView = new OrderNoticeView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootContent.addView(orderNoticeView, lp);
            orderNoticeView.show(event.getOrderInfo());
        } else {
            orderNoticeView.refresh(event.getOrderInfo());
        }
        orderNoticeView.setOnOrderDismissListener(() -> {
            orderNoticeView = null;
        });
    }

    /**
     * Viewing an order's detail hides and drops the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewDetail(EventOnViewDetail event) {
        if (orderNoticeView != null) {
            orderNoticeView.hide();
            orderNoticeView = null;
        }
    }

    /**
     * Closing the notice hides and drops the banner the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseNotice(EventOnCloseNotice event) {
        if (orderNoticeView != null) {
            orderNoticeView.hide();
            orderNoticeView = null;
        }
    }

    /**
     * A language switch syncs only the language cookie from the stored app language; otherwise the
     * cookies for url are synced. Either way url reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageReload(EventOnForcePageReload event) {
        if (!event.isSwitchLang()) {
            CookieUtils.syncCookie(getApplicationContext(), url);
        } else {
            String lang = CookieRealmHelper.getAppLanguage(getApplicationContext());
            CookieUtils.syncCookieLanguage(getApplicationContext(), lang);
        }
        load(url);
    }

    /**
     * Only the resumed instance reloads, so HomeActivity pages stacked behind it ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRefresh(EventOnPageRefresh event) {
        if (isPageActivated) {
            if (bwvContent != null) {
                load(url);
            }
        }
    }

    /**
     * Same reset as the offline retry, plus hiding the offline view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshAfterConnectNetwork(EventOnRefreshAfterConnectNetwork event) {
        isShowErrorPage = false;
        isLimitLoadInCurrentPage = false;
        canLoadNewPage = false;
        load(url);
        if (offlineView != null) {
            offlineView.setVisibility(View.GONE);
        }
        if (bwvContent != null) {
            bwvContent.setVisibility(View.VISIBLE);
        }
    }

    private void refreshText() {

    }

    /**
     * Drives the tap window: a touch-down opens canLoadNewPage, and scroll, fling or long press
     * close it, so only a plain tap leaves it open for onNewPage. The methods that return a value
     * all return false, which leaves the events to the WebView.
     */
    class MainGestureDetectorListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            canLoadNewPage = true;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            canLoadNewPage = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            canLoadNewPage = false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            canLoadNewPage = false;
            return false;
        }
    }
}
