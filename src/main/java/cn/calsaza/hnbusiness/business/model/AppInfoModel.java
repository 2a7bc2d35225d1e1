package cn.calsaza.hnbusiness.business.model;

/**
 * 应用运行信息
 */
public enum AppInfoModel {
    /**
     * There is one shared instance, and its public fields can be written from anywhere.
     */
    INSTANCE;

    /** 推送注册 token */
    public String pushToken = "";

    /** 推送状态 on/off */
    public String pushStatus = "on";

    /** 页面是否加载完成 */
    public boolean isLoadFinish = false;
}
