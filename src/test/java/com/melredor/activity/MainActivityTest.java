/*
 * Covers the main screen and what surrounds it: the first-start consent dialog, login and logout,
 * role-dependent tabs, the customer service call, the update check and the cancellation of an
 * account. Most tests log in through the base class, then start activities and read what they
 * started with startedBy, draining it where earlier starts would get in the way. Server replies
 * arrive asynchronously, so results are read through waitFor or awaitToast, and Looper idling
 * flushes work posted to the main thread. A few tests call helpers such as
 * StringUtils.compareVersion and CommonStringCallback directly.
 */
package com.melredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.AppTestBase;
import com.melredor.R;
import com.melredor.fragment.GoodsManagerFragment;
import com.melredor.fragment.WaybillManageFragment;
import com.melredor.stub.StubServer;
import com.melredor.utils.AppUtils;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.StringUtils;
import com.melredor.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Returns the first fragment, in the manager's order, that is not hidden, or null; the tests
     * treat it as the tab currently on screen.
     */
    private static Fragment shownFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksConsentOnce() throws Exception {
        // With nobody logged in and consent never given, starting the main screen shows the
        // consent dialog.
        MainActivity activity = start(MainActivity.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // closed before agreeing: the next start asks again
        start(MainActivity.class, new Intent());
        // A second start while the first dialog was not agreed to shows another dialog, not the
        // same one.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        List<String> opened = new ArrayList<>();
        // Clicks every clickable span and pairs its text with each activity it started; the inner
        // loop drains startedBy so a span starting several screens is fully recorded.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            int at = text.getSpanStart(span);
            span.onClick(content);
            Intent started;
            while ((started = startedBy(activity)) != null) {
                opened.add(text.subSequence(at, text.getSpanEnd(span)) + " " + started.getComponent().getShortClassName());
            }
        }
        assertTrue(opened.contains("《隐私政策》 .activity.PrivacyPolicyActivity"));
        assertTrue(opened.contains("《用户协议》 .activity.RegisterAgreementActivity"));

        PrivacyPolicyActivity policy = start(PrivacyPolicyActivity.class, new Intent());
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) policy.findViewById(R.id.tv_content)).getText().length() > 50);

        // Agreeing closes the dialog and leaves the waybill tab showing.
        click(dialog.findViewById(R.id.tv_agree));
        assertFalse(dialog.isShowing());
        assertTrue(shownFragment(activity) instanceof WaybillManageFragment);

        // Reset so that a null latest dialog proves the third start showed none.
        ShadowDialog.reset();
        start(MainActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginChecksFieldsAndKeepsTheUser() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        EditText mobile = login.findViewById(R.id.et_mobile);
        EditText password = login.findViewById(R.id.et_password);
        // Empty fields are caught before any request, so their toasts can be read at once.
        click(login.findViewById(R.id.btn_login));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        mobile.setText("13800000002");
        click(login.findViewById(R.id.btn_login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        click(login.findViewById(R.id.btn_login));
        // The wrong password is refused by the server reply, so the toast is awaited and the
        // screen stays open.
        assertEquals("密码错误", awaitToast());
        assertFalse(login.isFinishing());

        password.setText("123456");
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        // A fresh User built from the application context sees the login together with the role,
        // name, certification and reward fields the server returned.
        User saved = new User(RuntimeEnvironment.getApplication());
        assertTrue(saved.isLogin());
        assertEquals(2, saved.UserRole);
        assertEquals("顺达运输有限公司", saved.UserName);
        assertEquals(1, saved.CertificationStatus);
        assertEquals("在线支付立减5元", saved.RewardPayonline);
    }

    @Test
    public void backOnLoginWithNobodyLoggedInClosesTheApp() {
        MainActivity main = start(MainActivity.class, new Intent());
        // With nobody logged in the main screen sends the user to login at once.
        assertEquals(LoginActivity.class.getName(), startedBy(main).getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Back on login starts the main screen with TAG_EXIT set; delivering that intent to main
        // finishes it.
        login.onBackPressed();
        Intent exit = startedBy(login);
        assertTrue(exit.getBooleanExtra(MainActivity.TAG_EXIT, false));
        main.onNewIntent(exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenFollowsTheRole() throws Exception {
        User user = login("13800000005");
        // Marks consent as given so the first-start dialog does not cover the screen.
        user.saveFirstEnterApp();
        MainActivity driver = start(MainActivity.class, new Intent());
        assertEquals("司机", ((TextView) driver.findViewById(R.id.tv_role)).getText().toString());
        // A driver gets no goods tab; the shipper below does.
        assertEquals(View.GONE, driver.findViewById(R.id.btn_goods).getVisibility());

        login("13800000001");
        MainActivity shipper = start(MainActivity.class, new Intent());
        assertEquals("企业货主", ((TextView) shipper.findViewById(R.id.tv_role)).getText().toString());
        assertEquals(View.VISIBLE, shipper.findViewById(R.id.btn_goods).getVisibility());
        assertTrue(shownFragment(shipper) instanceof WaybillManageFragment);
        click(shipper.findViewById(R.id.btn_goods));
        // The tab switch is posted to the main looper, so it is idled before the shown fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(shipper) instanceof GoodsManagerFragment);
        assertTrue(shipper.findViewById(R.id.btn_goods).isSelected());
        click(shipper.findViewById(R.id.btn_waybill));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(shipper) instanceof WaybillManageFragment);

        // Drains one earlier start so the next startedBy returns what the settings click opened.
        startedBy(shipper);
        click(shipper.findViewById(R.id.tv_setting));
        assertEquals(MimeActivity.class.getName(), startedBy(shipper).getComponent().getClassName());
    }

    @Test
    public void customerServiceCallsOnceThePermissionIsGranted() throws Exception {
        login("13800000001").saveFirstEnterApp();
        MainActivity activity = start(MainActivity.class, new Intent());
        click(activity.findViewById(R.id.btn_kf));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("01000000000", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming without the call permission toasts and requests it instead of calling.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请设置拨打电话权限", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CALL_PHONE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        while (startedBy(activity) != null) {
            // drop what onResume started
        }
        // With the permission granted, the same confirm starts an ACTION_CALL intent with a tel:
        // URI of the number shown in the dialog.
        click(activity.findViewById(R.id.btn_kf));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = startedBy(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000000", call.getDataString());
    }

    @Test
    public void updateCheckShowsANewerVersionOnly() throws Exception {
        login("13800000001").saveFirstEnterApp();
        start(MainActivity.class, new Intent());
        // The sleep and the empty waitFor let the update reply arrive; the default latest version
        // is not newer than the app's, so no dialog appears.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // Versions compare by number, so 3.10.0 counts as newer than the app's 3.2.0 and the
        // dialog appears.
        StubServer.latestVersion = "3.10.0";
        start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否升级到3.10.0版本？", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // no download address comes with it, so the user can put it aside
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void compareVersionComparesNumbers() {
        // Parts compare as numbers, so 10 beats 9 although "10" sorts before "9" as text, and a
        // shorter version with equal leading parts, 3.2 against 3.2.1, compares lower.
        assertTrue(StringUtils.compareVersion("3.3.0", "3.2.0") > 0);
        assertTrue(StringUtils.compareVersion("3.10.0", "3.9.0") > 0);
        assertTrue(StringUtils.compareVersion("3.2", "3.2.1") < 0);
        assertEquals(0, StringUtils.compareVersion("3.2.0", "3.2.0"));
    }

    @Test
    public void unknownTokenLogsOutAndOpensLogin() throws Exception {
        User user = login("13800000001");
        // A token the server does not know makes the screen's next request log the user out.
        user.Token = "unknown";
        MimeActivity mime = start(MimeActivity.class, new Intent());
        waitFor(() -> !user.isLogin());
        Intent next;
        // Skips whatever else the screen started until the login screen turns up.
        do {
            next = startedBy(mime);
        } while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void checkLoginOpensTheIntentOnlyWhenLoggedIn() throws Exception {
        // The application's user before any login, so checkLogin diverts to the login screen.
        User user = AppUtils.getApplication().getLoginUser();
        MimeActivity activity = start(MimeActivity.class, new Intent());
        // Drains what the screen started on its own so the next read is checkLogin's start.
        startedBy(activity);
        user.checkLogin(activity, new Intent(activity, SettingActivity.class));
        assertEquals(LoginActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        login("13800000001");
        // Once logged in, the same call starts the intent it was given.
        user.checkLogin(activity, new Intent(activity, SettingActivity.class));
        assertEquals(SettingActivity.class.getName(), startedBy(activity).getComponent().getClassName());
    }

    @Test
    public void requestErrorReachesTheHandlerAsANegativeWhat() {
        List<Object[]> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(new Object[]{msg.what, msg.obj}));
        // An IOException reaching the callback is sent to the handler as a message with a negative
        // what and the network error text as obj.
        new CommonStringCallback(handler, 5).onError(new java.io.IOException("refused"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Integer) got.get(0)[0] < 0);
        assertEquals("网络环境异常，请重试", got.get(0)[1]);
    }

    @Test
    public void cancellationDeletesTheAccount() throws Exception {
        login("13800000006");
        CancellationAccountActivity activity = start(CancellationAccountActivity.class, new Intent());
        // The server deletes the account, so the user is logged out, login opens, and logging in
        // again is refused because the account no longer exists.
        click(activity.findViewById(R.id.btn_commit));
        assertEquals("注销成功", awaitToast());
        assertFalse(AppUtils.getApplication().getLoginUser().isLogin());
        assertEquals(LoginActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertTrue(post("login", "mobile=13800000006&password=123456").contains("账号不存在"));
    }
}
