/*
 * Static helpers that read the installed version and the manifest channel through the
 * Application's Context, encode a Bitmap as PNG bytes, and make transaction ids.
 */
package net.taldano.altitudepro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import net.taldano.altitudepro.BaseApplication;

import java.io.ByteArrayOutputStream;

public class CommonUtils {

    // 当前安装的版本名
    public static String getVersion() {
        // Relies on BaseApplication.onCreate having stored the Context first.
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // 渠道名：AndroidManifest 的 UMENG_CHANNEL
    public static String getChannelName() {
        Context context = BaseApplication.getContext();
        try {
            // A missing UMENG_CHANNEL key gives null, and the empty string comes only from a
            // failed package lookup.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect, and the bitmap is recycled only
        // after its bytes are written.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    // 每次调用都不同的 transaction，以类型开头
    public static String buildTransaction(String type) {
        // nanoTime makes repeat calls differ, for example "miniProgram" followed by the current
        // nanosecond count.
        return type + System.nanoTime();
    }
}
