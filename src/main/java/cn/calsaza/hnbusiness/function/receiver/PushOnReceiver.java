package cn.calsaza.hnbusiness.function.receiver;

import android.content.Context;

import cn.calsaza.hnbusiness.HNInitial;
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

    private static Context context(Map params) {
        Object activity = params.get("activity");
        return activity != null ? (Context) activity : HNInitial.getSingleton().getContext();
    }
}
