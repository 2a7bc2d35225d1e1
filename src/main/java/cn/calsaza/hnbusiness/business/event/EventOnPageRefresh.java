package cn.calsaza.hnbusiness.business.event;

/**
 * 页面刷新事件
 */
public class EventOnPageRefresh {
}
