/*
 * Action for app-level handling that adds nothing to BaseAction and passes its type and params
 * straight through.
 */
package cn.calsaza.hnbusiness.business.actions;

import cn.calsaza.hnbusiness.business.actions.base.BaseAction;

import java.util.Map;

/**
 * 应用相关 Action
 */
public class AppAction extends BaseAction {

    /** 构造 Action */
    public AppAction(String type, Map<String, Object> params) {
        super(type, params);
    }
}
