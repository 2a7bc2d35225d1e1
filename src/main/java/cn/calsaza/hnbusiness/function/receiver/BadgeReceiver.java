/*
 * Sets the launcher icon badge through ShortcutBadger and reports ShortcutBadger's boolean result.
 */
package cn.calsaza.hnbusiness.function.receiver;

import android.content.Context;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 设置桌面角标
 */
public class BadgeReceiver implements Receiver {

    /** 按 badgeCount 设置角标，0 时清除 */
    @Override
    public void action(Map params, ResultListener listener) {
        Context ctx = context(params);
        // badgeCount must arrive as a numeric String. A missing value or a non-number makes
        // parseInt throw, and a non-String throws ClassCastException. Zero takes the removeCount
        // branch rather than applying a count of 0.
        int count = Integer.parseInt((String) params.get("badgeCount"));
        boolean result = count == 0 ? ShortcutBadger.removeCount(ctx) : ShortcutBadger.applyCount(ctx, count);
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
