/*
 * Binds a PushOnReceiver, so running it resumes push through PushService and reports the boolean
 * result.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.PushOnReceiver;

/**
 * 开启推送命令
 */
public class PushOnCommand extends Command {

    /** 构造命令 */
    public PushOnCommand(PushOnReceiver receiver) {
        super(receiver);
    }
}
