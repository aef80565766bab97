/*
 * Reports the logged-in user's last known location to the server on every start, using the mobile
 * and token extras of the starting intent; nothing is sent when the intent or the location is
 * null.
 */
package com.melredor.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.melredor.utils.AppUtils;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;

/**
 * 每次启动时上报登录用户最近一次的定位
 */
public class LocationService extends Service {
    private final Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Location location = AppUtils.getApplication().getLoginUser().lastLocation;
        if (intent != null && location != null) {
            HttpUtils.getIntance().reportLocation(intent.getStringExtra("mobile"), intent.getStringExtra("token"),
                    location.getLatitude(), location.getLongitude(), new CommonStringCallback(handler, 0));
        }
        // A sticky restart can deliver a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
