/*
 * Holds one driver listed under a carrier and builds lists of them from a reply's "list" array,
 * one object per element. Parse failures are printed and keep whatever was read so far.
 */
package com.melredor.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承运人名下的司机
 */
public class DriverItem {
    public int ID = -1;
    public String UserName = "";
    public String UserMobile = "";
    public int CertificationStatus = 0;// 认证状态，0为待认证，1为已认证，-1表示失败

    /**
     * Keys are read in order, and the first missing one stops parsing. For example, with no
     * "mobile", UserMobile stays "" and CertificationStatus stays 0.
     */
    public void parseItem(JSONObject itemObj) {
        try {
            ID = itemObj.getInt("id");
            UserName = itemObj.getString("username");
            UserMobile = itemObj.getString("mobile");
            CertificationStatus = itemObj.getInt("certification_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<DriverItem> parseList(JSONObject jsonObject) {
        List<DriverItem> msgList = new ArrayList<DriverItem>();
        try {
            // A missing "list" gives an empty list; an element that is not an object ends the loop
            // and returns the drivers parsed before it.
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                DriverItem msg = new DriverItem();
                msg.parseItem(listObj.getJSONObject(i));
                msgList.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    public String getStatusString() {
        // Any status other than 1 or 0, such as -1, shows as failed.
        return CertificationStatus == 1 ? "已认证" : CertificationStatus == 0 ? "待认证" : "认证失败";
    }
}
