/*
 * Holds a payment order read from a reply and can be reset to its unset state.
 */
package com.melredor.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单，金额以分为单位
 */
public class PayOrder {
    public int ID = -1;
    public int PayMoney = 0;
    public int CouponUse = 0;

    /**
     * Returns false if any of the three keys is missing or not an int. Fields read before the
     * failure keep their new values, so call clear to discard them.
     */
    public boolean parsePayOrder(JSONObject jsonObject) {
        try {
            ID = jsonObject.getInt("order_id");
            PayMoney = jsonObject.getInt("pay_money");
            CouponUse = jsonObject.getInt("coupon_use");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void clear() {
        ID = -1;
        PayMoney = 0;
        CouponUse = 0;
    }
}
