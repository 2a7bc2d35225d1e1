package cn.calsaza.hnbusiness.nativeui.common.callback;

/**
 * 请求结果回调
 */
public interface HNCallback<T, E> {
    /** 请求成功 */
    void onSuccess(T t);

    /** 请求失败 */
    void onFail(E e);
}
