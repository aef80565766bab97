/*
 * Robolectric tests of the goods tab in the main screen for shipper and carrier accounts.
 * openGoodsTab logs in, builds MainActivity through a controller kept in a field, switches to the
 * goods tab and finds its fragment. main, controller and goodsList are shared with the later
 * helpers. Screens the tab launches are started by hand from the intent lastStarted returns, and
 * resumeMain pauses and resumes the same activity so the tab shows the changed data. Filtering by
 * address, paging and the address text of a goods item are covered as well.
 */
package com.melredor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.commlib.NiceAddressSelector;
import com.commlib.NiceSpinner;
import com.melredor.AppTestBase;
import com.melredor.R;
import com.melredor.activity.AddWaybillActivity;
import com.melredor.activity.FaBuHuoYuanActivity;
import com.melredor.activity.MainActivity;
import com.melredor.utils.TimeUtils;
import com.melredor.vo.GoodsItem;
import com.melredor.vo.User;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GoodsManagerFragmentTest extends AppTestBase {
    /**
     * Kept so resumeMain can pause and resume the very activity the test is driving.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView goodsList;

    private GoodsManagerFragment openGoodsTab(String mobile) throws Exception {
        // The flag is saved before setup(), which creates, starts and resumes the activity in a
        // single call.
        login(mobile).saveFirstEnterApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        click(main.findViewById(R.id.btn_goods));
        goodsList = main.findViewById(R.id.lv_goods);
        // The fragment is found by type among those the support manager holds. If none matches,
        // the test fails with an AssertionError instead of going on with null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsManagerFragment) {
                return (GoodsManagerFragment) f;
            }
        }
        throw new AssertionError("no goods tab");
    }

    /** Kept from the start: an empty list takes it out of the layout. */
    private RecyclerView list() {
        return goodsList;
    }

    /** The most recent start, forgetting the earlier ones. */
    /** Back on the main screen from another one. */
    private void resumeMain() {
        // pause() followed by resume() runs the resume path again; the tests call this after a
        // launched screen finishes and then wait for the list to show the change.
        controller.pause().resume();
    }

    private Intent lastStarted() {
        // The first intent from startedBy is kept, and the loop keeps calling startedBy until it
        // returns null, so no intent is left queued for the next call.
        Intent last = startedBy(main);
        while (startedBy(main) != null) {
            // drop the earlier ones
        }
        return last;
    }

    @Test
    public void shipperListsOwnGoodsAndSwitchesThemOnAndOff() throws Exception {
        openGoodsTab("13800000001");
        // This shipper has two goods of its own. The add button is visible to a shipper and the
        // take button is hidden in its rows.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add_good).getVisibility());
        View row = row(list(), 0);
        assertEquals("钢材", text(row, R.id.item_goods_name));
        assertEquals("剩余3车", text(row, R.id.item_goods_status));
        assertEquals("装货地址：北京市朝阳区一号仓库", text(row, R.id.item_goods_from));
        assertEquals("目的地址：山东省济南市历下区二号仓库", text(row, R.id.item_goods_to));
        assertTrue(text(row, R.id.item_goods_time).startsWith("装货时间：20"));
        assertEquals(View.GONE, row.findViewById(R.id.btn_waybilladd).getVisibility());

        // The item is taken down and then put back up, and each step is confirmed by a toast. In
        // between, the raw reply of getGoodsList must contain "901".
        click(row.findViewById(R.id.btn_sold_out));
        assertEquals("下架成功", awaitToast());
        assertTrue(post("getGoodsList", "token=x").contains("901"));
        click(row.findViewById(R.id.btn_putaway));
        assertEquals("上架成功", awaitToast());

        // The update button does two things: it starts a screen with the item as the extra
        // "goodsItem", and it shows a toast.
        click(row.findViewById(R.id.btn_update));
        assertEquals("钢材", ((GoodsItem) lastStarted().getSerializableExtra("goodsItem")).goods_name);
        assertEquals("该功能待完善", awaitToast());

        // Tapping the row itself opens the publish screen with the item whose id is 1.
        click(row);
        Intent tapped = lastStarted();
        assertEquals(FaBuHuoYuanActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(1, ((GoodsItem) tapped.getSerializableExtra("goodsItem")).id);
    }

    @Test
    public void publishAndModifyGoods() throws Exception {
        openGoodsTab("13800000003");
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        click(main.findViewById(R.id.btn_add_good));
        // The add button only launches the publish screen. A separate instance is then started
        // with an empty intent to enter a new item.
        assertEquals(FaBuHuoYuanActivity.class.getName(), lastStarted().getComponent().getClassName());

        FaBuHuoYuanActivity publish = start(FaBuHuoYuanActivity.class, new Intent());
        // Checks run in order. The first commit is refused for the name; after the six text fields
        // are filled, the next commit is refused for the addresses; with both addresses set, the
        // commit finishes the screen.
        click(publish.findViewById(R.id.btn_commit));
        assertEquals("请填写货物名称", ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.et_goods_name, R.id.et_goods_type, R.id.et_goods_weight, R.id.et_price, R.id.et_car_num, R.id.et_load_time};
        String[] values = {"玻璃", "易碎品", "12", "150", "2", "2027-01-05"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) publish.findViewById(fields[i])).setText(values[i]);
        }
        click(publish.findViewById(R.id.btn_commit));
        assertEquals("请选择装货地和目的地", ShadowToast.getTextOfLatestToast());
        ((NiceAddressSelector) publish.findViewById(R.id.nas_from)).setAddress("河北省", "唐山市", "路北区");
        ((NiceAddressSelector) publish.findViewById(R.id.nas_to)).setAddress("北京市", "北京市", "海淀区");
        click(publish.findViewById(R.id.btn_commit));
        waitFor(publish::isFinishing);

        // After the publish screen finishes, resuming the main screen makes the tab show the new
        // item as the second row.
        resumeMain();
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        View row = row(list(), 1);
        assertEquals("玻璃", text(row, R.id.item_goods_name));
        assertEquals("装货地址：河北省唐山市路北区", text(row, R.id.item_goods_from));
        // The expected load time is what TimeUtils.getTime gives for midnight of that date, parsed
        // in the default time zone.
        assertEquals("装货时间：" + TimeUtils.getTime(new SimpleDateFormat("yyyy-MM-dd").parse("2027-01-05").getTime()), text(row, R.id.item_goods_time));

        click(row);
        // The row's intent opens the publish screen already filled in. Renaming and committing
        // changes the same row, and the count stays 2.
        FaBuHuoYuanActivity modify = start(FaBuHuoYuanActivity.class, lastStarted());
        assertEquals("玻璃", text(modify, R.id.et_goods_name));
        assertEquals("唐山市", ((NiceAddressSelector) modify.findViewById(R.id.nas_from)).getCity());
        ((EditText) modify.findViewById(R.id.et_goods_name)).setText("钢化玻璃");
        click(modify.findViewById(R.id.btn_commit));
        waitFor(modify::isFinishing);
        resumeMain();
        waitFor(() -> text(row(list(), 1), R.id.item_goods_name).equals("钢化玻璃"));
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void uncertifiedShipperCanNotPublish() throws Exception {
        // For this account the add button gives only a toast and starts nothing.
        openGoodsTab("13900000003");
        click(main.findViewById(R.id.btn_add_good));
        assertEquals("无法发布货源，请您先实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carrierFiltersAndTakesGoods() throws Exception {
        GoodsManagerFragment fragment = openGoodsTab("13800000002");
        // The carrier sees three goods and no add button.
        waitFor(() -> list().getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.btn_add_good).getVisibility());

        NiceAddressSelector from = main.findViewById(R.id.nas_from);
        assertEquals("", from.getProvince());
        ((NiceSpinner) from.getChildAt(0)).select(2);
        assertEquals("山东省", from.getProvince());
        assertEquals("", from.getCity());
        fragment.onRefresh(null);
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("家具", text(row(list(), 0), R.id.item_goods_name));
        // A province and city with no district match nothing here, so an empty-state TextView
        // replaces the list as the first child of the refresh layout.
        from.setAddress("山东省", "济南市", "");
        fragment.onRefresh(null);
        SmartRefreshLayout srl = main.findViewById(R.id.srl_goods);
        waitFor(() -> srl.getChildAt(0) instanceof TextView);
        assertEquals("您当前没有货源！", ((TextView) srl.getChildAt(0)).getText().toString());
        from.setAddress("山东省", "青岛市", "市南区");
        fragment.onRefresh(null);
        waitFor(() -> list().getAdapter().getItemCount() == 1);

        View row = row(list(), 0);
        assertEquals(View.GONE, row.findViewById(R.id.ll_modifyorder).getVisibility());
        click(row.findViewById(R.id.btn_waybilladd));
        Intent take = lastStarted();
        // The take button's intent carries goods_id 3. A commit with no vehicle chosen is refused,
        // and the vehicle spinner fills asynchronously with two entries.
        assertEquals(3, take.getIntExtra("goods_id", 0));
        AddWaybillActivity add = start(AddWaybillActivity.class, take);
        click(add.findViewById(R.id.btn_commit));
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
        NiceSpinner vehicles = add.findViewById(R.id.sp_vehicle);
        waitFor(() -> vehicles.getDataList().size() == 2);
        vehicles.select(0);
        ((EditText) add.findViewById(R.id.et_driver_mobile)).setText("13800000006");
        click(add.findViewById(R.id.btn_commit));
        waitFor(add::isFinishing);

        resumeMain();
        // One taken waybill brings the remaining cars from 3 to 2. Two more posted straight to the
        // server bring them to 0.
        waitFor(() -> text(row(list(), 0), R.id.item_goods_status).equals("剩余2车"));
        // once no car is left, the goods of another owner offer nothing to a carrier
        for (int i = 0; i < 2; i++) {
            post("addWaybill", "token=" + user().Token + "&goods_id=3&vehicle_id=1&driver_mobile=13800000005");
        }
        fragment.onRefresh(null);
        waitFor(() -> text(row(list(), 0), R.id.item_goods_status).equals("剩余0车"));
        // At zero cars, both the take button and the modify block are gone from the row.
        assertEquals(View.GONE, row(list(), 0).findViewById(R.id.btn_waybilladd).getVisibility());
        assertEquals(View.GONE, row(list(), 0).findViewById(R.id.ll_modifyorder).getVisibility());
        // The waybill tab is then opened and must list three rows.
        click(main.findViewById(R.id.btn_waybill));
        RecyclerView waybills = main.findViewById(R.id.lv_waybill);
        waitFor(() -> waybills.getAdapter().getItemCount() == 3);
    }

    @Test
    public void refreshRestartsPagingAndLoadMoreAppends() throws Exception {
        User user = login("13800000001");
        // Ten goods are added to the shipper's two. The first load shows 10, the first onLoadMore
        // appends the remaining 2 to make 12, and a refresh goes back to 10.
        for (int i = 0; i < 10; i++) {
            post("publishGoods", "token=" + user.Token + "&goods_name=G" + i + "&goods_type=T&goods_weight=1&price=1&car_num=1"
                    + "&from_province=P&to_province=Q");
        }
        GoodsManagerFragment fragment = openGoodsTab("13800000001");
        waitFor(() -> list().getAdapter().getItemCount() == 10);
        fragment.onLoadMore(null);
        waitFor(() -> list().getAdapter().getItemCount() == 12);
        fragment.onLoadMore(null);
        // The sleep gives the second onLoadMore time to finish, so a count still at 12 shows that
        // a page with nothing left appends nothing.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(12, list().getAdapter().getItemCount());
        fragment.onRefresh(null);
        waitFor(() -> list().getAdapter().getItemCount() == 10);
    }

    @Test
    public void goodsAddressSkipsTheCityOfAMunicipality() {
        // When the province and city are the same, the address leaves the city out. getAddress(1)
        // builds the loading address and getAddress(2) the destination.
        GoodsItem item = new GoodsItem();
        item.from_province = "上海市";
        item.from_city = "上海市";
        item.from_district = "浦东新区";
        item.from_other = "1号";
        item.to_province = "河北省";
        item.to_city = "唐山市";
        item.to_district = "路南区";
        item.to_other = "2号";
        assertEquals("上海市浦东新区1号", item.getAddress(1));
        assertEquals("河北省唐山市路南区2号", item.getAddress(2));
    }
}
