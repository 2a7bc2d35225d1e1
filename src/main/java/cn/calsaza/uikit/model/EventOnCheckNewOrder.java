/*
 * Immutable event that carries a fetched new-order payload together with whether it was already
 * printed; both values are fixed at construction.
 */
package cn.calsaza.uikit.model;

/**
 * 收到新订单事件
 */
public class EventOnCheckNewOrder {
    private final boolean isPrinted;
    private final OrderInfo orderInfo;

    /** 创建新订单事件 */
    public EventOnCheckNewOrder(boolean isPrinted, OrderInfo orderInfo) {
        this.isPrinted = isPrinted;
        this.orderInfo = orderInfo;
    }

    /** 订单是否已打印 */
    public boolean isPrinted() {
        return isPrinted;
    }

    /** 获取订单信息 */
    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}
