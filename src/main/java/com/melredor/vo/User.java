/*
 * Keeps the logged-in user's fields in memory and mirrors them in a private login_user preferences
 * file, so a new instance restores the last login in its constructor. Writes go to the file first,
 * and refreshInfo then copies them back into the fields, so parseLogin and logout keep both in
 * step. It also answers role questions, sends logged-out users to login, stores a first-launch
 * flag, and keeps the latest GPS fix after startLocation is called.
 */
package com.melredor.vo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.melredor.activity.LoginActivity;
import com.melredor.utils.SharedPreferencesHelper;

import org.json.JSONObject;

/**
 * 登录用户，字段保存在SharedPreferences中，重启后仍在。
 */
public class User {
    private static final String FIRST_ENTER_APP = "FirstEnterApp";

    public String Token = "";
    public int ID = 0;
    public String UserMobile = "";
    public String UserName = "";
    public int UserRole = 0;// 1企业货主 2企业承运人 3个人货主 4个人承运人 5司机
    public int CertificationStatus = -1;// 1已认证 0审核中 其他未认证
    public String RewardPayonline = "";
    public String LimitReward = "";
    public String MinfeeFirst = "";
    /**
     * Kept only in memory, not in the preferences file; logout sets it back to false.
     */
    public boolean InitCDP = false;
    /**
     * Null until the first fix arrives after startLocation; never saved to the file.
     */
    public Location lastLocation;

    private SharedPreferencesHelper spHelper;

    public User(Context context) {
        spHelper = new SharedPreferencesHelper(context, "login_user");
        refreshInfo();
    }

    /**
     * 从保存的数据重新读取用户字段
     */
    public void refreshInfo() {
        // Each default has the type parseLogin stored, String or Integer, because a mismatched
        // typed getter would throw. For example, ID is read with Integer 0 because it was put as
        // an int.
        Token = (String) spHelper.getSharedPreference("Token", "");
        ID = (Integer) spHelper.getSharedPreference("ID", 0);
        UserMobile = (String) spHelper.getSharedPreference("UserMobile", "");
        UserName = (String) spHelper.getSharedPreference("UserName", "");
        UserRole = (Integer) spHelper.getSharedPreference("UserRole", 0);
        CertificationStatus = (Integer) spHelper.getSharedPreference("CertificationStatus", -1);
        RewardPayonline = (String) spHelper.getSharedPreference("RewardPayonline", "");
        LimitReward = (String) spHelper.getSharedPreference("LimitReward", "");
        MinfeeFirst = (String) spHelper.getSharedPreference("MinfeeFirst", "");
    }

    /**
     * 用登录应答填写并保存用户
     */
    public void parseLogin(JSONObject data) {
        // opt getters give "" and 0 for missing keys, so a partial reply still saves every key.
        // certification_status instead falls back to -1, which counts as not certified.
        spHelper.put("Token", data.optString("token"));
        spHelper.put("ID", data.optInt("id"));
        spHelper.put("UserMobile", data.optString("mobile"));
        spHelper.put("UserName", data.optString("username"));
        spHelper.put("UserRole", data.optInt("role"));
        spHelper.put("CertificationStatus", data.optInt("certification_status", -1));
        spHelper.put("RewardPayonline", data.optString("reward_payonline"));
        spHelper.put("LimitReward", data.optString("limit_reward"));
        spHelper.put("MinfeeFirst", data.optString("minfee_first"));
        // apply makes the new values visible at once, so this reload sees them.
        refreshInfo();
    }

    /**
     * 记录新的认证状态，例如提交认证后的审核中(0)
     */
    public void saveCertificationStatus(int status) {
        spHelper.put("CertificationStatus", status);
        // The field is set directly too, so no refreshInfo is needed.
        CertificationStatus = status;
    }

    public boolean isLogin() {
        // Logged in means a non-empty token; logout clears it back to "".
        return Token != null && Token.length() > 0;
    }

    public void logout() {
        // Removes every login key except FirstEnterApp, so the first-launch flag survives a
        // logout.
        for (String key : new String[]{"Token", "ID", "UserMobile", "UserName", "UserRole", "CertificationStatus",
                "RewardPayonline", "LimitReward", "MinfeeFirst"}) {
            spHelper.remove(key);
        }
        InitCDP = false;
        // Reloads the defaults: Token "", ID 0, UserRole 0, CertificationStatus -1.
        refreshInfo();
    }

    /**
     * 已登录时打开intent，否则打开登录界面
     */
    public void checkLogin(Context context, Intent intent) {
        // When logged out, the given intent is dropped and only the login screen opens.
        context.startActivity(isLogin() ? intent : new Intent(context, LoginActivity.class));
    }

    public boolean isFirstEnterApp() {
        // True until saveFirstEnterApp stores false.
        return (Boolean) spHelper.getSharedPreference(FIRST_ENTER_APP, true);
    }

    public void saveFirstEnterApp() {
        spHelper.put(FIRST_ENTER_APP, false);
    }

    public String getUserRoleString() {
        switch (UserRole) {
            case 1:
                return "企业货主";
            case 2:
                return "企业承运人";
            case 3:
                return "个人货主";
            case 4:
                return "个人承运人";
            case 5:
                return "司机";
            default:
                // Roles outside 1 to 5, including the logged-out 0, give an empty string.
                return "";
        }
    }

    public int getGoodsVisibility() {
        // Drivers (role 5) get GONE; every other role, including 0, gets VISIBLE.
        return UserRole == 5 ? View.GONE : View.VISIBLE;
    }

    /**
     * 开车的角色需要上报位置
     */
    public boolean needLocation() {
        return UserRole == 4 || UserRole == 5;
    }

    /**
     * 监听系统定位，保留最近一次位置；同一个监听器重复注册只会替换
     */
    @SuppressLint("MissingPermission")
    public void startLocation(Context context) {
        // The application context is used so the registered listener does not hold on to an
        // activity.
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS only, at most every 30 s (30 * 1000 ms), with no minimum distance. Call it from
            // a thread with a Looper, such as the main thread. A missing permission or an unknown
            // provider is printed and leaves lastLocation unchanged.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 0, locationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created once per User, so repeated startLocation calls on the same instance register the
     * same listener.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the latest fix is kept; earlier ones are overwritten.
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
