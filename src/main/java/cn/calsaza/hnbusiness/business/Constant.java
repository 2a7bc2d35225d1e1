package cn.calsaza.hnbusiness.business;

/**
 * 常量配置
 */
public class Constant {

    /** 平台地址（以 / 结尾），可用系统属性 hn.base.url 指定 */
    public static String BASE_URL = System.getProperty("hn.base.url", "http://localhost:8080/");
}
