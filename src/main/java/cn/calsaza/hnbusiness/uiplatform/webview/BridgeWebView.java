/*
 * WebView with a two-way message bridge between page script and native code. Native handlers are
 * registered by name. Page calls arrive as JSON through send and are moved to the main thread.
 * handleMessage then routes each one either to a pending native callback, when it carries
 * responseId, or to a registered handler. Native calls to page handlers and replies to page calls
 * both go through dispatchToPage, which evaluates the page-side receiver. On both sides, callback
 * ids match each request with at most one delivered reply.
 */
package cn.calsaza.hnbusiness.uiplatform.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

/** 带 JS 桥的 WebView：页面与原生互相调用 */
public class BridgeWebView extends WebView {

    /** 页面可见的 @JavascriptInterface 对象名 */
    public static final String JS_INTERFACE = "HNJSBridge";

    /** 注入页面的桥脚本：定义 window.WebViewJavascriptBridge 并发出就绪事件 */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={};var callbacks={};var uid=1;"
            + "function send(msg){window." + JS_INTERFACE + ".send(JSON.stringify(msg));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){"
            + "var msg={handlerName:name,data:data};"
            + "if(typeof callback==='function'){var id='cb_'+(uid++)+'_'+new Date().getTime();"
            + "callbacks[id]=callback;msg.callbackId=id;}"
            + "send(msg);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "_handleMessageFromNative:function(msg){"
            + "if(typeof msg==='string'){msg=JSON.parse(msg);}"
            + "if(msg.responseId){var cb=callbacks[msg.responseId];"
            + "if(cb){delete callbacks[msg.responseId];cb(msg.responseData);}return;}"
            + "var handler=handlers[msg.handlerName];if(!handler){return;}"
            + "var callbackId=msg.callbackId;"
            + "handler(msg.data,function(resp){"
            + "if(callbackId){send({responseId:callbackId,responseData:resp});}});}"
            + "};"
            + "var event=document.createEvent('Events');"
            + "event.initEvent('WebViewJavascriptBridgeReady');"
            + "event.bridge=window.WebViewJavascriptBridge;"
            + "document.dispatchEvent(event);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registering the same name again replaces the earlier handler. A page call to a name missing
     * from this map is dropped, so its page callback never runs.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending native callbacks keyed by callbackId, each removed when its reply arrives.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long uniqueId = 0;
    private XRefreshView refreshView;

    /** 代码创建 */
    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    /** 布局创建 */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** 布局创建（带样式） */
    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Pages reach this object as window.HNJSBridge. On API 17 and above only
        // @JavascriptInterface methods are exposed, which here means send alone.
        addJavascriptInterface(this, JS_INTERFACE);
    }

    /** 注册页面可调用的原生方法 */
    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** 调用页面注册的方法，callback 收到页面的应答 */
    public void callHandler(String name, String data, CallBackFunction callback) {
        JSONObject msg = new JSONObject();
        msg.put("handlerName", name);
        msg.put("data", data);
        if (callback != null) {
            // Each call with a callback gets a new id, e.g. the third becomes "native_cb_3_"
            // followed by the current milliseconds.
            String callbackId = "native_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
            callbacks.put(callbackId, callback);
            msg.put("callbackId", callbackId);
        }
        // The bridge script must already be injected in the current page, because the evaluated
        // call targets WebViewJavascriptBridge._handleMessageFromNative.
        dispatchToPage(msg);
    }

    /** 保存下拉刷新容器 */
    public void setLinearLayout(XRefreshView view) {
        this.refreshView = view;
    }

    /** 向当前页面注入桥脚本 */
    public void injectBridge() {
        // The script returns early if the bridge already exists. Calling this after every page
        // finish therefore defines it once per document and fires WebViewJavascriptBridgeReady
        // once.
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** 页面发来消息（JS 线程调用），转到主线程处理 */
    @JavascriptInterface
    public void send(String messageJson) {
        // Runs on the WebView's JavaScript thread, not the main thread. Posting keeps all map
        // access and evaluateJavascript calls on the main thread.
        mainHandler.post(() -> handleMessage(messageJson));
    }

    private void handleMessage(String messageJson) {
        JSONObject msg = JSON.parseObject(messageJson);
        String responseId = msg.getString("responseId");
        // A responseId marks the page's answer to an earlier callHandler. remove makes each native
        // callback fire at most once, and unknown ids are ignored.
        if (responseId != null) {
            CallBackFunction callback = callbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(textOf(msg.get("responseData")));
            }
            return;
        }
        BridgeHandler handler = handlers.get(msg.getString("handlerName"));
        if (handler == null) {
            return;
        }
        String callbackId = msg.getString("callbackId");
        // The responder replies only when the page supplied a callbackId. Calling it again sends
        // another message, which the page ignores after the first.
        handler.handler(textOf(msg.get("data")), data -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            response.put("responseId", callbackId);
            response.put("responseData", data);
            dispatchToPage(response);
        });
    }

    private static String textOf(Object value) {
        // Strings pass through unchanged and null stays null. Objects, arrays and numbers are
        // serialized again, e.g. {"a":1} becomes the text {"a":1} and 5 becomes "5".
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return JSON.toJSONString(value);
    }

    private void dispatchToPage(JSONObject msg) {
        // U+2028 and U+2029 are legal inside JSON strings but end lines in older JavaScript string
        // literals. They are escaped before the JSON is embedded as script source.
        String json = msg.toJSONString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + json + ");", null);
    }
}
