/*
 * Unbinds the userID push alias through PushService. Unlike binding, it leaves the saved
 * "pushPassport" value untouched and only reports the boolean result.
 */
package cn.calsaza.hnbusiness.function.receiver;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;

import java.util.Map;

import push.PushService;

/**
 * 推送解绑别名
 */
public class PushUnBindReceiver implements Receiver {

    /** 解绑 userID 推送别名 */
    @Override
    public void action(Map params, ResultListener listener) {
        boolean result = PushService.unbindAlias(context(params), (String) params.get("userID"));
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
