/*
 * Status codes shared across the app, plus static err_code and err_desc that hold the last error;
 * they start as SUCCESS and "".
 */
package com.melredor.constant;

public class Constants {
  public static final int SUCCESS = 0;
  public static final int ERR_JSON = 1;       //Json格式转换异常
  public static final int ERR_JSONMSG = 2;    //Json中ret_status=0的情况
  public static final int ERR_WEB = 3;        //网络环境异常，请重试
  public static final int MSG_SENDCODE = 4;   // 发送验证码
  public static final int ERR_MSG = 5;        // 消息异常

  public static int err_code = SUCCESS;
  public static String err_desc = "";
}
