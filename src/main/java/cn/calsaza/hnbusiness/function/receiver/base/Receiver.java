/*
 * Receiver side of the command pattern, where each implementation performs one action driven by a
 * raw params map.
 */
package cn.calsaza.hnbusiness.function.receiver.base;

import android.content.Context;

import cn.calsaza.hnbusiness.HNInitial;
import cn.calsaza.hnbusiness.function.listener.ResultListener;

import java.util.Map;

/**
 * 命令接收者
 */
public interface Receiver {

    /** 执行操作，listener 可为 null */
    void action(Map params, ResultListener listener);

    /** 操作用的 Context：参数里的 activity，没有时用应用 Context */
    default Context context(Map params) {
        Object activity = params.get("activity");
        // Falls back to the Context saved by HNInitial.init, which is null if init has not run. A
        // non-Context "activity" value throws ClassCastException.
        return activity != null ? (Context) activity : HNInitial.getSingleton().getContext();
    }
}
