/*
 * Resumes push through PushService using the context from params, and hands PushService's boolean
 * result to the listener when one is given.
 */
package cn.calsaza.hnbusiness.function.receiver;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;

import java.util.Map;

import push.PushService;

/**
 * 开启推送
 */
public class PushOnReceiver implements Receiver {

    /** 开启推送并返回结果 */
    @Override
    public void action(Map params, ResultListener listener) {
        boolean result = PushService.resume(context(params));
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
