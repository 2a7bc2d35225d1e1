/*
 * Binds the push alias to the userID in params. Only on success is that ID saved under
 * "pushPassport" through SPUtils, which needs HNInitial.init to have run because it reads the
 * saved application Context.
 */
package cn.calsaza.hnbusiness.function.receiver;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;
import cn.calsaza.hnbusiness.function.util.SPUtils;

import java.util.Map;

import push.PushService;

/**
 * 推送绑定别名
 */
public class PushBindReceiver implements Receiver {

    /** 以 userID 绑定推送别名，成功后保存为 pushPassport */
    @Override
    public void action(Map params, ResultListener listener) {
        String userID = (String) params.get("userID");
        boolean result = PushService.bindAlias(context(params), userID);
        if (result) {
            SPUtils.putString("pushPassport", userID);
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
