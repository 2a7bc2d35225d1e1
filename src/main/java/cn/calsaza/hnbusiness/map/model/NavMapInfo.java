/*
 * Immutable navigation target: a destination name, coordinates in degrees, and four flags that
 * choose which map apps to offer. It is Serializable so MapDialogFragment can carry it in fragment
 * arguments. There, each true flag becomes one entry in the chooser list.
 */
package cn.calsaza.hnbusiness.map.model;

import java.io.Serializable;

/** 导航目的地及已安装的地图应用 */
public class NavMapInfo implements Serializable {
    private final String name;
    /**
     * Goes into the map URIs as text through String.valueOf, so 31.23 stays "31.23".
     */
    private final double lat;
    private final double lng;
    /**
     * Each flag only controls whether the dialog offers that app. Nothing here checks that the app
     * is actually installed.
     */
    private final boolean baidu;
    private final boolean amap;
    private final boolean google;
    private final boolean yandex;

    /** 以目的地名称、纬度、经度及各地图应用是否已安装创建 */
    public NavMapInfo(String name, double lat, double lng, boolean baidu, boolean amap, boolean google, boolean yandex) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.baidu = baidu;
        this.amap = amap;
        this.google = google;
        this.yandex = yandex;
    }

    /** 获取目的地名称 */
    public String getName() {
        return name;
    }

    /** 获取纬度 */
    public double getLat() {
        return lat;
    }

    /** 获取经度 */
    public double getLng() {
        return lng;
    }

    /** 是否安装了百度地图 */
    public boolean isBaidu() {
        return baidu;
    }

    /** 是否安装了高德地图 */
    public boolean isAmap() {
        return amap;
    }

    /** 是否安装了谷歌地图 */
    public boolean isGoogle() {
        return google;
    }

    /** 是否安装了 Yandex 地图 */
    public boolean isYandex() {
        return yandex;
    }
}
