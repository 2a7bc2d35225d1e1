package cn.calsaza.hnbusiness.uiplatform.webview;

/** 桥接处理器：处理页面调用的原生方法 */
public interface BridgeHandler {

    /** 处理页面发来的数据，通过 function 应答页面 */
    void handler(String data, CallBackFunction function);
}
