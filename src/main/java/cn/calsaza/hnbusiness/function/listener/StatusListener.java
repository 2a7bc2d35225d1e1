package cn.calsaza.hnbusiness.function.listener;

/**
 * 状态监听
 */
public interface StatusListener {

    /** 开始 */
    void start();

    /** 结束 */
    void end();
}
