/*
 * Holds a context and a service class in static fields. init must run before startService, which
 * does nothing until then.
 */
package com.commlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * 保持一个后台服务运行：每次调用startService都重新启动它
 */
public class DaemonHolder {
    private static Context context;
    private static Class<? extends Service> serviceClass;

    public static void init(Context ctx, Class<? extends Service> cls) {
        // Keeps the application context, so the static field does not hold on to an Activity.
        context = ctx.getApplicationContext();
        serviceClass = cls;
    }

    public static void startService() {
        if (context != null) {
            context.startService(new Intent(context, serviceClass));
        }
    }
}
