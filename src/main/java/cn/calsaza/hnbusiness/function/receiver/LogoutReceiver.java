/*
 * Logs out by writing -1 as the stored account user ID. This is the same value
 * AccountUtils.getAccountUserId returns when nothing is saved. It then reports true whenever a
 * listener is given.
 */
package cn.calsaza.hnbusiness.function.receiver;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;
import cn.calsaza.hnbusiness.function.util.AccountUtils;

import java.util.Map;

/**
 * 退出登录：清除当前账号
 */
public class LogoutReceiver implements Receiver {

    /** 清除登录账号，停止新订单轮询 */
    @Override
    public void action(Map params, ResultListener listener) {
        AccountUtils.setAccount(context(params), -1);
        if (listener != null) {
            listener.onResult(true);
        }
    }
}
