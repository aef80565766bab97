/*
 * Holds one vehicle record read from JSON, plus a per-instance table that maps vehicle type codes
 * to Chinese type names. parseList walks the "list" array of a response and builds one instance
 * per element through parseItem, which overwrites the public fields from snake_case keys. The
 * constructor fills the type table, so every instance, including those built by parseList, has its
 * own copy for getCarTypeStr and the two list getters.
 */
package com.melredor.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleItem {
    public int ID = -1;//	int		车辆ID
    public String PlateNumber = "";//	string		车牌号
    public String CarType = "";//	string		车辆类型
    public double CarLength = 0;//	double		车辆长度
    public double MaxCapacity = 0; //	double		最大载重量
    public String EngineNumber = "";//	string		发动机号
    public String FrameNumber = "";//	string		车架号
    public int CertificationStatus = 0;//	int		认证状态，0为待认证，1为已认证，-1表示失败
    public String Warningcontent ="";//	string		认证失败原因，空为待认证或已认证

    //车型参数表
    protected Map carTypeMap= new HashMap();

    public VehicleItem(){
        ID = -1;
        PlateNumber = "";
        CarType = "";
        CarLength = 0;//	double		车辆长度
        MaxCapacity = 0; //	double		最大载重量
        EngineNumber = "";
        FrameNumber = "";
        CertificationStatus = 0;
        Warningcontent ="";

        // Filling the table here lets getCarTypeStr work on any new instance. Calling
        // initCarTypesMap again only re-puts the same keys, because HashMap.put replaces existing
        // values.
        initCarTypesMap();
    }

    //初始化车型参数表
    public void initCarTypesMap(){
        //G系列为挂车，H系列为货车
        carTypeMap.put("G01","普通挂车");
        carTypeMap.put("G02","厢式挂车");
        carTypeMap.put("G03","罐式挂车");
        carTypeMap.put("G04","平板挂车");
        carTypeMap.put("G05","集装箱挂车");
        carTypeMap.put("G06","自卸挂车");
        carTypeMap.put("G07","仓栅式挂车");
        carTypeMap.put("G09","专业作业挂车");

        carTypeMap.put("H01","普通货车");
        carTypeMap.put("H02","厢式货车");
        carTypeMap.put("H03","封闭货车");
        carTypeMap.put("H04","罐式货车");
        carTypeMap.put("H05","平板货车");
        carTypeMap.put("H06","集装箱车");
        carTypeMap.put("H07","自卸货车");
        carTypeMap.put("H08","特殊结构货车");
        carTypeMap.put("H09","仓栅式货车");

        carTypeMap.put("Q00","牵引车");

        carTypeMap.put("X91","车辆运输车");
        carTypeMap.put("X92","车辆运输车（单排）");

        carTypeMap.put("Z00","专项作业车");
    }

    /**
     * Keys are read in field order with getters that throw JSONException when a key is missing or
     * cannot be converted. The exception is printed and swallowed, so fields before the failing
     * key hold new values and the rest keep their previous values (the defaults on a fresh
     * instance).
     */
    public void parseItem(JSONObject itemObj){
        try{
            ID = itemObj.getInt("id");//	int		车辆ID
            PlateNumber = itemObj.getString("plate_number");//	string		车牌号
            CarType = itemObj.getString("car_type");//	string		车辆类型
            CarLength = itemObj.getDouble("car_length");//	double		车辆长度
            MaxCapacity = itemObj.getDouble("max_capacity"); //	double		最大载重量
            EngineNumber = itemObj.getString("engine_number");//	string		发动机号
            FrameNumber = itemObj.getString("frame_number");//	string		车架号
            CertificationStatus = itemObj.getInt("certification_status");//	int		认证状态，0为待认证，1为已认证，-1表示失败
            Warningcontent = itemObj.getString("warning_content");//	string		认证失败原因，空为待认证或已认证
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of a partial list when "list" is missing or an element is not an
     * object. An element whose own keys fail is still added half filled, because parseItem never
     * rethrows.
     */
    public static List<VehicleItem> parseList(JSONObject jsonObject) {
        List<VehicleItem> msgList = new ArrayList<VehicleItem>();
        try {
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                VehicleItem msg = new VehicleItem();
                msg.parseItem(listObj.getJSONObject(i));
                msgList.add(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return msgList;
    }

    public String getCarTypeStr(String typeID){
        // The map lookup returns Object, so String.valueOf(Object) is used: an unknown code such
        // as "G08" gives the text "null", not a null reference.
        return String.valueOf( carTypeMap.get(typeID) );
    }

    public List<String> getCarTypeIDList(){
        List<String> retList = new ArrayList<>();
        // Keys come out in HashMap iteration order, not sorted, so "G01" need not come before
        // "H01".
        Iterator i = carTypeMap.keySet().iterator(); //获取HashMap中key的集合
        while (i.hasNext())
        {
            retList.add( (String)i.next() );
        }

        return retList;
    }

    public List<String> getCarTypeList(){
        List<String> retList = new ArrayList<>();
        // Walks the same keySet as getCarTypeIDList, so on an unchanged map the name at index i
        // belongs to the code at index i of that list.
        Iterator i = carTypeMap.keySet().iterator(); //获取HashMap中key的集合
        while (i.hasNext())
        {
            retList.add( String.valueOf( carTypeMap.get( (String)i.next() ) ) );
        }

        return retList;
    }

    @Override
    public String toString() {
        return "VehicleItem{" +
                "ID=" + ID +
                ", PlateNumber='" + PlateNumber + '\'' +
                ", CarType='" + CarType + '\'' +
                ", CarLength=" + CarLength +
                ", MaxCapacity=" + MaxCapacity +
                ", EngineNumber='" + EngineNumber + '\'' +
                ", FrameNumber='" + FrameNumber + '\'' +
                ", CertificationStatus=" + CertificationStatus +
                ", Warningcontent='" + Warningcontent + '\'' +
                ", carTypeMap=" + carTypeMap +
                '}';
    }

    public Map getCarTypeMap() {
        // Returns the live map, not a copy, so entries a caller puts or removes change what this
        // instance's lookups and lists return.
        return carTypeMap;
    }
}
