/*
 * Small Android helpers: one shows a short toast with the given text, and the other reads the
 * installed app's versionName from the package manager, returning an empty string when the lookup
 * fails.
 */
package com.melredor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class JPushUtil {

    public static void showToast(String toast, Context context) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 已安装的versionName
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
