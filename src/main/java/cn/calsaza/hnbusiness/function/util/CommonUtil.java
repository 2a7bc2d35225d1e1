/*
 * Static helpers for app facts and simple actions: version and app name lookups, an
 * installed-package check, launching SMS, dial and file-picker screens, and toasts. It also
 * measures or empties the internal and external cache directories, summing sizes recursively into
 * a one-decimal unit string.
 */
package cn.calsaza.hnbusiness.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;

/** 通用工具 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** 获取应用版本名 */
    public static String getVersionName(Context context) {
        try {
            // Returns the empty string instead of throwing if the package manager cannot find this
            // app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 判断应用是否已安装 */
    public static boolean isAPKExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 获取缓存大小 */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            // The external cache directory is null when external storage is unavailable, so it is
            // added only when present.
            size += folderSize(external);
        }
        return formatSize(size);
    }

    /** 清除缓存 */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            deleteContents(external);
        }
    }

    /** 获取应用名称 */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 发送短信 */
    public static void sendMsg(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        activity.startActivity(intent);
    }

    /** 拨打电话 */
    public static void goToDial(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    /** 选择文件 */
    public static void openFunction(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 显示提示 */
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or an unreadable directory, and such a directory
        // counts as zero bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // Subdirectories are emptied first because File.delete fails on a non-empty directory.
            // The top directory itself is kept, and any failed delete is ignored.
            child.delete();
        }
    }

    private static String formatSize(long size) {
        // Each step divides by 1024 and stops at the first unit whose value is below 1. For
        // example, 500 bytes gives "500.0Byte", while 1536 bytes gives kb = 1.5, mb below 1, and
        // so "1.5KB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + ".0Byte";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return round(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return round(mb) + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return round(gb) + "GB";
        }
        return round(tb) + "TB";
    }

    private static String round(double value) {
        // new BigDecimal(double) keeps the exact binary value, so HALF_UP applies to that value.
        // For example, 1.25 is exact and becomes "1.3". toPlainString avoids exponent notation.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
