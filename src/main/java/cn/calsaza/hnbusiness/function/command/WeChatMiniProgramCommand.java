/*
 * Binds a WeChatMiniProgramReceiver, so running it asks WeChat to open a release mini program page
 * and reports the send result.
 */
package cn.calsaza.hnbusiness.function.command;

import cn.calsaza.hnbusiness.function.command.base.Command;
import cn.calsaza.hnbusiness.function.receiver.WeChatMiniProgramReceiver;

/**
 * 拉起微信小程序命令
 */
public class WeChatMiniProgramCommand extends Command {

    /** 构造命令 */
    public WeChatMiniProgramCommand(WeChatMiniProgramReceiver receiver) {
        super(receiver);
    }
}
