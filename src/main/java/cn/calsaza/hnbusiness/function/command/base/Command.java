/*
 * Command half of a command pattern. Each subclass fixes one Receiver at construction, and execute
 * forwards the raw params map and listener to it unchanged, so the receiver alone decides the
 * effect.
 */
package cn.calsaza.hnbusiness.function.command.base;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;

import java.util.Map;

/**
 * 命令基类
 */
public abstract class Command {

    private final Receiver receiver;

    protected Command(Receiver receiver) {
        this.receiver = receiver;
    }

    /** 执行命令 */
    public void execute(Map params, ResultListener listener) {
        receiver.action(params, listener);
    }
}
