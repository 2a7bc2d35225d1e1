/*
 * Base for stores that handle actions of type T. onAction copies the activity, bridge WebView and
 * status listener from the action's data into fields for subclasses, and each store owns one
 * CommandControl for running commands.
 */
package cn.calsaza.hnbusiness.business.store.base;

import androidx.fragment.app.FragmentActivity;

import cn.calsaza.hnbusiness.business.actions.base.ActionsCreator;
import cn.calsaza.hnbusiness.business.actions.base.BaseAction;
import cn.calsaza.hnbusiness.function.command.base.CommandControl;
import cn.calsaza.hnbusiness.function.listener.StatusListener;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;

import java.util.Map;

/**
 * Store 基类
 */
public abstract class Store<T extends BaseAction> {

    protected FragmentActivity activity;
    protected BridgeWebView webView;
    protected StatusListener statusListener;
    protected final CommandControl control = new CommandControl();

    /** 处理 Action：取出 Activity、WebView 和状态监听 */
    public void onAction(T action) {
        Map<String, Object> data = action.getData();
        // An absent key leaves the field null, and a value of the wrong type throws
        // ClassCastException here.
        activity = (FragmentActivity) data.get(ActionsCreator.PARAMS_ACTIVITY);
        webView = (BridgeWebView) data.get(ActionsCreator.PARAMS_WEBVIEW);
        statusListener = (StatusListener) data.get(ActionsCreator.PARAMS_STATUS_LISTENER);
    }
}
