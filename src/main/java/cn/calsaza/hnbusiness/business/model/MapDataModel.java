/*
 * Mutable holder for a place sent from the page. Latitude and longitude stay strings exactly as
 * received, so callers must parse them and handle null, since every field is null until its setter
 * runs.
 */
package cn.calsaza.hnbusiness.business.model;

/**
 * 页面传来的地点数据
 */
public class MapDataModel {

    private String locationName;
    private String latitude;
    private String longitude;

    /** 获取地点名称 */
    public String getLocationName() {
        return locationName;
    }

    /** 设置地点名称 */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /** 获取纬度 */
    public String getLatitude() {
        return latitude;
    }

    /** 设置纬度 */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /** 获取经度 */
    public String getLongitude() {
        return longitude;
    }

    /** 设置经度 */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
