package cn.calsaza.hnbusiness.function.listener;

/**
 * 结果监听
 */
public interface ResultListener<T> {

    /** 返回结果 */
    void onResult(T t);
}
