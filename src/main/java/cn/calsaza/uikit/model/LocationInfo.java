/*
 * Immutable latitude and longitude pair, both doubles set once in the constructor with no range
 * checks.
 */
package cn.calsaza.uikit.model;

/** 定位结果 */
public class LocationInfo {
    private final double latitude;
    private final double longitude;

    /** 以纬度、经度创建定位结果 */
    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** 获取纬度 */
    public double getLatitude() {
        return latitude;
    }

    /** 获取经度 */
    public double getLongitude() {
        return longitude;
    }
}
