/*
 * Draws the recorded route of one waybill on an AMap map. onCreate sets up the MapView, which the
 * lifecycle overrides keep in step with the screen, and requests the track list. When updateUI
 * gets at least one Track, it places the markers, the route line and a camera fit around all
 * points. The two marker helpers share one layout and differ only in which parts they show before
 * it becomes a marker icon.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.Track;
import com.melredor.vo.WaybillItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 历史轨迹
 */
@ContentView(R.layout.activity_yun_shu_gui_ji)
public class YunShuGuiJiActivity extends BaseActivity {
    public static int HISTORY_EVERY_POINT_TIME = 30 * 1000;
    public static int ICON_SIZE = 30;
    private static final int GET_WAYBILL_TRACK = 0;
    public List<Track> trackItemList = new ArrayList<>();
    private Marker marker = null;
    private AMap aMap;
    private WaybillItem waybillItem;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mapView.getMap();
        // Starts at zoom level 10; once the track arrives, zoomBounds replaces this view with one
        // that fits the route.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
        // The reply comes back through updateUI with msg.what equal to GET_WAYBILL_TRACK.
        HttpUtils.getIntance().getWaybillTrackList(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, GET_WAYBILL_TRACK));
    }

    // The map view follows the screen's life, as its onCreate above does.
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        Track t = new Track();
        switch (msg.what) {
            case GET_WAYBILL_TRACK:
                // Replaces the list with the parsed points; the last element is drawn as the
                // current position.
                trackItemList = t.parseTrack(msg.jsonData);
                if (trackItemList.size() > 0) {
                    // A start marker is drawn only with two or more points, so a single point
                    // shows just the current marker; with 5 points the start sits at index 0 and
                    // the current marker at index 4.
                    if (trackItemList.size() > 1) {
                        drawBeginEnd(trackItemList.get(0).getLatLon());
                    }
                    drawPosition(trackItemList.get(trackItemList.size() - 1).getLatLon(), "", 0d);
                    drawPolyline(t.getTrackLatLng(trackItemList));
                    zoomBounds(t.getTrackLatLng(trackItemList));
                }
                break;
        }
    }

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        finish();
    }

    private String getCarTitle() {
        return waybillItem.GoodsName;
    }

    /**
     * 绘制轨迹最后一个点的信息窗体
     */
    private void drawPosition(LatLng point, String title, double agl) {
        // Inflated with a null parent and never attached, the view only serves as the source image
        // for the marker icon.
        View infoWindow = getLayoutInflater().inflate(R.layout.track_begin_end_currentposition_infowindow, null);
        View v = infoWindow.findViewById(R.id.track_current_position);
        v.setVisibility(View.GONE);
        v = infoWindow.findViewById(R.id.track_begin_end);
        v.setVisibility(View.GONE);
        v = infoWindow.findViewById(R.id.track_icon_current);
        v.setVisibility(View.VISIBLE);
        // fromView captures the view as it stands, so the visibility changes above must come
        // before this call.
        MarkerOptions infowindowMarkerOptions = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(infoWindow));
        // The field holds the last current-position marker added; each call adds a new marker to
        // the map.
        marker = aMap.addMarker(infowindowMarkerOptions);
    }

    /**
     * 起点信息窗体
     */
    private void drawBeginEnd(LatLng point) {
        View infoWindow = getLayoutInflater().inflate(R.layout.track_begin_end_currentposition_infowindow, null);
        View v = infoWindow.findViewById(R.id.track_current_position);
        v.setVisibility(View.GONE);
        v = infoWindow.findViewById(R.id.track_begin_end);
        // Shows the begin/end group with only the begin icon, since this marker marks the first
        // track point.
        v.setVisibility(View.VISIBLE);
        v = infoWindow.findViewById(R.id.track_icon_begin);
        v.setVisibility(View.VISIBLE);
        v = infoWindow.findViewById(R.id.track_icon_end);
        v.setVisibility(View.GONE);
        MarkerOptions infowindowMarkerOptions = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(infoWindow));
        aMap.addMarker(infowindowMarkerOptions);
    }

    /**
     * 绘制轨迹点形成的路线
     */
    private void drawPolyline(List<LatLng> pointsInLine) {
        // Ten pixels wide; the color is an ARGB value with full alpha.
        PolylineOptions ooPolyline = new PolylineOptions().addAll(pointsInLine).width(10).color(0xFF25B6ED);
        aMap.addPolyline(ooPolyline);
    }

    /**
     * 以指定缩放级别移动地图到中心点
     */
    private void setCenterPoint(LatLng point, int scale) {
        // 地图移动的方法
        CameraUpdate mUpdate = CameraUpdateFactory
                .newCameraPosition(
                        new CameraPosition(point, scale, 0, 0)
                );
        aMap.moveCamera(mUpdate);
    }

    /**
     * 自动缩放居中
     */
    private void zoomBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < pointList.size(); i++) {
            // Each point is copied into a new LatLng before being added, and the builder grows its
            // box to enclose all of them.
            b.include(new LatLng(pointList.get(i).latitude, pointList.get(i).longitude));
        }
        // The 200-pixel padding keeps the edge points away from the screen border, and
        // animateCamera moves there gradually, unlike the instant moveCamera in onCreate.
        CameraUpdate mUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), 200);
        aMap.animateCamera(mUpdate);
    }

}
