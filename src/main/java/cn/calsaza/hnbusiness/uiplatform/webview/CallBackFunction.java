package cn.calsaza.hnbusiness.uiplatform.webview;

/** 桥接回调：把结果交回另一端 */
public interface CallBackFunction {

    /** 回调结果 */
    void onCallBack(String data);
}
