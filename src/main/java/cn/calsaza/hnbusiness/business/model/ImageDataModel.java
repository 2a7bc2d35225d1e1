/*
 * Wraps image data received from the page. The data is fixed at construction, while the bridge
 * callback is set afterwards and stays null until setFunction is called.
 */
package cn.calsaza.hnbusiness.business.model;

import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;

/**
 * 页面传来的图片数据
 */
public class ImageDataModel {

    private final String imageData;
    private CallBackFunction function;

    /** 构造图片数据 */
    public ImageDataModel(String imageData) {
        this.imageData = imageData;
    }

    /** 获取图片数据（地址或 base64） */
    public String getImageData() {
        return imageData;
    }

    /** 设置页面回调 */
    public void setFunction(CallBackFunction function) {
        this.function = function;
    }

    /** 获取页面回调 */
    public CallBackFunction getFunction() {
        return function;
    }
}
