/*
 * Represents one goods listing and parses single items or a reply's "list" array into them.
 * Serializable, so instances can be put into an Intent or Bundle. getAddress joins the loading or
 * destination parts into one display string.
 */
package com.melredor.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源
 */
public class GoodsItem implements Serializable {
    public int id = -1;
    public String goods_name = "";
    public String goods_type = "";
    public double goods_weight = 0;// 吨
    public double goods_volume = 0;
    public double price = 0;// 运费单价
    public int car_num = 0;
    public int remain_car_num = 0;
    public String goods_desc = "";
    public long load_time = 0;// 秒
    public String username = "";// 发布人
    public int status = 0;// 0上架，-1下架
    public String from_province = "";
    public String from_city = "";
    public String from_district = "";
    public String from_other = "";
    public String to_province = "";
    public String to_city = "";
    public String to_district = "";
    public String to_other = "";

    /**
     * Keys are read in field order, and the first missing or mistyped key stops parsing with a
     * printed trace. That field and all later ones keep their defaults: a missing "price" leaves
     * price 0, every count 0 and all address parts empty.
     */
    public void parseItem(JSONObject itemObj) {
        try {
            id = itemObj.getInt("id");
            goods_name = itemObj.getString("goods_name");
            goods_type = itemObj.getString("goods_type");
            goods_weight = itemObj.getDouble("goods_weight");
            goods_volume = itemObj.getDouble("goods_volume");
            price = itemObj.getDouble("price");
            car_num = itemObj.getInt("car_num");
            remain_car_num = itemObj.getInt("remain_car_num");
            goods_desc = itemObj.getString("goods_desc");
            // Stored in seconds, while TimeUtils.getTime expects milliseconds.
            load_time = itemObj.getLong("load_time");
            username = itemObj.getString("username");
            status = itemObj.getInt("status");
            from_province = itemObj.getString("from_province");
            from_city = itemObj.getString("from_city");
            from_district = itemObj.getString("from_district");
            from_other = itemObj.getString("from_other");
            to_province = itemObj.getString("to_province");
            to_city = itemObj.getString("to_city");
            to_district = itemObj.getString("to_district");
            to_other = itemObj.getString("to_other");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<GoodsItem> parseList(JSONObject jsonObject) {
        List<GoodsItem> msgList = new ArrayList<GoodsItem>();
        try {
            // A missing "list" gives an empty list. An element that is not an object ends the loop
            // and keeps the items parsed before it.
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                GoodsItem msg = new GoodsItem();
                msg.parseItem(listObj.getJSONObject(i));
                msgList.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * type为1取装货地址，2取目的地址；和运单一样，直辖市不含市
     */
    public String getAddress(int type) {
        // Any type other than 1 selects the destination fields, not only 2.
        String province = type == 1 ? from_province : to_province;
        String city = type == 1 ? from_city : to_city;
        String district = type == 1 ? from_district : to_district;
        String other = type == 1 ? from_other : to_other;
        // For a province containing one of the four municipality names, the city part is left out.
        // Province "上海市", city "上海市", district "浦东新区" and other "x路" give "上海市浦东新区x路".
        if (province.contains("北京") || province.contains("天津") || province.contains("上海") || province.contains("重庆")) {
            return province + district + other;
        }
        // Other provinces join all four parts with no separators.
        return province + city + district + other;
    }
}
