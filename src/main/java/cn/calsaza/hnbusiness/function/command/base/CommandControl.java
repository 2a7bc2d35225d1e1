/*
 * Invoker that runs any Command with the given parameters and listener. It keeps no state or
 * history between calls.
 */
package cn.calsaza.hnbusiness.function.command.base;

import cn.calsaza.hnbusiness.function.listener.ResultListener;

import java.util.Map;

/**
 * 命令调用者
 */
public class CommandControl {

    /** 执行命令 */
    public void doCommand(Command command, Map params, ResultListener listener) {
        command.execute(params, listener);
    }
}
