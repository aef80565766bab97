/*
 * Checks the personal center screen and the screens it opens: which entries each role sees, where
 * each entry leads, the review badges, logout, and the driver, vehicle and withdrawal lists. Each
 * test logs a user in through the base class, starts an activity and reads views, awaiting server
 * replies with waitFor. The opens helper drains earlier starts before clicking, so the name it
 * returns belongs to that click. Some tests call updateUI, onResume or onLoadMore directly to feed
 * the screens data or pages without a reply.
 */
package com.melredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.commlib.NiceSpinner;
import com.melredor.AppTestBase;
import com.melredor.R;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.User;
import com.melredor.vo.VehicleItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MimeActivityTest extends AppTestBase {

    private static int shown(MimeActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Clicks the entry and returns the class name of what it opened. */
    private static String opens(MimeActivity activity, int id) throws Exception {
        // Without draining, startedBy could return a start made earlier by onResume or an earlier
        // click.
        while (startedBy(activity) != null) {
            // drop earlier starts
        }
        click(activity.findViewById(id));
        // Short class names look like ".activity.SettingActivity", so stripping the package prefix
        // leaves the bare class name.
        return startedBy(activity).getComponent().getShortClassName().replace(".activity.", "");
    }

    @Test
    public void entriesFollowTheRole() throws Exception {
        login("13800000001");
        MimeActivity shipper = start(MimeActivity.class, new Intent());
        // While logged in the mobile button shows the mobile itself instead of a login label.
        assertEquals("13800000001", text(shipper, R.id.btn_mobile));
        assertEquals(View.VISIBLE, shown(shipper, R.id.btn_quit));
        // A shipper sees no driver and vehicle block, evaluation entry or account entry; the
        // carrier below sees all three.
        assertEquals(View.GONE, shown(shipper, R.id.ly_driver_vehicle_manager));
        assertEquals(View.GONE, shown(shipper, R.id.btn_pingjia));
        assertEquals(View.GONE, shown(shipper, R.id.btn_zhanghuguanli));

        login("13800000002");
        MimeActivity carrier = start(MimeActivity.class, new Intent());
        assertEquals(View.VISIBLE, shown(carrier, R.id.ly_driver_vehicle_manager));
        assertEquals(View.VISIBLE, shown(carrier, R.id.btn_zhanghuguanli));
        assertEquals(View.VISIBLE, shown(carrier, R.id.btn_pingjia));

        login("13800000005");
        MimeActivity driver = start(MimeActivity.class, new Intent());
        // A driver has no certification entry but gets the safe driving and account cancellation
        // entries.
        assertEquals(View.GONE, shown(driver, R.id.btn_guanfangrenzheng));
        assertEquals(View.VISIBLE, shown(driver, R.id.ly_anquanjiashi));
        assertEquals(View.VISIBLE, shown(driver, R.id.btn_cancellation_account));

        // the same screen, back from login after the driver gave way to a shipper, then a carrier
        for (String mobile : new String[] {"13800000003", "13800000004"}) {
            login(mobile);
            // onResume re-reads the logged-in user, so the cancellation entry disappears without a
            // new screen.
            driver.onResume();
            assertEquals(View.GONE, shown(driver, R.id.btn_cancellation_account));
        }
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        login("13800000002");
        MimeActivity activity = start(MimeActivity.class, new Intent());
        assertEquals("GeRenXinXiActivity", opens(activity, R.id.btn_gerenxinxi));
        assertEquals("AuthenticationActivity", opens(activity, R.id.btn_guanfangrenzheng));
        assertEquals("DriverManagerActivity", opens(activity, R.id.btn_driver_manager));
        assertEquals("VehicleManagerActivity", opens(activity, R.id.btn_vehicle_manager));
        assertEquals("ZhangHuGuanLiActivity", opens(activity, R.id.btn_zhanghuguanli));
        assertEquals("PingJiaShowActivity", opens(activity, R.id.btn_pingjiaguanli));
        assertEquals("TouSuManagerActivity", opens(activity, R.id.btn_tousuguanli));
        assertEquals("AnQuanJiaShiActivity", opens(activity, R.id.btn_anquanjiashi));
        assertEquals("SettingActivity", opens(activity, R.id.btn_system_setting));
        assertEquals("CancellationAccountActivity", opens(activity, R.id.btn_cancellation_account));
        // Extras for starting the e-sign screen directly further down; the click below needs none.
        Intent esign = new Intent().putExtra("username", "测试用户").putExtra("cardnumber", "000000000000000000");
        assertEquals("ESignShiMingRenZhengActivity", opens(activity, R.id.btn_senddd));
        // This entry opens nothing and only toasts.
        click(activity.findViewById(R.id.btn_jiayouguanli));
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        // The settings screen shows the app version v3.2.0, the same version the update check
        // compares against.
        assertTrue(text(start(SettingActivity.class, new Intent()), R.id.tv_content).contains("v3.2.0"));
        assertTrue(text(start(ESignShiMingRenZhengActivity.class, esign), R.id.tv_content).contains("测试用户"));
        assertTrue(text(start(AnQuanJiaShiActivity.class, new Intent()), R.id.tv_content).contains("疲劳驾驶"));
    }

    @Test
    public void badgesAndPersonalInfoFollowTheServer() throws Exception {
        login("13900000002");
        MimeActivity uncertified = start(MimeActivity.class, new Intent());
        // A carrier not yet certified gets the personal review badge once the server replies.
        waitFor(() -> uncertified.findViewById(R.id.geren_shenhe).getVisibility() == View.VISIBLE);
        GeRenXinXiActivity info = start(GeRenXinXiActivity.class, new Intent());
        waitFor(() -> text(info, R.id.tv_content).contains("是否认证：否"));
        // The info screen builds its text from the server's user data, so it is awaited before
        // reading.
        assertTrue(text(info, R.id.tv_content).contains("手机号：13900000002"));
        assertTrue(text(info, R.id.tv_content).contains("角色：企业承运人"));

        login("13800000002");
        MimeActivity carrier = start(MimeActivity.class, new Intent());
        // the last of the drivers (13800000006) is under review
        waitFor(() -> carrier.findViewById(R.id.driver_shenhe).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown(carrier, R.id.geren_shenhe));
        // no vehicle has an empty warning_content
        assertEquals(View.GONE, shown(carrier, R.id.car_shenhe));

        // one that needs review shows the badge, wherever it stands in the list
        JsonMsg drivers = new JsonMsg();
        // Any driver with certification_status 0 shows the badge; here it is the first of two
        // entries, not the last.
        drivers.what = MimeActivity.MSG_DRIVER_LIST_REFRESH;
        drivers.jsonData = new JSONObject("{list:[{id:6,username:'赵司机',mobile:'13800000006',certification_status:0},"
                + "{id:5,username:'张司机',mobile:'13800000005',certification_status:1}]}");
        carrier.updateUI(drivers);
        assertEquals(View.VISIBLE, shown(carrier, R.id.driver_shenhe));
        JsonMsg vehicles = new JsonMsg();
        // updateUI picks the vehicle list handling by what 2.
        vehicles.what = 2;
        vehicles.jsonData = new JSONObject(post("getFullVehicleList", "token=" + user().Token)).getJSONObject("ret_data");
        // Emptying warning_content on the first vehicle is enough to show the vehicle badge.
        vehicles.jsonData.getJSONArray("list").getJSONObject(0).put("warning_content", "");
        carrier.updateUI(vehicles);
        assertEquals(View.VISIBLE, shown(carrier, R.id.car_shenhe));
    }

    @Test
    public void quitLogsOutInPlace() throws Exception {
        User user = login("13800000001");
        MimeActivity activity = start(MimeActivity.class, new Intent());
        // Logout asks for confirmation first; the positive button's work is posted, hence the
        // idle.
        click(activity.findViewById(R.id.btn_quit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(!user.isLogin());
        // After logout the mobile button reverts to its login label and opens the login screen.
        assertEquals("登录", text(activity, R.id.btn_mobile));
        assertEquals("LoginActivity", opens(activity, R.id.btn_mobile));
    }

    @Test
    public void driversListWithEmptyTip() throws Exception {
        login("13800000002");
        DriverManagerActivity drivers = start(DriverManagerActivity.class, new Intent());
        RecyclerView list = drivers.findViewById(R.id.lv_list);
        // Two drivers for this carrier; with entries the list itself stays as the refresh layout's
        // content.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        SmartRefreshLayout srl = drivers.findViewById(R.id.srl_list);
        assertEquals(list, srl.getChildAt(0));

        login("13800000004");
        DriverManagerActivity none = start(DriverManagerActivity.class, new Intent());
        SmartRefreshLayout empty = none.findViewById(R.id.srl_list);
        // With no drivers the layout's content is replaced by a text view carrying the empty tip.
        waitFor(() -> empty.getChildAt(0) instanceof TextView);
        assertEquals("您当前没有司机！", ((TextView) empty.getChildAt(0)).getText().toString());
    }

    @Test
    public void addVehicleShowsInTheListAndPagesOnLoadMore() throws Exception {
        User user = login("13800000002");
        VehicleManagerActivity manager = start(VehicleManagerActivity.class, new Intent());
        RecyclerView list = manager.findViewById(R.id.lv_vehicle);
        // The carrier starts with two vehicles.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        click(manager.findViewById(R.id.btn_add));
        assertEquals(AddVehicleActivity.class.getName(), startedBy(manager).getComponent().getClassName());

        AddVehicleActivity add = start(AddVehicleActivity.class, new Intent());
        // With the form empty, the plate number is the first thing checked.
        click(add.findViewById(R.id.btn_commit));
        assertEquals("请填写车牌号", ShadowToast.getTextOfLatestToast());
        // Five text fields are filled, leaving only the type missing.
        int[] fields = {R.id.et_plate_number, R.id.et_car_length, R.id.et_max_capacity, R.id.et_engine_number, R.id.et_frame_number};
        String[] values = {"津D45678", "13", "40000", "E1", "F1"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        click(add.findViewById(R.id.btn_commit));
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        NiceSpinner type = add.findViewById(R.id.sp_car_type);
        VehicleItem types = new VehicleItem();
        // The spinner uses the same order as VehicleItem's type list, so that index selects the
        // type, and getCarTypeID then gives its code.
        int index = types.getCarTypeList().indexOf("厢式挂车");
        type.select(index);
        assertEquals("G02", add.getCarTypeID());
        click(add.findViewById(R.id.btn_commit));
        waitFor(add::isFinishing);

        // Nine more vehicles on the server make twelve in all: two at the start, the one just
        // added and these nine.
        for (int i = 0; i < 9; i++) {
            post("addVehicle", "token=" + user.Token + "&plate_number=P" + i + "&car_type=H01&engine_number=E&frame_number=F");
        }
        manager.onResume();
        // A page holds ten, so resuming shows only the first ten.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The second page brings the other two, for twelve.
        manager.onLoadMore(null);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // A further load finds nothing more; the sleep lets its reply arrive before checking that
        // the count stays at twelve.
        manager.onLoadMore(null);
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(12, list.getAdapter().getItemCount());
        // Refresh starts over from the first page of ten.
        manager.onRefresh(null);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void uncertifiedCarrierCanNotAddVehicles() throws Exception {
        login("13900000002");
        VehicleManagerActivity manager = start(VehicleManagerActivity.class, new Intent());
        // An uncertified carrier is refused with a toast before the add screen is opened.
        click(manager.findViewById(R.id.btn_add));
        assertEquals("无法添加司机，请您先实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawableWaybillsOfTheCarrier() throws Exception {
        login("13800000002");
        ZhangHuGuanLiActivity account = start(ZhangHuGuanLiActivity.class, new Intent());
        RecyclerView list = account.findViewById(R.id.lv_list);
        // Only one of the carrier's waybills can be withdrawn; its row shows the waybill number
        // and the withdrawable amount.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("运单号：TY0000000002", text(row(list, 0), R.id.tv_first));
        assertEquals("可提现金额：2800.0元", text(row(list, 0), R.id.tv_second));
    }
}
