/*
 * Wraps each server call the app makes as a form POST. Each public method names one endpoint and
 * passes its arguments to post as alternating names and values. post builds the URL from the
 * server_url string resource and hands the request and callback to xUtils. uploadFile alone builds
 * a multipart request itself. Calls return at once, and the reply arrives later through the
 * CommonStringCallback.
 */
package com.melredor.utils;

import com.melredor.R;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 平台接口：表单POST到server_url加接口名，应答交给CommonStringCallback
 */
public class HttpUtils {
    /**
     * Created on the first call to getIntance and kept from then on.
     */
    private static HttpUtils instance;

    /**
     * synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized HttpUtils getIntance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * keyValues为参数名和值交替排列
     */
    private void post(String path, CommonStringCallback callback, Object... keyValues) {
        // The path is appended straight after server_url with nothing between, so any separator
        // must already end that string.
        RequestParams params = new RequestParams(x.app().getString(R.string.server_url) + path);
        // Pairs are read two at a time, so keyValues must have even length, or reading the last
        // value runs past the array end.
        for (int i = 0; i < keyValues.length; i += 2) {
            // Values go through String.valueOf: ints, longs, floats and doubles are sent as
            // decimal text (page 0 as "0", score 4.5f as "4.5"), and a null value is sent as the
            // text "null".
            params.addBodyParameter((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        // Returns immediately; the callback later receives the reply or the error.
        x.http().post(params, callback);
    }

    public void login(String mobile, String password, CommonStringCallback callback) {
        // Of all the calls here, only this one and uploadFile send no token.
        post("login", callback, "mobile", mobile, "password", password);
    }

    public void loginOff(String token, CommonStringCallback callback) {
        // Sends only the token.
        post("loginOff", callback, "token", token);
    }

    public void getHbInfo(String token, CommonStringCallback callback) {
        post("getHbInfo", callback, "token", token);
    }

    public void getUserInfo(String token, CommonStringCallback callback) {
        post("getUserInfo", callback, "token", token);
    }

    /**
     * Uses the same paging fields as getWaybillList.
     */
    public void getFullDriverList(int pageIndex, int pageSize, String token, CommonStringCallback callback) {
        post("getFullDriverList", callback, "page_index", pageIndex, "page_size", pageSize, "token", token);
    }

    /**
     * Uses the same paging fields as getFullDriverList.
     */
    public void getFullVehicleList(int pageIndex, int pageSize, String token, CommonStringCallback callback) {
        post("getFullVehicleList", callback, "page_index", pageIndex, "page_size", pageSize, "token", token);
    }

    public void addVehicle(String plateNumber, String carType, String carLength, String maxCapacity, String engineNumber,
                           String frameNumber, String token, CommonStringCallback callback) {
        // All vehicle details, numeric ones such as length and capacity included, go as the
        // caller's strings, unchecked here.
        post("addVehicle", callback, "plate_number", plateNumber, "car_type", carType, "car_length", carLength,
                "max_capacity", maxCapacity, "engine_number", engineNumber, "frame_number", frameNumber, "token", token);
    }

    /**
     * ZhangHuGuanLiActivity parses this reply with WaybillItem.parseTiXianList.
     */
    public void getTiXianList(String token, CommonStringCallback callback) {
        post("getTiXianList", callback, "token", token);
    }

    public void getGoodsList(String mobile, int status, int pageIndex, int pageSize, String fromProvince, String fromCity,
                             String fromDistrict, String toProvince, String toCity, String toDistrict, String token,
                             CommonStringCallback callback) {
        // Origin and destination are each split into province, city and district fields, and each
        // part is sent separately.
        post("getGoodsList", callback, "mobile", mobile, "status", status, "page_index", pageIndex, "page_size", pageSize,
                "from_province", fromProvince, "from_city", fromCity, "from_district", fromDistrict,
                "to_province", toProvince, "to_city", toCity, "to_district", toDistrict, "token", token);
    }

    public void getGoodsOnOff(int status, int goodsId, String token, CommonStringCallback callback) {
        // The status value and goods id are sent exactly as passed.
        post("getGoodsOnOff", callback, "status", status, "goods_id", goodsId, "token", token);
    }

    /**
     * goodsId大于0时修改该货源，否则发布新货源
     */
    public void publishGoods(int goodsId, String goodsName, String goodsType, String weight, String volume, String price,
                             String carNum, String desc, long loadTime, String fromProvince, String fromCity,
                             String fromDistrict, String fromOther, String toProvince, String toCity, String toDistrict,
                             String toOther, String token, CommonStringCallback callback) {
        // loadTime is a long sent as its decimal digits; the free-text fields from_other and
        // to_other follow their district fields.
        post("publishGoods", callback, "goods_id", goodsId, "goods_name", goodsName, "goods_type", goodsType,
                "goods_weight", weight, "goods_volume", volume, "price", price, "car_num", carNum, "goods_desc", desc,
                "load_time", loadTime, "from_province", fromProvince, "from_city", fromCity, "from_district", fromDistrict,
                "from_other", fromOther, "to_province", toProvince, "to_city", toCity, "to_district", toDistrict,
                "to_other", toOther, "token", token);
    }

    public void addWaybill(int goodsId, int vehicleId, String driverMobile, String quotePrice, String token,
                           CommonStringCallback callback) {
        // quote_price travels as the caller's string and is not parsed here.
        post("addWaybill", callback, "goods_id", goodsId, "vehicle_id", vehicleId, "driver_mobile", driverMobile,
                "quote_price", quotePrice, "token", token);
    }

    public void getWaybillList(int pageIndex, int pageSize, String token, CommonStringCallback callback) {
        // WaybillManageFragment calls this with page 0 on refresh and with its page index plus one
        // on load-more, 10 rows each time.
        post("getWaybillList", callback, "page_index", pageIndex, "page_size", pageSize, "token", token);
    }

    /**
     * 确认运单（-1）或确认装货（0），运单进入下一状态
     */
    public void confirmWaybill(int waybillId, int status, String token, CommonStringCallback callback) {
        // The status sent is the waybill's current one, -1 or 0 when WaybillManageFragment calls
        // this, not the status it moves to.
        post("confirmWaybill", callback, "waybill_id", waybillId, "status", status, "token", token);
    }

    public void unloadGoods(int waybillId, int carrierId, int quoteWay, double quotePrice, double freight,
                            String unloadBill, double weight, String token, CommonStringCallback callback) {
        // The freight argument is sent under final_freight; doubles such as 12.5 arrive as "12.5".
        post("unloadGoods", callback, "waybill_id", waybillId, "carrier_id", carrierId, "quote_way", quoteWay,
                "quote_price", quotePrice, "final_freight", freight, "unload_bill", unloadBill, "weight", weight,
                "token", token);
    }

    public void confirmGoods(int waybillId, String code, String token, CommonStringCallback callback) {
        // The code is passed through unchanged.
        post("confirmGoods", callback, "waybill_id", waybillId, "code", code, "token", token);
    }

    public void getWaybillTrackList(int waybillId, String token, CommonStringCallback callback) {
        // Takes only the waybill id and the token, with no paging.
        post("getWaybillTrackList", callback, "waybill_id", waybillId, "token", token);
    }

    public void reportLocation(String mobile, String token, double latitude, double longitude,
                               CommonStringCallback callback) {
        // Latitude goes before longitude, matching the order in which LocationService passes them.
        post("reportLocation", callback, "mobile", mobile, "token", token, "latitude", latitude, "longitude", longitude);
    }

    public void pinJiaScore(String token, int waybillId, float score, String content, CommonStringCallback callback) {
        // score is a float, so 4.0f is sent as "4.0"; here the token is the first pair.
        post("pinJiaScore", callback, "token", token, "waybill_id", waybillId, "score", score, "content", content);
    }

    public void touSu(String token, int waybillId, int userId, String mobile, int beComplainedId, String type,
                      String time, String title, String content, CommonStringCallback callback) {
        // type and time go as the caller's strings, while user_id and be_complained_id go as ints.
        post("touSu", callback, "token", token, "waybill_id", waybillId, "user_id", userId, "mobile", mobile,
                "be_complained_id", beComplainedId, "type", type, "time", time, "title", title, "content", content);
    }

    public void pingjiaXiangQ(String token, String userId, String role, String userName, CommonStringCallback callback) {
        // userId and role are strings here and are sent unchanged.
        post("pingjiaXiangQ", callback, "token", token, "user_id", userId, "role", role, "username", userName);
    }

    public void pinJiaAll(String token, String id, CommonStringCallback callback) {
        // The id is a string here.
        post("pinJiaAll", callback, "token", token, "id", id);
    }

    public void getTouSuList(String token, CommonStringCallback callback) {
        post("getTouSuList", callback, "token", token);
    }

    public void uploadFile(String path, CommonStringCallback callback) {
        // Builds its own request instead of calling post, because the file must go as a multipart
        // part named "file"; no token is sent.
        RequestParams params = new RequestParams(x.app().getString(R.string.server_url) + "uploadFile");
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path));
        x.http().post(params, callback);
    }

    public void getBankList(String token, CommonStringCallback callback) {
        post("getBankList", callback, "token", token);
    }

    public void authenticateHuoZhuCompanyUser(String token, String userName, String idCardNum, String idCardPositivePic,
                                              String idCardNegativePic, String userAddr, String companyName,
                                              int companyNature, String companyPhone, String companyAddr,
                                              String businessLicensePic, String isNotLegal, String commissionPic,
                                              String creditCode, String bankName, String bankAccount,
                                              String bankPerson, CommonStringCallback callback) {
        // Picture fields are strings, not files. The token is the first pair here, unlike in the
        // other three authentication calls.
        post("authenticateHuoZhuCompanyUser", callback, "token", token, "username", userName, "idcard_number", idCardNum,
                "idcard_positive", idCardPositivePic, "idcard_negative", idCardNegativePic, "user_address", userAddr,
                "company_name", companyName, "company_nature", companyNature, "company_phone", companyPhone,
                "company_address", companyAddr, "business_license", businessLicensePic, "is_not_legal", isNotLegal,
                "commission", commissionPic, "credit_code", creditCode, "bank_name", bankName,
                "bank_account", bankAccount, "bank_person", bankPerson);
    }

    public void authenticateHuoZhuIndividialUser(String userName, String emerContact, String emerMobile,
                                                 String idCardPositivePic, String idCardNegativePic,
                                                 String idCardHandheldPic, String idCardNum, String userAddr,
                                                 String token, String bankName, String bankAccount,
                                                 String bankPerson, CommonStringCallback callback) {
        // Of the four authentication calls, only this one sends emergency_contact and
        // emergency_mobile.
        post("authenticateHuoZhuIndividialUser", callback, "username", userName, "emergency_contact", emerContact,
                "emergency_mobile", emerMobile, "idcard_positive", idCardPositivePic,
                "idcard_negative", idCardNegativePic, "idcard_handheld", idCardHandheldPic, "idcard_number", idCardNum,
                "user_address", userAddr, "token", token, "bank_name", bankName, "bank_account", bankAccount,
                "bank_person", bankPerson);
    }

    public void authenticateChengYunRenCompanyUser(String userName, String idCardPositivePic, String idCardNegativePic,
                                                   String idCardNum, String userAddr, String token, String companyName,
                                                   int companyNature, String companyPhone, String companyAddr,
                                                   String businessLicensePic, String isNotLegal, String commissionPic,
                                                   String creditCode, String bankName, String bankAccount,
                                                   String bankPerson, CommonStringCallback callback) {
        // Sends the same fields as the company form of authenticateHuoZhuCompanyUser to a
        // different endpoint, with the token placed after user_address.
        post("authenticateChengYunRenCompanyUser", callback, "username", userName, "idcard_positive", idCardPositivePic,
                "idcard_negative", idCardNegativePic, "idcard_number", idCardNum, "user_address", userAddr,
                "token", token, "company_name", companyName, "company_nature", companyNature,
                "company_phone", companyPhone, "company_address", companyAddr, "business_license", businessLicensePic,
                "is_not_legal", isNotLegal, "commission", commissionPic, "credit_code", creditCode,
                "bank_name", bankName, "bank_account", bankAccount, "bank_person", bankPerson);
    }

    public void authenticateChengYunRenIndividialUser(String userName, String idCardPositivePic,
                                                      String idCardNegativePic, String idCardHandheldPic,
                                                      String idCardNum, String userAddr, String token, String bankName,
                                                      String bankAccount, String bankPerson,
                                                      CommonStringCallback callback) {
        // Sends a handheld ID picture like authenticateHuoZhuIndividialUser but no emergency
        // contact fields.
        post("authenticateChengYunRenIndividialUser", callback, "username", userName,
                "idcard_positive", idCardPositivePic, "idcard_negative", idCardNegativePic,
                "idcard_handheld", idCardHandheldPic, "idcard_number", idCardNum, "user_address", userAddr,
                "token", token, "bank_name", bankName, "bank_account", bankAccount, "bank_person", bankPerson);
    }

    public void CreateOrder(String token, int gasStationId, int gunNumber, int payType, int money,
                            CommonStringCallback callback) {
        // gasStationId is sent as gas_id; money is a whole int, so no fractional amount can be
        // sent.
        post("CreateOrder", callback, "token", token, "gas_id", gasStationId, "gun_number", gunNumber,
                "pay_type", payType, "money", money);
    }

    public void ZhiFu(String token, int orderId, String password, CommonStringCallback callback) {
        // order_id and password go alongside the token as ordinary form fields.
        post("ZhiFu", callback, "token", token, "order_id", orderId, "password", password);
    }
}
