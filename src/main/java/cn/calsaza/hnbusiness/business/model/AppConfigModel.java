/*
 * Holds app configuration read from JSON by fastjson, with @JSONField names mapping server keys
 * such as "cfg_android_index" onto fields. Nested types cover the guide, start screen, quick-login
 * and currency sections. Most accessors pass values through unchanged, but a few convert text to
 * numbers or flags on read and substitute defaults for absent values. The currency section stays
 * as raw JSON text until getCurrency parses it. toString prints a subset of the fields, one
 * section per line.
 */
package cn.calsaza.hnbusiness.business.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class AppConfigModel implements Serializable {

    /**
     * 当前地图配置
     */
    @JSONField(name = "peisong_map_current")
    private String currentMapType;

    /**
     * 平台安卓端首页链接
     */
    @JSONField(name = "cfg_android_index")
    private String androidIndex;

    /**
     * 平台 IOS 端首页链接
     */
    @JSONField(name = "cfg_ios_index")
    private String iosIndex;

    /**
     * 平台用户中心链接
     */
    @JSONField(name = "cfg_user_index")
    private String userIndex;

    /**
     * 配送员通知消息条数
     */
    @JSONField(name = "peisong_noticeCount")
    private String courierNoticeCount;

    /**
     * 商家通知消息条数
     */
    @JSONField(name = "business_noticeCount")
    private String businessNoticeCount;

    /**
     * 生活平台基本URL
     */
    @JSONField(name = "cfg_basehost")
    private String basHost;

    /**
     * 平台名称
     */
    @JSONField(name = "cfg_webname")
    private String webName;

    /**
     * 平台简称
     */
    @JSONField(name = "cfg_shortname")
    private String shortName;

    /**
     * 平台引导页
     */
    @JSONField(name = "cfg_guide")
    private Guide guide;

    /**
     * 平台启动页
     */
    @JSONField(name = "cfg_startad")
    private Started started;

    /**
     * 平台快捷登录配置
     */
    @JSONField(name = "cfg_loginconnect")
    private Login loginConnect;

    /**
     * 隐私政策
     */
    @JSONField(name = "protocol")
    private String privacy;

    /**
     * Kept as unparsed JSON text, so the setter takes a string rather than a Currency.
     */
    @JSONField(name = "currency")
    private String currency;

    /**
     * 隐私政策放弃 是否直接退出app
     */
    @JSONField(name = "disagreePrivacy")
    private int isExitAfterDisagreePrivacy;

    @JSONField(name = "language")
    private String language;

    /**
     * 隐私政策放弃 是否直接退出app
     */
    public boolean isExitAfterDisagreePrivacy() {
        // Only the value 1 counts as true. An absent key (int default 0), 0 or any other number
        // such as 2 returns false.
        return isExitAfterDisagreePrivacy == 1;
    }

    /**
     * 隐私政策放弃 是否直接退出app
     */
    public void setIsExitAfterDisagreePrivacy(boolean isExitAfterDisagreePrivacy) {
        // Maps the boolean back to the 1/0 encoding of the JSON field, so a value set here reads
        // back unchanged through isExitAfterDisagreePrivacy.
        if (isExitAfterDisagreePrivacy) {
            this.isExitAfterDisagreePrivacy = 1;
        } else {
            this.isExitAfterDisagreePrivacy = 0;
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 获取配送员通知消息条数,未配置或为 0 时返回 10000
     */
    public int getCourierNoticeCount() {
        // Null or empty text counts as 0, and 0 is then replaced by 10000. For example, "5" gives
        // 5, while "" and "0" give 10000. Non-numeric text such as "5a" makes Integer.parseInt
        // throw NumberFormatException, which is not caught here.
        int count = TextUtils.isEmpty(courierNoticeCount) ? 0 : Integer.parseInt(courierNoticeCount);
        return count == 0 ? 10000 : count;
    }

    public void setCourierNoticeCount(String courierNoticeCount) {
        this.courierNoticeCount = courierNoticeCount;
    }

    /**
     * 获取商家通知消息条数,未配置或为 0 时返回 10000
     */
    public int getBusinessNoticeCount() {
        // Same rule as getCourierNoticeCount, applied to the business count: "12" gives 12, null
        // gives 10000.
        int count = TextUtils.isEmpty(businessNoticeCount) ? 0 : Integer.parseInt(businessNoticeCount);
        return count == 0 ? 10000 : count;
    }

    public void setBusinessNoticeCount(String businessNoticeCount) {
        this.businessNoticeCount = businessNoticeCount;
    }

    /**
     * 设置 IOS 首页链接
     */
    public void setIosIndex(String iosIndex) {
        this.iosIndex = iosIndex;
    }

    /**
     * 获取 IOS 首页链接
     */
    public String getIosIndex() {
        return iosIndex;
    }

    /**
     * 设置用户中心链接
     */
    public void setUserIndex(String userIndex) {
        this.userIndex = userIndex;
    }

    /**
     * 获取用户中心链接
     */
    public String getUserIndex() {
        return userIndex;
    }

    /**
     * 设置 安卓首页链接
     */
    public void setAndroidIndex(String androidIndex) {
        this.androidIndex = androidIndex;
    }

    /**
     * 设置当前地图配置
     */
    public void setCurrentMapType(String currentMapType) {
        this.currentMapType = currentMapType;
    }

    /**
     * 获取当前地图配置
     */
    public String getCurrentMapType() {
        return currentMapType;
    }

    /**
     * 设置基本URL
     */
    public void setBasHost(String basHost) {
        this.basHost = basHost;
    }

    /**
     * 获取基本URL
     */
    public String getBasHost() {
        return basHost;
    }

    /**
     * 设置平台名称
     */
    public void setWebName(String webName) {
        this.webName = webName;
    }

    /**
     * 获取平台名称
     */
    public String getWebName() {
        return webName;
    }

    /**
     * 设置平台简称
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * 获取平台简称
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * 获取 安卓平台首页链接
     */
    public String getAndroidIndex() {
        return androidIndex;
    }

    /**
     * 设置引导页配置
     */
    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    /**
     * 获取引导页配置
     */
    public Guide getGuide() {
        return guide;
    }

    /**
     * 设置启动页配置
     */
    public void setStarted(Started started) {
        this.started = started;
    }

    /**
     * 获取启动页配置
     */
    public Started getStarted() {
        return started;
    }

    /**
     * 设置快捷登录配置
     */
    public void setLoginConnect(Login loginConnect) {
        this.loginConnect = loginConnect;
    }

    /**
     * 获取快捷登录配置
     */
    public Login getLoginConnect() {
        return loginConnect;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    /**
     * Parses the stored text with fastjson on every call, so each call builds a new Currency.
     * Changing the returned object does not alter the stored string.
     */
    public Currency getCurrency() {
        return JSON.parseObject(currency, Currency.class, JSON.DEFAULT_PARSER_FEATURE);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Writes one labelled line per section, each ending in "\n", with values inside a section
        // separated by four spaces.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("androidIndex:").append(this.androidIndex).append("\n");
        stringBuilder.append("currentMapType:").append(this.currentMapType).append("\n");

        stringBuilder.append("guide:");
        // A section the config lacks (guide, its list, started or loginConnect) is left empty.
        if (this.guide != null && this.guide.getAndroid() != null) {
            for (String s : this.guide.getAndroid()) {
                stringBuilder.append(s).append("    ");
            }
        }
        stringBuilder.append("\n");

        stringBuilder.append("started:");
        if (this.started != null) {
            // Prints the result of getTime, which is the parsed integer, or 0 when the stored text
            // is not all digits, rather than the raw string.
            stringBuilder.append("time=").append(this.started.getTime()).append("    ");
            stringBuilder.append("src=").append(this.started.getSrc()).append("    ");
            stringBuilder.append("link=").append(this.started.getLink()).append("    ");
        }
        stringBuilder.append("\n");


        stringBuilder.append("loginConnect:");
        if (this.loginConnect != null) {
            stringBuilder.append("qq=").append(this.loginConnect.getQQ()).append("    ");
            stringBuilder.append("wechat=").append(this.loginConnect.getWechat()).append("    ");
            stringBuilder.append("sina=").append(this.loginConnect.getSina()).append("    ");
        }
        stringBuilder.append("\n");


        return stringBuilder.toString();
    }

    /**
     * 引导页
     */
    public static class Guide {
        /**
         * Ordered entries for the Android guide. It is null when the config has no such list, a
         * case toString checks for.
         */
        private List<String> android;

        public void setAndroid(List<String> android) {
            this.android = android;
        }

        public List<String> getAndroid() {
            return android;
        }
    }


    /**
     * 启动页配置
     */
    public static class Started {
        /**
         * Stored as text exactly as received; setTime accepts any string, and only getTime
         * interprets it.
         */
        private String time;
        private String src;
        private String link;

        public void setTime(String time) {
            this.time = time;
        }

        public int getTime() {
            // Returns an int only when the text is non-empty and all digits: "5" gives 5, while
            // null, "", "-3" or "2.5" give 0. A digit string too large for an int, such as
            // "99999999999", still reaches Integer.parseInt and throws NumberFormatException.
            if (time != null && !TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                return Integer.parseInt(time);
            }
            return 0;
        }


        public void setSrc(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLink() {
            return link;
        }

    }

    /**
     * 快捷登录配置
     */
    public static class Login {
        private String qq;
        private String wechat;
        private String sina;

        public void setQQ(String qq) {
            this.qq = qq;
        }

        public String getQQ() {
            return qq;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getWechat() {
            return wechat;
        }

        public void setSina(String sina) {
            this.sina = sina;
        }

        public String getSina() {
            return sina;
        }
    }

    /**
     * 货币配置
     */
    public static class Currency {
        private String name;
        /**
         * Maps the JSON key "short" onto shortName, because short is a Java keyword and cannot be
         * a field name.
         */
        @JSONField(name = "short")
        private String shortName;
        private String symbol;
        private String code;
        /**
         * Kept as text, with no numeric conversion here; any parsing of the rate is left to the
         * caller.
         */
        private String rate;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
