/*
 * WebViewClient for BridgeWebView that sends link loads and errors to overridable hooks and
 * injects the bridge after each page load. All hooks are empty here, so http, https, tel and sms
 * links are swallowed unless a subclass overrides the matching hook.
 */
package cn.calsaza.hnbusiness.uiplatform.webview;

import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 桥接 WebView 的 WebViewClient：分拣链接、上报错误、页面加载完注入桥 */
public class BridgeWebViewClient extends WebViewClient {

    private static final String TEL = "tel:";
    private static final String SMS = "sms:";

    private final BridgeWebView webView;

    /** 绑定桥接 WebView */
    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /** 分拣链接：电话、短信、新页面；已处理的返回 true */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Prefix checks are case-sensitive, and only the text after the prefix is passed on, e.g.
        // "tel:12345" gives "12345".
        if (url.startsWith(TEL)) {
            onCallPhone(Intent.ACTION_DIAL, url.substring(TEL.length()));
            return true;
        }
        if (url.startsWith(SMS)) {
            onSendMsg(Intent.ACTION_SENDTO, url.substring(SMS.length()));
            return true;
        }
        // Returning true stops the WebView from loading the URL itself. Other schemes return false
        // and load normally.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            onNewPage(url);
            return true;
        }
        return false;
    }

    /** 服务器重定向在当前页打开，其余按链接分拣 */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Redirects go to onCurrentPageOpen before any scheme check, so even a redirect to a tel:
        // link is reported there.
        if (request.isRedirect()) {
            onCurrentPageOpen(url);
            return true;
        }
        return shouldOverrideUrlLoading(view, url);
    }

    /** 主框架加载出错 */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images are ignored. A null description is reported as
        // an empty string.
        if (request.isForMainFrame()) {
            onPageError(error.getDescription() == null ? "" : error.getDescription().toString());
        }
    }

    /** 加载出错（旧接口） */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Unlike the request-based overload, this one reports every error it receives, with no
        // main-frame check.
        onPageError(description);
    }

    /** 页面加载完成，注入 JS 桥 */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished load; the script's own guard keeps the bridge from being
        // defined twice.
        webView.injectBridge();
    }

    /** 打开新页面 */
    public void onNewPage(String url) {
    }

    /** 在当前页打开 */
    public void onCurrentPageOpen(String url) {
    }

    /** 拨打电话 */
    public void onCallPhone(String action, String number) {
    }

    /** 发送短信 */
    public void onSendMsg(String action, String number) {
    }

    /** 页面加载出错 */
    public void onPageError(String error) {
    }
}
