/*
 * Binds a PushUnBindReceiver, so running it unbinds the userID push alias and reports whether that
 * worked.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.PushUnBindReceiver;

/**
 * 推送解绑别名命令
 */
public class PushUnBindCommand extends Command {

    /** 构造命令 */
    public PushUnBindCommand(PushUnBindReceiver receiver) {
        super(receiver);
    }
}
