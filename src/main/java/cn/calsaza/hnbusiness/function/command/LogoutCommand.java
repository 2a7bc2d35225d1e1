/*
 * Binds a LogoutReceiver, so running it resets the stored account ID to -1 and reports true.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.LogoutReceiver;

/**
 * 退出登录命令
 */
public class LogoutCommand extends Command {

    /** 构造命令 */
    public LogoutCommand(LogoutReceiver receiver) {
        super(receiver);
    }
}
