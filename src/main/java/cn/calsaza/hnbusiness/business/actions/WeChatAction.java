/*
 * Action for WeChat-related handling that hands its type string and parameter map unchanged to
 * BaseAction.
 */
package cn.calsaza.hnbusiness.business.actions;

import cn.calsaza.hnbusiness.business.actions.base.BaseAction;

import java.util.Map;

/**
 * 微信相关 Action
 */
public class WeChatAction extends BaseAction {

    /** 构造 Action */
    public WeChatAction(String type, Map<String, Object> params) {
        super(type, params);
    }
}
