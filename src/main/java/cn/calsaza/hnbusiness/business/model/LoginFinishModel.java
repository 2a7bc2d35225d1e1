package cn.calsaza.hnbusiness.business.model;

/**
 * 登录完成数据
 */
public class LoginFinishModel {

    /** 登录账号 ID */
    public String passport;
}
