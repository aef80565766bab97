/*
 * Writes one setting into the share_data preferences file through a new SharedPreferencesHelper,
 * storing it by the value's type.
 */
package com.melredor.utils;

import android.content.Context;

/**
 * 应用设置的静态写入入口
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        new SharedPreferencesHelper(context, FILE_NAME).put(key, object);
    }
}
