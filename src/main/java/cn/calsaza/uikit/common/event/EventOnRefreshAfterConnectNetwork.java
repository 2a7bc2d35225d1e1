package cn.calsaza.uikit.common.event;

/** 网络恢复后刷新页面的事件 */
public class EventOnRefreshAfterConnectNetwork {
}
