/*
 * Error value with an integer code and a message. There is no constructor here, so subclasses fill
 * both protected fields.
 */
package cn.calsaza.hnbusiness.nativeui.common.error;

/**
 * 请求错误
 */
public class HNError {
    protected int code;
    protected String message;

    /** 获取错误码 */
    public int getCode() {
        return code;
    }

    /** 获取错误信息 */
    public String getMessage() {
        return message;
    }
}
