/*
 * Models one waybill parsed from the server's JSON and turns its numeric state and address parts
 * into display text. parseList and parseTiXianList read a response's "count" into a static field
 * shared by all instances, then build one item per element of "list" through parseItem.
 * parseTiXianList also drops items without a positive withdrawable amount. parseItem fills the
 * public fields, composes full origin and destination addresses and, when present, builds the
 * track list. The remaining getters only read fields set there: status labels from Status, and
 * short place names from the province, city and district fields.
 */
package com.melredor.vo;

import android.view.View;

import com.melredor.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaybillItem implements Serializable {
    /**
     * Static, so every list parse overwrites it for all instances. It holds the "count" of
     * whichever response was parsed last, even when that response's "list" then fails.
     */
    public static int count = 0;

    // 运输企业
    public int company = 0;

    public int ID = -1;
    public int Status = -1;// int 运输状态，-1待确认，0待配送，1为配送中，2为待收货，3为待付款，4为已完成，10运单异常
    public long CreateTime = -1;// long 运单创建时间
    public String OwnerName = "";// string 货主姓名
    public String OwnerMobile = "";// string 货主电话
    public String owner_idcard_number = "";// string 货主身份证号码
    public String owner_user_address = "";// string 货主详细地址
    public int CarrierID = 0;// int 承运人ID
    public int OwnerID = 0;// int 货主ID
    public String CarrierName = "";// string 承运人姓名
    public String CarrierMobile = "";// string 承运人电话
    public String carrier_idcard_number = "";// string 承运人身份证号码
    public String carrier_user_address = "";// string 承运人详细地址
    public int DriverID = 0;// int 司机ID
    public String DriverName = "";// string 司机姓名
    public String DriverMobile = "";// string 司机电话
    public String LoaderName = "";// string 装货人姓名
    public String LoaderMobile = "";// string 装货人电话
    public String ConsigneeName = "";// string 联系收货人
    public String ConsigneeMobile = "";// string 收货人手机号
    public int GoodsID = 0;// int 货物ID
    public String ConsignNumber = "";// string 托运单编号
    public String PlateNumber = "";// string 车牌号
    public int QuoteWay = 0;// int 报价方式
    public double QuotePrice = 0;// double 报价
    // RealPrice最终运费价
    public double RealPrice = 0;// double 最终运费价
    public double SimFreight = 0;// double 承运人运费价
    public double ExpectedFreight = 0;// double 期望运费价
    // =Provice+City+Distict+Other，直辖市不含City

    public String FromProvince = "";//运单始发地 省
    public String FromCity = "";//运单始发地 市
    public String FromDistict = "";//运单始发地 县
    public String FromWhere = "";// 运输始发地详细地址
    public String ToWhere = "";// 运输目的地详细地址
    public String ToProvince = "";//运单目的地 省
    public String ToCity = "";//运单目的地 市
    public String ToDistict = "";//运单目的地 县

    public String GoodsName = "";// string 货品名称
    public double GoodsWeight = 0;// double 重量
    public double GoodsVolume = 0;// double 体积
    public String GoodsDesc = "";// string 货品详细描述
    public long GLoadTime = 0;// 最晚提货时间
    public long LoadTime = 0;// long 约定装货时间
    public long UnloadTime = 0;// long 约定卸货时间
    public long PayTime = 0;// long 通知付款时间
    public int is_end = 0;// int 是否运输完毕，0运输中，1为运输完毕
    public String flowId = "";
    public boolean selected = false;

    /**
     * 提现相关信息
     */
    public double withdrawable_amount;

    /**
     * Inner (non-static) class, so each TrackItem keeps a reference to its WaybillItem. parseItem
     * sets only trackPoint, leaving id at 0 and mobile at null.
     */
    public class TrackItem implements Serializable {
        int id;
        String mobile;
        Track trackPoint;
    }

    /**
     * Stays null unless the parsed object had a "track" key, so readers should expect null.
     */
    public List<TrackItem> track;

    public void parseItem(JSONObject itemObj) {

        try {
            // 数据可能包在waybill_info中
            if (!itemObj.has("id")) {
                // When the top-level object lacks "id", the text under "waybill_info" is re-parsed
                // as a JSON object, and every later read uses that inner object.
                itemObj = new JSONObject(itemObj.getString("waybill_info"));
            }
            // Required keys are read with throwing getters in this order, and the first missing
            // one ends parsing. For example, with no "company" key everything before it is set,
            // while ConsignNumber keeps its default.
            ID = itemObj.getInt("id");
            Status = itemObj.getInt("status");
            CreateTime = itemObj.getLong("create_time") ;
            OwnerName = itemObj.getString("owner_name");
            OwnerMobile = itemObj.getString("owner_mobile");
            owner_idcard_number = itemObj.getString("owner_idcard_number");
            owner_user_address = itemObj.getString("owner_user_address");
            CarrierID = itemObj.getInt("carrier_id");
            OwnerID = itemObj.getInt("owner_id");
            CarrierName = itemObj.getString("carrier_name");
            CarrierMobile = itemObj.getString("carrier_mobile");
            carrier_idcard_number = itemObj.getString("carrier_idcard_number");
            carrier_user_address = itemObj.getString("carrier_user_address");
            DriverID = itemObj.getInt("driver_id");
            GoodsID = itemObj.getInt("goods_id");
            DriverName = itemObj.getString("driver_name");
            DriverMobile = itemObj.getString("driver_mobile");
            LoaderName = itemObj.getString("loader");
            LoaderMobile = itemObj.getString("loader_mobile");
            ConsigneeName = itemObj.getString("consignee");
            ConsigneeMobile = itemObj.getString("consignee_mobile");
            PlateNumber = itemObj.getString("car_plate_number");
            QuoteWay = itemObj.getInt("quote_way");
            QuotePrice = itemObj.getDouble("quote_price");
            ExpectedFreight = itemObj.getDouble("expected_freight");
            RealPrice = itemObj.getDouble("final_freight");
            SimFreight = itemObj.getDouble("sim_freight");
            // The opt readers never throw: an absent "flow_id" gives an empty string and an absent
            // "withdrawable_amount" gives NaN.
            flowId= itemObj.optString("flow_id");
            withdrawable_amount = itemObj.optDouble("withdrawable_amount");
            FromProvince = itemObj.getString("from_province");
            FromCity = itemObj.getString("from_city");
            FromDistict = itemObj.getString("from_district");

            // The four municipalities have no separate city level, so their address skips
            // FromCity. Province "上海市", district "浦东新区" and other "1号" give "上海市浦东新区1号"; other
            // provinces put the city between province and district.
            if (FromProvince.contains("北京") ||
                    FromProvince.contains("天津") ||
                    FromProvince.contains("上海")||
                    FromProvince.contains("重庆")) {
                FromWhere = FromProvince + itemObj.getString("from_district") + itemObj.getString("from_other");
            } else {
                FromWhere = FromProvince + FromCity + itemObj.getString("from_district") + itemObj.getString("from_other");
            }

            ToProvince = itemObj.getString("to_province");
            ToCity = itemObj.getString("to_city");
            ToDistict = itemObj.getString("to_district");

            // Applies the same municipality rule to the destination parts.
            if (ToProvince.contains("北京") ||
                    ToProvince.contains("天津") ||
                    ToProvince.contains("上海") ||
                    ToProvince.contains("重庆")) {
                ToWhere = ToProvince + itemObj.getString("to_district") + itemObj.getString("to_other");
            } else {
                ToWhere = ToProvince + ToCity + itemObj.getString("to_district") +  itemObj.getString("to_other");
            }

            GoodsName = itemObj.getString("goods_name");
            GoodsWeight = itemObj.getDouble("goods_weight");
            GoodsVolume = itemObj.getDouble("goods_volume");
            // optLong gives 0 when "g_load_time" is absent, unlike the other times, which are
            // required.
            GLoadTime = itemObj.optLong("g_load_time");
            LoadTime = itemObj.getLong("load_time");
            UnloadTime = itemObj.getLong("unload_time");
            PayTime= itemObj.getLong("pay_time");
            GoodsDesc = itemObj.getString("goods_desc");
            // An absent "is_end" leaves the field unchanged, which is 0 on a fresh item.
            if(itemObj.has( "is_end")){
                is_end = itemObj.getInt("is_end");
            }
            if(itemObj.has( "track")){
                // JSONArray is not a List: each point is read the way Track reads a track list.
                track = new ArrayList<>();
                // Track's parser gets a fresh object holding the array under "list". Each returned
                // point is wrapped in its own TrackItem, in the order returned.
                for (Track point : new Track().parseTrack(new JSONObject().put("list", itemObj.getJSONArray("track")))) {
                    TrackItem trackItem = new TrackItem();
                    trackItem.trackPoint = point;
                    track.add(trackItem);
                }
            }
            company = itemObj.getInt("company");
            ConsignNumber = itemObj.getString("consign_number");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<WaybillItem> parseList(JSONObject jsonObject){
        List<WaybillItem> msgList = new ArrayList<WaybillItem>();
        try{
            // Read before "list", so a response with a count but a bad list still updates the
            // shared count and then returns null.
            count = jsonObject.getInt("count");
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i =0; i<listObj.length(); i++){
                WaybillItem msg = new WaybillItem();
                // Item-level parse errors are swallowed inside parseItem, so such an item is still
                // added with whatever fields were read.
                msg.parseItem(listObj.getJSONObject(i));
                msgList.add(msg);
            }

        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return msgList;
    }

    // 只保留可提现金额大于0的运单
    public static List<WaybillItem> parseTiXianList(JSONObject jsonObject){
        List<WaybillItem> msgList = new ArrayList<WaybillItem>();
        try{
            count = jsonObject.getInt("count");
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i =0; i<listObj.length(); i++){
                WaybillItem msg = new WaybillItem();
                msg.parseItem(listObj.getJSONObject(i));
                // Items whose amount is 0 or negative are skipped. The shared count still holds
                // the server's total, not the size of the returned list.
                if (msg.withdrawable_amount <= 0) continue;
                msgList.add(msg);
            }

        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return msgList;
    }

    public String getStatusString(){
        String ret = "";
        // Only the seven codes below have labels; any other value shows the unknown-status text.
        switch (Status)
        {
            case -1:
                ret="待确认";
                break;
            case 0:
                ret="待配送";
                break;
            case 1:
                ret="配送中";
                break;
            case 2:
                ret="待收货";
                break;
            case 3:
                ret="待付款";
                break;
            case 4:
                ret="已完成";
                break;
            case 10:
                ret="异常运单";
                break;
            default:
                ret="未知状态";
                break;
        }
        return ret;
    }

    /**
     * 司机APP中显示的状态
     */
    public String getStatusConfirm(){
        String ret = "";
        // Maps each state to the driver's next confirmation action. Only -1 through 2 have one, so
        // 3, 4 and 10 fall to the unknown text like any other value.
        switch (Status)
        {
            case -1:
                ret="确认运单";
                break;
            case 0:
                ret="确认装货";
                break;
            case 1:
                ret="确认卸货";
                break;
            case 2:
                ret="确认收货";
                break;
            default:
                ret="未知";
                break;
        }
        return ret;
    }

    /**
     * 取消运单按钮是否可见，始终隐藏
     */
    public int getCommitVisibility(){
        // Returns View.GONE whatever the waybill's state, so a bound cancel button stays hidden
        // and takes no layout space.
        return View.GONE ;
    }

    /**
     * 获取运单起始地点
     * 只显示到区县级别，如果运单只包含到市或者到省，则显示最低级别区域
     */
    public String getFrom(){
        // Checks the district, then the city, and returns the first that StringUtils.isBlank
        // rejects; with district "" and city "苏州市" it returns the city. Otherwise the province is
        // returned, even if it is blank too.
        if(!StringUtils.isBlank(this.FromDistict)){
            return FromDistict;
        }

        if(!StringUtils.isBlank(this.FromCity)){
            return FromCity;
        }

        return FromProvince;
    }

    /**
     * 获取运单目的地
     * 只显示到区县级别，如果运单只包含到市或者到省，则显示最低级别区域
     */
    public String getTo(){

        // Uses the same fallback order as getFrom, over the destination fields.
        if(!StringUtils.isBlank(this.ToDistict)){
            return ToDistict ;
        }

        if(!StringUtils.isBlank(this.ToCity)){
            return ToCity;
        }

        return ToProvince ;
    }

}
