/*
 * Requests, under one request code, those of the chosen permissions not yet granted, each chosen
 * by its index into a fixed table.
 */
package com.melredor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 按序号申请权限，只申请尚未授予的
 */
public class AndPermissionUtils {
    /**
     * Only indexes 1, 8, 14 and 17 are filled and the other slots hold null; valid indexes run
     * from 0 to 17.
     */
    private static final String[] PERMISSIONS = new String[18];

    static {
        PERMISSIONS[1] = Manifest.permission.CAMERA;
        PERMISSIONS[8] = Manifest.permission.ACCESS_FINE_LOCATION;
        PERMISSIONS[14] = Manifest.permission.ACCESS_COARSE_LOCATION;
        PERMISSIONS[17] = Manifest.permission.CALL_PHONE;
    }

    public static void requestAndPermissions(Activity activity, Context context, int requestCode, int... indexes) {
        List<String> denied = new ArrayList<>();
        for (int index : indexes) {
            // The granted state is checked through context, while the request goes through
            // activity.
            if (ActivityCompat.checkSelfPermission(context, PERMISSIONS[index]) != PackageManager.PERMISSION_GRANTED) {
                denied.add(PERMISSIONS[index]);
            }
        }
        // When all are already granted no request is made, so no permission result follows.
        if (denied.size() > 0) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }
}
