package cn.calsaza.hnbusiness.business.actions.base;

import java.util.Map;

/**
 * Action 基类
 */
public class BaseAction {

    private final String type;
    private final Map<String, Object> data;

    /** 构造 Action */
    public BaseAction(String type, Map<String, Object> data) {
        this.type = type;
        // Keeps the caller's map itself, so later changes to that map show up in getData.
        this.data = data;
    }

    /** 获取 Action 类型 */
    public String getType() {
        return type;
    }

    /** 获取 Action 参数 */
    public Map<String, Object> getData() {
        return data;
    }
}
