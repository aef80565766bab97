/*
 * Builds a user profile from a reply object using opt getters, so missing keys give "" or 0
 * instead of failing. It reports certification as yes or no.
 */
package com.melredor.vo;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
    public String UserName = "";
    public String UserMobile = "";
    public int UserRole = 0;
    public String IdCardNumber = "";
    public String UserAddress = "";
    public int CertificationStatus = -1;// 1为已认证

    public static UserInfo parseUserInfo(JSONObject jsonObject) {
        UserInfo info = new UserInfo();
        info.UserName = jsonObject.optString("username");
        info.UserMobile = jsonObject.optString("mobile");
        info.UserRole = jsonObject.optInt("role");
        info.IdCardNumber = jsonObject.optString("idcard_number");
        info.UserAddress = jsonObject.optString("user_address");
        // A missing status becomes -1, which counts as not certified; only 1 gives "是" in
        // getIsCertification.
        info.CertificationStatus = jsonObject.optInt("certification_status", -1);
        return info;
    }

    /**
     * 是否已实名认证：是或否
     */
    public String getIsCertification() {
        return CertificationStatus == 1 ? "是" : "否";
    }
}
