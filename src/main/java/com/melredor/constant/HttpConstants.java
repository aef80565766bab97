/*
 * Lowercase names of the HTTP cache-control and expires headers.
 */
package com.melredor.constant;

public class HttpConstants {
  // 缓存相关的响应头名称
  public static final String CACHE_CONTROL = "cache-control";

  public static final String EXPIRES = "expires";

}
