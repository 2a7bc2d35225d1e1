package cn.calsaza.hnbusiness.uiplatform.webview;

import android.webkit.WebChromeClient;

/** 桥接 WebView 的 ChromeClient */
public class BridgeWebChromeClient extends WebChromeClient {
}
