/*
 * Represents one GPS point of a transport track and converts lists of points for the AMap SDK.
 * parseTrack and getTrackLatLng are instance methods that ignore their receiver's own fields, so
 * any Track, even an empty one, can call them.
 */
package com.melredor.vo;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运输轨迹上的一个定位点
 */
public class Track implements Serializable {
    public double latitude;
    public double longitude;
    public long time;

    public List<Track> parseTrack(JSONObject jsonObject) {
        List<Track> list = new ArrayList<>();
        try {
            // A missing key or a bad element stops the loop and returns the points parsed before
            // it; a missing "list" gives an empty list.
            JSONArray listObj = jsonObject.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject itemObj = listObj.getJSONObject(i);
                Track track = new Track();
                track.latitude = itemObj.getDouble("latitude");
                track.longitude = itemObj.getDouble("longitude");
                track.time = itemObj.getLong("time");
                list.add(track);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public LatLng getLatLon() {
        return new LatLng(latitude, longitude);
    }

    public List<LatLng> getTrackLatLng(List<Track> list) {
        List<LatLng> points = new ArrayList<>();
        // Keeps list order, one LatLng per point; a null list throws NullPointerException.
        for (Track track : list) {
            points.add(track.getLatLon());
        }
        return points;
    }
}
