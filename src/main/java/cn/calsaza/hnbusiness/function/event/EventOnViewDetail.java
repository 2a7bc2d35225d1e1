package cn.calsaza.hnbusiness.function.event;

/**
 * 查看订单详情事件
 */
public class EventOnViewDetail {
}
