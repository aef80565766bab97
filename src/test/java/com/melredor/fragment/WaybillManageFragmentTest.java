/*
 * Robolectric tests of the waybill tab in the main screen. They follow a waybill from the driver's
 * confirmation through loading, unloading with a signed bill and receipt by SMS code, and also
 * cover rating, complaints, track drawing and the location reports drivers send. openWaybillTab
 * logs in, grants fine location, starts MainActivity and finds the waybill fragment, keeping main
 * and the list in fields that rowOf reads. setLocation feeds a GPS fix through the shadow location
 * manager. The waybill helper reads state from the server reply, so those checks do not depend on
 * what the list shows.
 */
package com.melredor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melredor.AppTestBase;
import com.melredor.R;
import com.melredor.activity.ConfirmGoodsActivity;
import com.melredor.activity.MainActivity;
import com.melredor.activity.UnloadGoodsActivity;
import com.melredor.activity.YunDanPingJiaActivity;
import com.melredor.activity.YunDanTouSuActivity;
import com.melredor.activity.YunShuGuiJiActivity;
import com.melredor.service.LocationService;
import com.melredor.vo.User;
import com.melredor.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class WaybillManageFragmentTest extends AppTestBase {
    private MainActivity main;
    private RecyclerView waybills;

    private WaybillManageFragment openWaybillTab(String mobile) throws Exception {
        login(mobile).saveFirstEnterApp();
        // Fine location is granted before the activity starts, so the tab's location code runs
        // with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = start(MainActivity.class, new Intent());
        waybills = main.findViewById(R.id.lv_waybill);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaybillManageFragment) {
                return (WaybillManageFragment) f;
            }
        }
        throw new AssertionError("no waybill tab");
    }

    /** The waybill as the server lists it for the logged-in user. */
    private static WaybillItem waybill(User user, int id) throws Exception {
        // The ret_data object is parsed with WaybillItem.parseList. If no item has the id, the
        // test fails rather than returning null.
        JSONObject reply = new JSONObject(post("getWaybillList", "token=" + user.Token));
        for (WaybillItem item : WaybillItem.parseList(reply.getJSONObject("ret_data"))) {
            if (item.ID == id) {
                return item;
            }
        }
        throw new AssertionError("no waybill " + id);
    }

    private View rowOf(String consignNumber) {
        // Rows are matched by their consign-number text, label prefix included, so a check does
        // not depend on the row's position.
        for (int i = 0; i < waybills.getAdapter().getItemCount(); i++) {
            View row = row(waybills, i);
            if (text(row, R.id.tv_consign_number).equals("运单号：" + consignNumber)) {
                return row;
            }
        }
        throw new AssertionError("no row " + consignNumber);
    }

    private static void setLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current time. Idling the main looper delivers it to listeners before
        // this method returns.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void driverConfirmsLoadsUnloadsAndHandsOver() throws Exception {
        User carrier = login("13800000002");
        // The carrier assigns a waybill for goods 1 to the driver. Seen as the driver, it is the
        // third row and is later read back as waybill 100.
        post("addWaybill", "token=" + carrier.Token + "&goods_id=1&vehicle_id=1&driver_mobile=13800000005");
        openWaybillTab("13800000005");
        waitFor(() -> waybills.getAdapter().getItemCount() == 3);
        View row = rowOf("TY0000000100");
        assertEquals("钢材", text(row, R.id.tv_goods_name));
        assertEquals("朝阳区 → 历下区", text(row, R.id.tv_address));
        assertEquals("待确认", text(row, R.id.tv_status));
        assertEquals("确认运单", text(row, R.id.btn_progress));
        // Each tap on the progress button moves the status one step, and the button label changes
        // with it.
        click(row.findViewById(R.id.btn_progress));
        waitFor(() -> text(rowOf("TY0000000100"), R.id.tv_status).equals("待配送"));
        click(rowOf("TY0000000100").findViewById(R.id.btn_progress));
        waitFor(() -> text(rowOf("TY0000000100"), R.id.tv_status).equals("配送中"));
        assertEquals("确认卸货", text(rowOf("TY0000000100"), R.id.btn_progress));

        // The fix given before unloading is passed on as "longitude,latitude", so 36.65 and 117.12
        // become "117.12,36.65".
        setLocation(36.65, 117.12);
        click(rowOf("TY0000000100").findViewById(R.id.btn_progress));
        Intent unloadIntent = startedBy(main);
        assertEquals(UnloadGoodsActivity.class.getName(), unloadIntent.getComponent().getClassName());
        assertEquals("117.12,36.65", unloadIntent.getStringExtra("waybill_address"));

        UnloadGoodsActivity unload = start(UnloadGoodsActivity.class, unloadIntent);
        click(unload.findViewById(R.id.btn_commit));
        assertEquals("请添加签收单图片", ShadowToast.getTextOfLatestToast());
        // The weight row's grandparent is hidden, yet weight is still required once the bill image
        // is added; an empty field and "." are refused in turn.
        assertEquals(View.GONE, ((View) unload.findViewById(R.id.rl_unload_weight).getParent().getParent()).getVisibility());
        pickImage(unload, unload.findViewById(R.id.rl_unload_bill));
        click(unload.findViewById(R.id.btn_commit));
        assertEquals("请填写货物重量", ShadowToast.getTextOfLatestToast());
        ((EditText) unload.findViewById(R.id.et_rece_weight)).setText(".");
        click(unload.findViewById(R.id.btn_commit));
        assertEquals("请填写正确的数值", ShadowToast.getTextOfLatestToast());
        ((EditText) unload.findViewById(R.id.et_rece_weight)).setText("29.5");
        ((EditText) unload.findViewById(R.id.et_final_price)).setText("3100");
        // System.out is redirected into a buffer during the commit and restored in finally even if
        // the wait fails. The six-digit receipt code is read from the SMS line printed for the
        // shipper's number.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            click(unload.findViewById(R.id.btn_commit));
            waitFor(unload::isFinishing);
        } finally {
            System.setOut(console);
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Matcher sms = Pattern.compile("SMS to 13800000001: .*(\\d{6})").matcher(printed.toString("UTF-8"));
        assertTrue(printed.toString("UTF-8"), sms.find());

        // Calling onResume on the first fragment makes the list reload, so the row shows its new
        // status.
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        waitFor(() -> text(rowOf("TY0000000100"), R.id.tv_status).equals("待收货"));
        click(rowOf("TY0000000100").findViewById(R.id.btn_progress));
        Intent confirmIntent = startedBy(main);
        assertEquals(ConfirmGoodsActivity.class.getName(), confirmIntent.getComponent().getClassName());
        ConfirmGoodsActivity confirm = start(ConfirmGoodsActivity.class, confirmIntent);
        EditText code = confirm.findViewById(R.id.et_code);
        // The wrong code is built to differ from the real one: 111111 when the real code is
        // 000000, and 000000 otherwise.
        code.setText(sms.group(1).equals("000000") ? "111111" : "000000");
        click(confirm.findViewById(R.id.btn_commit));
        assertEquals("收货验证码错误", awaitToast());
        code.setText(sms.group(1));
        click(confirm.findViewById(R.id.btn_commit));
        assertEquals("确认收货成功", awaitToast());
        assertTrue(confirm.isFinishing());
        // After receipt, the server holds status 3 and a real price of 3100, the final price typed
        // at unloading.
        assertEquals(3, waybill(user(), 100).Status);
        assertEquals(3100, waybill(user(), 100).RealPrice, 0);
    }

    @Test
    public void progressButtonFollowsRoleAndStatus() throws Exception {
        WaybillManageFragment shipperTab = openWaybillTab("13800000001");
        // hasProgress is called directly on a bare item whose status is set by hand. For the
        // shipper it is false at -1, and the shipper's row hides the button.
        WaybillItem item = new WaybillItem();
        item.Status = -1;
        assertFalse(shipperTab.hasProgress(item));
        waitFor(() -> waybills.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, rowOf("TY0000000001").findViewById(R.id.btn_progress).getVisibility());

        WaybillManageFragment carrierTab = openWaybillTab("13800000002");
        // For the carrier, hasProgress must be true for statuses -1 to 2 and false for 3 and 4.
        for (int status = -1; status <= 4; status++) {
            item.Status = status;
            assertEquals("status " + status, status <= 2, carrierTab.hasProgress(item));
        }
        waitFor(() -> waybills.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, rowOf("TY0000000002").findViewById(R.id.btn_progress).getVisibility());
        // a waybill already moved on is refused: the seed waybill 1 is on the road
        assertTrue(post("confirmWaybill", "token=" + user().Token + "&waybill_id=1&status=0").contains("\"ret_status\":0"));

        // This account has no waybills, so an empty-state TextView takes the list's place as the
        // first child of the refresh layout.
        openWaybillTab("13800000004");
        SmartRefreshLayout srl = main.findViewById(R.id.srl_waybill);
        waitFor(() -> srl.getChildAt(0) instanceof TextView);
        assertEquals("您当前没有运单！", ((TextView) srl.getChildAt(0)).getText().toString());
    }

    @Test
    public void unloadWithoutALocationCloses() {
        // An empty waybill_address makes the activity show a toast and finish during creation.
        UnloadGoodsActivity unload = start(UnloadGoodsActivity.class, new Intent().putExtra("waybill_address", ""));
        assertTrue(unload.isFinishing());
        assertEquals("定位数据不正确，请重新进入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingAndComplaintOfTheOtherParty() throws Exception {
        openWaybillTab("13800000002");
        waitFor(() -> waybills.getAdapter().getItemCount() == 2);
        // The rating screen names the shipper. A score of 4 with the middle choice is submitted,
        // and the screen closes.
        click(rowOf("TY0000000002").findViewById(R.id.btn_evaluate));
        YunDanPingJiaActivity rating = start(YunDanPingJiaActivity.class, startedBy(main));
        assertEquals("托运人：华北商贸有限公司", text(rating, R.id.tv_pingjia_who));
        ((com.commlib.SimpleRatingBar) rating.findViewById(R.id.rb_evaluatescore)).setRating(4);
        rating.findViewById(R.id.rg_pingjia_middle).performClick();
        click(rating.findViewById(R.id.btn_commit));
        assertEquals("已完成评价", awaitToast());
        assertTrue(rating.isFinishing());

        click(rowOf("TY0000000002").findViewById(R.id.btn_complain));
        YunDanTouSuActivity complaint = start(YunDanTouSuActivity.class, startedBy(main));
        com.commlib.NiceSpinner party = complaint.findViewById(R.id.sp_tousu_per);
        // For the carrier, getTouSuPer is 0 before any choice and 1 after entry 0 is selected.
        // Here the complaint is sent from the img_return view.
        assertEquals(0, complaint.getTouSuPer());
        party.select(0);
        assertEquals(1, complaint.getTouSuPer());
        ((EditText) complaint.findViewById(R.id.txt_detail)).setText("货物晚到");
        click(complaint.findViewById(R.id.img_return));
        assertEquals("已完成投诉", awaitToast());
        String complaints = post("getTouSuList", "token=" + user().Token);
        // The server's list must hold the complaint with state 0, the type and the typed content.
        assertTrue(complaints, complaints.contains("\"be_complained\":\"华北商贸有限公司\",\"complaint_state\":0,\"type\":\"投诉\",\"complaint_content\":\"货物晚到\""));

        User owner = login("13800000001");
        String ratings = post("pingjiaXiangQ", "token=" + owner.Token);
        // Logged in as the shipper, the rating summary now averages 4.0 and includes the middle
        // rating.
        assertTrue(ratings, ratings.contains("\"avg_score\":4.0"));
        assertTrue(ratings, ratings.contains("中评"));
        // The same screen opened for the shipper maps entry 0 to 2 and entry 1 to 0, so the value
        // depends on the logged-in role as well as on the choice.
        YunDanTouSuActivity shipperComplaint = start(YunDanTouSuActivity.class, new Intent().putExtra("waybillItem", waybill(owner, 2)));
        ((com.commlib.NiceSpinner) shipperComplaint.findViewById(R.id.sp_tousu_per)).select(0);
        assertEquals(2, shipperComplaint.getTouSuPer());
        ((com.commlib.NiceSpinner) shipperComplaint.findViewById(R.id.sp_tousu_per)).select(1);
        assertEquals(0, shipperComplaint.getTouSuPer());
    }

    private static Marker currentMarker(YunShuGuiJiActivity activity) throws Exception {
        // The marker is a private field, so it is read through reflection.
        Field marker = YunShuGuiJiActivity.class.getDeclaredField("marker");
        marker.setAccessible(true);
        return (Marker) marker.get(activity);
    }

    @Test
    public void trackDrawsTheReportedPoints() throws Exception {
        User driver = login("13800000005");
        YunShuGuiJiActivity track = start(YunShuGuiJiActivity.class, new Intent().putExtra("waybillItem", waybill(driver, 1)));
        // Waybill 1 has three track points, and the marker is placed at 38.90, 117.00.
        waitFor(() -> track.trackItemList.size() == 3);
        assertEquals(new LatLng(38.90, 117.00), currentMarker(track).getPosition());
        // a waybill that carries its track still parses whole
        JSONObject reply = new JSONObject(post("getWaybillList", "token=" + driver.Token)).getJSONObject("ret_data");
        // A track array inserted into the first list item still parses: the item gets one track
        // point and keeps its consign number.
        reply.getJSONArray("list").getJSONObject(0).put("track", new org.json.JSONArray("[{latitude:39.92,longitude:116.46,time:1}]"));
        WaybillItem carried = WaybillItem.parseList(reply).get(0);
        assertEquals(1, carried.track.size());
        assertEquals(reply.getJSONArray("list").getJSONObject(0).getString("consign_number"), carried.ConsignNumber);

        User carrier = login("13800000002");
        // A new waybill 100 goes to another driver and is confirmed with status -1. That driver
        // reports one location, so the track has a single point and the marker sits on it.
        post("addWaybill", "token=" + carrier.Token + "&goods_id=2&vehicle_id=2&driver_mobile=13800000006");
        post("confirmWaybill", "token=" + carrier.Token + "&waybill_id=100&status=-1");
        User other = login("13800000006");
        post("reportLocation", "token=" + other.Token + "&mobile=13800000006&latitude=38.04&longitude=114.51");
        YunShuGuiJiActivity single = start(YunShuGuiJiActivity.class, new Intent().putExtra("waybillItem", waybill(other, 100)));
        waitFor(() -> single.trackItemList.size() == 1);
        assertEquals(new LatLng(38.04, 114.51), currentMarker(single).getPosition());
    }

    @Test
    public void driversReportTheirLastFix() throws Exception {
        openWaybillTab("13800000005");
        // Opening the tab as a driver starts LocationService and schedules a repeating alarm every
        // 30 seconds. Its saved intent carries the driver's mobile.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager)
                main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(30 * 1000, alarm.interval);
        Intent report = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("13800000005", report.getStringExtra("mobile"));

        // Once a fix is set, user().lastLocation must be filled. The service is then run by hand
        // with the alarm's intent, and the test waits until the server counts 4 track points for
        // waybill 1.
        setLocation(39.0, 116.9);
        assertNotNull(user().lastLocation);
        Robolectric.buildService(LocationService.class, report).create().startCommand(0, 1);
        waitFor(() -> {
            try {
                // waitFor's lambda cannot throw checked exceptions, so the exception from post is
                // wrapped in a RuntimeException.
                return post("getWaybillTrackList", "token=" + report.getStringExtra("token") + "&waybill_id=1").contains("\"count\":4");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        openWaybillTab("13800000001");
        // For the shipper account no scheduled alarm is found.
        assertEquals(null, shadowOf((android.app.AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
