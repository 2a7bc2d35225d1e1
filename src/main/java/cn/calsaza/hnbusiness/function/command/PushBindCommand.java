/*
 * Binds a PushBindReceiver, so running it binds the userID push alias and records it on success.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.PushBindReceiver;

/**
 * 推送绑定别名命令
 */
public class PushBindCommand extends Command {

    /** 构造命令 */
    public PushBindCommand(PushBindReceiver receiver) {
        super(receiver);
    }
}
