/*
 * Read-only holder of a new-order count and detail URL; nothing here assigns either.
 */
package cn.calsaza.uikit.model;

/**
 * 新订单信息
 */
public class OrderInfo {
    private int count;
    private String url;

    /** 获取新订单数量 */
    public int getCount() {
        return count;
    }

    /** 获取订单详情链接 */
    public String getUrl() {
        return url;
    }
}
