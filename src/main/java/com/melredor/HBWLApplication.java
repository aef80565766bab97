/*
 * Sets up process-wide state once at start: the xUtils runtime, the default image loader
 * configuration, and the DaemonHolder registration. It also creates the single login user that
 * screens reach through getLoginUser.
 */
package com.melredor;

import android.app.Application;

import com.commlib.service.DaemonHolder;
import com.melredor.service.LocationService;
import com.melredor.vo.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils、图片加载器，持有唯一的登录用户。
 */
public class HBWLApplication extends Application {
    private User loginUser;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registers LocationService so DaemonHolder.startService can later be called from anywhere
        // without a context.
        DaemonHolder.init(this, LocationService.class);
        // One User per process, built from this context; every caller of getLoginUser shares the
        // same object.
        loginUser = new User(this);
    }

    public User getLoginUser() {
        return loginUser;
    }
}
