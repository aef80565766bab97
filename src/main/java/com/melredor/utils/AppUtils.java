/*
 * Returns the xUtils application object cast to HBWLApplication.
 */
package com.melredor.utils;

import com.melredor.HBWLApplication;

import org.xutils.x;

public class AppUtils {
    public static HBWLApplication getApplication() {
        return (HBWLApplication) x.app();
    }
}
