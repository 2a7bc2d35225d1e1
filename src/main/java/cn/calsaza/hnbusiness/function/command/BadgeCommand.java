/*
 * Binds a BadgeReceiver, so running this command sets or clears the launcher badge.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.BadgeReceiver;

/**
 * 角标命令
 */
public class BadgeCommand extends Command {

    /** 构造命令 */
    public BadgeCommand(BadgeReceiver receiver) {
        super(receiver);
    }
}
