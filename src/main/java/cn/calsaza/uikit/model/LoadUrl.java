/*
 * Immutable page address with one boolean flag that can be put in an Intent or Bundle as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order, a string and then
 * one byte, or reading back mixes up the fields.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 页面要加载的地址 */
public class LoadUrl implements Parcelable {

    private final String url;
    private final boolean isAdvLoad;

    /** 创建加载地址 */
    public LoadUrl(String url, boolean isAdvLoad) {
        this.url = url;
        this.isAdvLoad = isAdvLoad;
    }

    /** 从 Parcel 读取 */
    protected LoadUrl(Parcel in) {
        url = in.readString();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        isAdvLoad = in.readByte() != 0;
    }

    /** 获取地址 */
    public String getUrl() {
        return url;
    }

    /** 是否为非首页方式打开 */
    public boolean isAdvLoad() {
        return isAdvLoad;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (isAdvLoad ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<LoadUrl> CREATOR = new Creator<LoadUrl>() {
        @Override
        public LoadUrl createFromParcel(Parcel in) {
            return new LoadUrl(in);
        }

        @Override
        public LoadUrl[] newArray(int size) {
            return new LoadUrl[size];
        }
    };
}
