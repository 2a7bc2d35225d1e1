/*
 * Immutable event that tells listeners to reload the page, with a flag saying whether a language
 * switch caused the reload.
 */
package cn.calsaza.hnbusiness.business.event;

/**
 * 强制刷新页面事件
 */
public class EventOnForcePageReload {

    private final boolean switchLang;

    /** 构造事件 */
    public EventOnForcePageReload(boolean switchLang) {
        this.switchLang = switchLang;
    }

    /** 是否因切换语言而刷新 */
    public boolean isSwitchLang() {
        return switchLang;
    }
}
