/*
 * Holds one complaint or consultation and builds a list of them from a reply's "list" array,
 * reading five keys per element.
 */
package com.melredor.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉或咨询
 */
public class TouSuItem {
    public String BeComplained = "";// 被投诉方，或平台
    public int Complaint_state = 0;// 0未处理 1处理中 3成功 4失败
    public String Type = "";// 投诉或咨询
    public String ComplaintContent = "";
    public String Time = "";// 投诉或咨询时提交的时间

    public static List<TouSuItem> parseList(JSONObject jsonObject) {
        List<TouSuItem> msgList = new ArrayList<TouSuItem>();
        try {
            // Each item is added only after all five keys are read. A missing key in an element
            // drops that item and ends the list, while items before it are kept. A missing "list"
            // gives an empty list.
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject itemObj = listObj.getJSONObject(i);
                TouSuItem item = new TouSuItem();
                item.BeComplained = itemObj.getString("be_complained");
                item.Complaint_state = itemObj.getInt("complaint_state");
                item.Type = itemObj.getString("type");
                item.ComplaintContent = itemObj.getString("complaint_content");
                item.Time = itemObj.getString("complaint_time");
                msgList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgList;
    }
}
