/*
 * Forwards debug messages to the xUtils LogUtil logger.
 */
package com.melredor.utils;

import org.xutils.common.util.LogUtil;

/**
 * 日志
 */
public class L {
    public static void d(String msg) {
        LogUtil.d(msg);
    }
}
