/*
 * Plain public-field holder for a reply; nothing here sets or checks the values.
 */
package com.melredor.vo;

import org.json.JSONObject;

/**
 * 服务器应答：what为请求时给定的消息号，jsonData为ret_data（或整个应答）。
 */
public class JsonMsg {
    public int what;
    public JSONObject jsonData;
}
