/*
 * Concrete request error built either from a code and a message, or from a Throwable with code -1
 * and the throwable's message.
 */
package cn.calsaza.hnbusiness.nativeui.common.error;

/**
 * 不抛出的请求错误
 */
public class NoThrowError extends HNError {

    /** 由错误码和错误信息创建 */
    public NoThrowError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** 由异常创建，错误码为 -1 */
    public NoThrowError(Throwable t) {
        this(-1, t.getMessage());
    }
}
