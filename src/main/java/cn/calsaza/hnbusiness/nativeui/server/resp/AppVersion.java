/*
 * Holds one app update record that Gson maps from the server's JSON and that Android passes
 * between components as a Parcelable. Its getters normalize the version string and turn the
 * integer force flag into a boolean.
 */
package cn.calsaza.hnbusiness.nativeui.server.resp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppVersion implements Parcelable {

    @SerializedName("version")
    private String versionName;
    @SerializedName("update")
    private String updateTime;
    /**
     * This field has no SerializedName, so Gson reads it from the JSON key "size".
     */
    private String size;
    @SerializedName("note")
    private String updateNote;
    @SerializedName("url")
    private String apkUrl;
    /**
     * Stored as an int to match the server's value, and only 1 means a forced update.
     */
    @SerializedName("force")
    private int forceUpdate;

    public AppVersion() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts and corrupts every field after the change.
     */
    protected AppVersion(Parcel in) {
        versionName = in.readString();
        updateTime = in.readString();
        size = in.readString();
        updateNote = in.readString();
        apkUrl = in.readString();
        forceUpdate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeString(updateTime);
        dest.writeString(size);
        dest.writeString(updateNote);
        dest.writeString(apkUrl);
        dest.writeInt(forceUpdate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {
        @Override
        public AppVersion createFromParcel(Parcel in) {
            return new AppVersion(in);
        }

        @Override
        public AppVersion[] newArray(int size) {
            return new AppVersion[size];
        }
    };

    /**
     * Returns "1.0" when the version is missing or ends up empty. For example, null gives "1.0",
     * "v2.3" gives "2.3", and "V" becomes "" and so gives "1.0".
     */
    public String getVersionName() {
        if (versionName == null) {
            return "1.0";
        }

        // 去掉版本号前的 v / V
        if (versionName.startsWith("v") || versionName.startsWith("V")) {
            // The stripped value is written back to the field, so the removal lasts and later
            // parcelling writes the stripped form.
            versionName = versionName.substring(1);
        }

        if (TextUtils.isEmpty(versionName)) {
            return "1.0";
        }

        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdateNote() {
        return updateNote;
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isForceUpdate() {
        // Any value other than 1, including 0 and 2, reads as false.
        return forceUpdate == 1;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate ? 1 : 0;
    }
}
