/*
 * Launches a WeChat mini program. It creates an API object for the wxAppID in params, fills a
 * launch request with the mini program ID and page path, sends it, and reports whether sendReq
 * accepted the request.
 */
package cn.calsaza.hnbusiness.function.receiver;

import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.base.Receiver;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 拉起微信小程序
 */
public class WeChatMiniProgramReceiver implements Receiver {

    /** 打开 wxMiniProgramID 小程序的 wxMiniProgramPath 页面 */
    @Override
    public void action(Map params, ResultListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context(params), (String) params.get("wxAppID"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = (String) params.get("wxMiniProgramID");
        req.path = (String) params.get("wxMiniProgramPath");
        // Always targets the release build of the mini program, never a test or preview build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        boolean result = api.sendReq(req);
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
