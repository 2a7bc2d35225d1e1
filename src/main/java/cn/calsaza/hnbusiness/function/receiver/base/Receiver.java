package cn.calsaza.hnbusiness.function.receiver.base;

import cn.calsaza.hnbusiness.function.listener.ResultListener;

import java.util.Map;

/**
 * 命令接收者
 */
public interface Receiver {

    /** 执行操作，listener 可为 null */
    void action(Map params, ResultListener listener);
}
