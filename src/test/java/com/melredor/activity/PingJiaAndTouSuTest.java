/*
 * Robolectric tests of the rating and complaint screens. Each test logs in, changes seed data by
 * posting to server actions, then starts an activity and reads its views. The rating test goes
 * from summary to history to detail, and each screen is started with the intent the one before it
 * launched, so the detail screen gets the record id that history put into a bundle. The complaint
 * tests check the list rows, the consultation form that adds a second row, and the label the
 * adapter shows for each numeric state.
 */
package com.melredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.commlib.SimpleRatingBar;
import com.melredor.AppTestBase;
import com.melredor.R;
import com.melredor.vo.TouSuItem;
import com.melredor.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PingJiaAndTouSuTest extends AppTestBase {

    @Test
    public void ratingSummaryHistoryAndDetail() throws Exception {
        // Two ratings are posted with the first user's token, for waybills 1 and 2 with scores 5
        // and 4. The summary is then opened after logging in as the second user, so the figures
        // checked are the ones that account is shown.
        User owner = login("13800000001");
        post("pinJiaScore", "token=" + owner.Token + "&waybill_id=1&score=5&content=准时");
        post("pinJiaScore", "token=" + owner.Token + "&waybill_id=2&score=4&content=稍慢");
        login("13800000002");
        PingJiaShowActivity summary = start(PingJiaShowActivity.class, new Intent());
        RecyclerView list = summary.findViewById(R.id.rv_pingjia);
        waitFor(() -> list.getAdapter() != null);
        // The average of 5 and 4 is 4.5 and the count reads 2. Both star bars still read 5, not
        // the 4.5 average.
        assertEquals("4.5", text(summary, R.id.tv_pingjia_average));
        assertEquals("2次", text(summary, R.id.tv_pingjia_numer));
        assertEquals(5, ((SimpleRatingBar) summary.findViewById(R.id.ratingBar_average)).getRating(), 0);
        assertEquals(5, ((SimpleRatingBar) summary.findViewById(R.id.ratingBar_all)).getRating(), 0);
        assertEquals("华北商贸有限公司", text(row(list, 1), R.id.item_pingjia_person));
        assertEquals("稍慢", text(row(list, 1), R.id.item_pingjia_all));

        click(summary.findViewById(R.id.show_historical));
        // startedBy(summary) returns the intent the history button launched, so the history screen
        // is built from exactly what the summary sent.
        PingjiaShowHistoryActivity history = start(PingjiaShowHistoryActivity.class, startedBy(summary));
        RecyclerView records = history.findViewById(R.id.lv_list);
        assertEquals("稍慢", text(row(records, 1), R.id.tv_third));
        click(row(records, 1));
        Intent detailIntent = startedBy(history);
        // The id arrives nested: an int stored under "id" inside a bundle extra that is also named
        // "id". The direct post checks that the server detail for that id holds the second
        // rating's text before the screen opens.
        int id = detailIntent.getBundleExtra("id").getInt("id");
        assertTrue(post("pinJiaAll", "token=" + owner.Token + "&id=" + id).contains("稍慢"));

        PingjiaAllActivity detail = start(PingjiaAllActivity.class, detailIntent);
        // The detail content loads asynchronously, so the test waits on the text itself rather
        // than on the activity start.
        waitFor(() -> text(detail, R.id.pingjiaall_content).equals("稍慢"));
        assertEquals("顺达运输有限公司", text(detail, R.id.tv_pingjia_name));
        assertEquals("13800000002", text(detail, R.id.tv_pingjia_phone));
        assertEquals(4, ((SimpleRatingBar) detail.findViewById(R.id.quality_all)).getRating(), 0);
    }

    @Test
    public void noRatingsShowsTheTip() throws Exception {
        login("13800000004");
        PingJiaShowActivity summary = start(PingJiaShowActivity.class, new Intent());
        // This account has no ratings, so the tip view must become visible while the container of
        // the list is gone.
        waitFor(() -> summary.findViewById(R.id.is_show).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, summary.findViewById(R.id.show_ll).getVisibility());
    }

    @Test
    public void complaintsAndConsultations() throws Exception {
        User carrier = login("13800000002");
        // The carrier posts a complaint about party 1 on waybill 2 and then opens the list as the
        // same user, so exactly one row is expected.
        post("touSu", "token=" + carrier.Token + "&waybill_id=2&be_complained_id=1&type=投诉&content=货物晚到");
        TouSuManagerActivity complaints = start(TouSuManagerActivity.class, new Intent());
        RecyclerView list = complaints.findViewById(R.id.rv_item);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("华北商贸有限公司", text(row, R.id.item_tousu_per));
        assertEquals("未处理", text(row, R.id.item_tousu_stutas));
        assertEquals("投诉", text(row, R.id.item_tousu_type));
        assertEquals("货物晚到", text(row, R.id.item_tousu_content));

        click(complaints.findViewById(R.id.btn_menu));
        ConsultActivity consult = start(ConsultActivity.class, startedBy(complaints));
        ((EditText) consult.findViewById(R.id.txt_detail)).setText("如何开发票？");
        click(consult.findViewById(R.id.btn_consult));
        // Submitting the consultation shows a toast and finishes the form. A freshly started list
        // then has two rows, with the consultation second and its party shown as the platform.
        assertEquals("已完成咨询", awaitToast());
        assertTrue(consult.isFinishing());

        TouSuManagerActivity again = start(TouSuManagerActivity.class, new Intent());
        RecyclerView both = again.findViewById(R.id.rv_item);
        waitFor(() -> both.getAdapter().getItemCount() == 2);
        assertEquals("平台", text(row(both, 1), R.id.item_tousu_per));
        assertEquals("咨询", text(row(both, 1), R.id.item_tousu_type));
    }

    @Test
    public void complaintStatesInWords() throws Exception {
        login("13800000004");
        TouSuManagerActivity activity = start(TouSuManagerActivity.class, new Intent());
        // TouSuAdapter is an inner class, so it is created through the activity instance. It is
        // given items that carry nothing but a state from 0 to 4.
        TouSuManagerActivity.TouSuAdapter adapter = activity.new TouSuAdapter();
        List<TouSuItem> items = new ArrayList<>();
        for (int state : new int[]{0, 1, 2, 3, 4}) {
            TouSuItem item = new TouSuItem();
            item.Complaint_state = state;
            items.add(item);
        }
        adapter.setData(activity, items);
        // A new RecyclerView with a linear layout manager is needed so row() can bind each
        // position. Each entry of words is the expected label for the state at the same index.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        String[] words = {"未处理", "处理中", "2", "成功", "失败"};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], text(row(list, i), R.id.item_tousu_stutas));
        }
    }
}
