/*
 * Robolectric tests of the payment activity, which is opened with a station id and a gun number in
 * its intent. The password popup lives in a private field that popup reads through reflection, and
 * order types an amount, commits and waits until that popup shows. A payment is then made by
 * typing into the last child of the popup's content view. typePassword resets the toast record
 * first, so awaitToast can only see the reply to that password.
 */
package com.melredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melredor.AppTestBase;
import com.melredor.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZhiFuActivityTest extends AppTestBase {

    private static ZhiFuActivity open(int gasId) {
        // The gun number is fixed at 3 and only the station id varies; the tests use 0 and 9 for
        // stations that get refused.
        return start(ZhiFuActivity.class, new Intent().putExtra("gasid", gasId).putExtra("gunnumber", 3));
    }

    private static PopupWindow popup(ZhiFuActivity activity) throws Exception {
        // The popup sits in a private field, so getDeclaredField plus setAccessible(true) is how
        // the test reaches it.
        Field field = ZhiFuActivity.class.getDeclaredField("gridPasswdPopupWindow");
        field.setAccessible(true);
        return (PopupWindow) field.get(activity);
    }

    /** Types the amount, pays and returns the password popup once the order is made. */
    private static PopupWindow order(ZhiFuActivity activity, String yuan) throws Exception {
        ((EditText) activity.findViewById(R.id.edt_pay_money)).setText(yuan);
        click(activity.findViewById(R.id.btn_commit));
        PopupWindow popup = popup(activity);
        waitFor(popup::isShowing);
        // the password is typed in the popup: no loading dialog is left over it
        assertFalse(activity.loadingDialog.isShowing());
        return popup;
    }

    private static void typePassword(PopupWindow popup, String password) {
        ViewGroup root = (ViewGroup) popup.getContentView();
        // Clearing the recorded toasts keeps the toast from an earlier attempt from satisfying the
        // next awaitToast.
        ShadowToast.reset();
        ((EditText) root.getChildAt(root.getChildCount() - 1)).setText(password);
    }

    @Test
    public void openingChecksTheStationAndShowsTheNotes() throws Exception {
        login("13800000002");
        ZhiFuActivity none = open(0);
        // Station 0 is rejected as the activity opens: a toast appears and the activity finishes
        // before any amount is asked for.
        assertEquals("对方加油站不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        TextView attention = open(1).findViewById(R.id.txt_attention);
        assertEquals("在线支付立减5元， 每日限优惠一次， 首单最低消费50元", attention.getText().toString());
        assertEquals(View.VISIBLE, attention.getVisibility());
        // The same station 1 shows the note to the second account but leaves it INVISIBLE for the
        // first, so its visibility depends on who is logged in.
        login("13800000001");
        assertEquals(View.INVISIBLE, open(1).findViewById(R.id.txt_attention).getVisibility());
    }

    @Test
    public void amountMustBeAtLeastACent() throws Exception {
        login("13800000002");
        ZhiFuActivity activity = open(1);
        click(activity.findViewById(R.id.btn_commit));
        // Three inputs are refused in turn: an empty field, "0.004", which is below one cent, and
        // ".", which holds no number and gets the same message as empty. The popup never shows for
        // any of them.
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edt_pay_money)).setText("0.004");
        click(activity.findViewById(R.id.btn_commit));
        assertEquals("请输入大于1分的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edt_pay_money)).setText(".");
        click(activity.findViewById(R.id.btn_commit));
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        assertTrue(!popup(activity).isShowing());
    }

    @Test
    public void walletPaymentWithThePaymentPassword() throws Exception {
        login("13800000002");
        ZhiFuActivity activity = open(1);
        PopupWindow popup = order(activity, "19.99");
        assertTrue(popup.isShowing());
        // The first child of the popup content states the amount, and 19.99 gets a discount shown
        // as 0.00.
        assertEquals("支付金额：¥19.99（优惠¥0.00）", ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
        typePassword(popup, "123456");
        // A wrong password leaves the popup open for another try. The right one closes it, hides
        // the loading dialog, sets RESULT_OK and finishes the activity.
        assertEquals("支付密码错误", awaitToast());
        assertTrue(popup.isShowing());
        typePassword(popup, "666666");
        assertEquals("支付成功", awaitToast());
        assertTrue(!popup.isShowing());
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalsOfTheServer() throws Exception {
        login("13800000002");
        // Station 9 passes the check on opening, but the server refuses it when the order is made,
        // so the error arrives as an asynchronous toast.
        ZhiFuActivity unknown = open(9);
        ((EditText) unknown.findViewById(R.id.edt_pay_money)).setText("10");
        click(unknown.findViewById(R.id.btn_commit));
        assertEquals("加油站不存在", awaitToast());

        // An amount of 600 gets as far as the password popup, and the balance refusal comes only
        // after the correct password is typed.
        PopupWindow popup = order(open(1), "600");
        typePassword(popup, "666666");
        assertEquals("钱包余额不足", awaitToast());
    }
}
