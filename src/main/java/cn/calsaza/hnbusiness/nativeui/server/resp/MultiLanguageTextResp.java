/*
 * Response model with a state code and a map from text keys to strings. It has no setters, so its
 * fields are filled only by deserialization.
 */
package cn.calsaza.hnbusiness.nativeui.server.resp;

import java.util.Map;

/**
 * 多语言文本响应
 */
public class MultiLanguageTextResp {
    private int state;
    private Map<String, String> info;

    /** 获取状态码 */
    public int getState() {
        return state;
    }

    /** 获取文本表 */
    public Map<String, String> getInfo() {
        return info;
    }
}
