/*
 * Registers a bridge handler that copies the page's mini-program path and id into the action's own
 * data map and runs WeChatMiniProgramCommand with that map.
 */
package cn.calsaza.hnbusiness.business.store;

import android.text.TextUtils;

import cn.calsaza.hnbusiness.business.actions.WeChatAction;
import cn.calsaza.hnbusiness.business.store.base.Store;
import cn.calsaza.hnbusiness.function.command.WeChatMiniProgramCommand;
import cn.calsaza.hnbusiness.function.receiver.WeChatMiniProgramReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * @Function: 微信相关接口
 */
public class WeChatStore extends Store<WeChatAction> {

    @Override
    public void onAction(WeChatAction weChatAction) {
        super.onAction(weChatAction);
        Map data = weChatAction.getData();
        // Only the mini-program type is handled; any other type registers nothing.
        switch (weChatAction.getType()) {
            case "type_redirect_wx_mini_program":
                redirectWXMiniProgram(data);
                break;
        }
    }

    /**
     * 跳转微信小程序
     */
    private void redirectWXMiniProgram(final Map data) {
        webView.registerHandler("redirectToWxMiniProgram", (json, callBackFunction) -> {
            JSONObject jsonObject = JSON.parseObject(json);
            String path = jsonObject.getString("path") == null ? "" : jsonObject.getString("path");
            String id = jsonObject.getString("id") == null ? "" : jsonObject.getString("id");
            // The path is always written, as "" when missing, but the id only when non-empty, so
            // an id already in the map is kept.
            data.put("wxMiniProgramPath", path);
            if (!TextUtils.isEmpty(id))
                data.put("wxMiniProgramID", id);
            control.doCommand(new WeChatMiniProgramCommand(new WeChatMiniProgramReceiver()), data, null);
            // Replies "ok" right after issuing the command, since no result callback is given.
            callBackFunction.onCallBack("ok");
        });
    }
}
