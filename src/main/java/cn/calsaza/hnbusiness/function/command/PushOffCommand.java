/*
 * Binds a PushOffReceiver, so running it stops push through PushService and reports the boolean
 * result.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.PushOffReceiver;

/**
 * 关闭推送命令
 */
public class PushOffCommand extends Command {

    /** 构造命令 */
    public PushOffCommand(PushOffReceiver receiver) {
        super(receiver);
    }
}
