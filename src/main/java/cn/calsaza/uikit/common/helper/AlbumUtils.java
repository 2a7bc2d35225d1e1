/*
 * Saves images to the shared picture collection through MediaStore. Network images are downloaded
 * and decoded on a new thread, and the result toast is posted back to the main looper. Base64
 * images are decoded and saved on the caller's thread. Both paths end in save, which picks PNG or
 * JPEG, inserts a row and writes the bytes. Every failure shows the same fixed toast text.
 */
package cn.calsaza.uikit.common.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.calsaza.hnbusiness.function.util.CommonUtil;

/** 相册工具：把图片保存到系统相册 */
public class AlbumUtils {
    private static final String SAVE_FAILED = "保存失败";

    /** 在后台下载网络图片并保存到相册，完成后提示 */
    public static void saveOnlineBitmap(Context context, String url, String toastText) {
        // The thread captures only the application context, so a closed activity is not held by
        // the download.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            boolean saved;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                Bitmap bitmap;
                // decodeStream returns null for data it cannot decode, and save reports null as
                // failure. disconnect runs even if decoding throws.
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                saved = save(app, bitmap, null);
            } catch (IOException | RuntimeException e) {
                saved = false;
            }
            // Copied into ok because saved is assigned in both branches and so is not effectively
            // final, which the lambda requires.
            boolean ok = saved;
            new Handler(Looper.getMainLooper()).post(() -> CommonUtil.toast(app, ok ? toastText : SAVE_FAILED));
        }).start();
    }

    /** 把 Base64 图片（可带 data:image/...;base64, 前缀）保存到相册并提示；fileName 可为空 */
    public static void saveBase64Bitmap(Context context, String data, String toastText, String fileName) {
        boolean saved;
        try {
            // For "data:image/png;base64,QUJD", the text after the first comma is decoded. Without
            // a comma, indexOf gives -1 and the whole string is decoded.
            String base64 = data.startsWith("data:") ? data.substring(data.indexOf(',') + 1) : data;
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            saved = save(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), fileName);
        } catch (RuntimeException e) {
            saved = false;
        }
        CommonUtil.toast(context, saved ? toastText : SAVE_FAILED);
    }

    /** 把图片写入 MediaStore 的图片库，成功返回 true */
    private static boolean save(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        // Images with an alpha channel are saved as lossless PNG. All others become JPEG at
        // quality 100.
        boolean png = bitmap.hasAlpha();
        // A null or empty fileName becomes IMG_ plus the current milliseconds. The extension is
        // always appended, e.g. "receipt" becomes "receipt.jpg".
        String name = (fileName == null || fileName.isEmpty() ? "IMG_" + System.currentTimeMillis() : fileName)
                + (png ? ".png" : ".jpg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        // RELATIVE_PATH exists only from API 29, so older systems use the collection's default
        // location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out != null && bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                return true;
            }
        } catch (IOException e) {
            // 写入失败，下面删除这条记录
        }
        // Reached when the stream is null, compress fails, or writing or closing throws. Deleting
        // the row keeps an empty entry out of the gallery.
        resolver.delete(uri, null, null);
        return false;
    }
}
