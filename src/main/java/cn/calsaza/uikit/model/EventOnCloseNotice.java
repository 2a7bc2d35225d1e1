package cn.calsaza.uikit.model;

/**
 * 关闭新订单提醒事件
 */
public class EventOnCloseNotice {
}
