/*
 * Drives the verification screen through its stepper pages as personal and company roles, checking
 * the toast each incomplete page gives and what the server holds after submitting. The helpers
 * share the activity field: open logs a user in and starts the screen, then passPersonalPage and
 * passBankPage fill their pages in that order, and assertSubmitted checks the outcome and reopens
 * the screen. The checks flag makes a helper click next at each gap and assert the refusal; only
 * the first round of the personal-role test passes true. Liveness results are delivered back by
 * hand, so page changes are awaited with waitFor rather than read at once.
 */
package com.melredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.commlib.NiceSpinner;
import com.commlib.StepperIndicator;
import com.commlib.SwitchButton;
import com.melredor.AppTestBase;
import com.melredor.R;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AuthenticationActivityTest extends AppTestBase {
    /**
     * Set by open and replaced by assertSubmitted with a fresh instance, so every helper acts on
     * whichever screen was started last.
     */
    private AuthenticationActivity activity;

    private StepperIndicator stepper() {
        // Its current step tells which page is showing; the tests expect four steps for personal
        // roles and five for company roles.
        return activity.findViewById(R.id.si_renzheng);
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Clicks 下一步 and returns the toast it gave at once, or null. */
    private String next() throws Exception {
        // ShadowToast keeps the latest toast ever shown, so a click that shows none returns the
        // text of an earlier toast, not null.
        click(activity.findViewById(R.id.btn_next));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Photos, OCR, typed fields and the liveness check: the personal page hands over to the bank page. */
    private void passPersonalPage(boolean checks) throws Exception {
        if (checks) {
            // Each refused next is followed by filling one item, so the sequence of expected
            // toasts pins the order in which the page validates its items.
            assertEquals("\u8bf7\u586b\u5199\u7528\u6237\u59d3\u540d", next());
            type(R.id.ee_username, "李四");
            assertEquals("\u8bf7\u6dfb\u52a0\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u56fe\u7247", next());
        }
        // Recognising the front photo overwrites the name field, which is why the name is checked
        // empty and typed again after it.
        pickImage(activity, activity.findViewById(R.id.tv_pic_idcard_positive));
        // the identity service's stand-in recognises nothing: OCR fills the fields with empty text
        assertEquals("", text(activity, R.id.ee_username));
        type(R.id.ee_username, "李四");
        pickImage(activity, activity.findViewById(R.id.tv_pic_idcard_negative));
        if (checks) {
            assertEquals("\u8bf7\u586b\u5199\u8eab\u4efd\u8bc1\u53f7", next());
        }
        type(R.id.ee_idcard_number, "110101199001011234");
        type(R.id.ee_user_address, "北京市朝阳区示例路2号");
        // With every required field filled, next starts the liveness check for a result instead of
        // moving the stepper.
        click(activity.findViewById(R.id.btn_next));
        ShadowActivity.IntentForResult liveness = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MotionLivenessActivity.class.getName(), liveness.intent.getComponent().getClassName());
        // The liveness activity is really started with the same intent, and the result code and
        // data it set are handed back to the screen as the system would on its finish.
        MotionLivenessActivity check = start(MotionLivenessActivity.class, liveness.intent);
        shadowOf(activity).receiveResult(liveness.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        // The page change is not synchronous, so this waits until the stepper shows index 1 and
        // the bank page's views exist.
        waitFor(() -> stepper().getCurrentStep() == 1 && activity.findViewById(R.id.sp_company_bank) != null);
    }

    private void passBankPage(boolean checks) throws Exception {
        NiceSpinner bank = activity.findViewById(R.id.sp_company_bank);
        // The bank list loads after the page appears; select is only used once all four entries
        // are there.
        waitFor(() -> bank.getDataList().size() == 4);
        if (checks) {
            assertEquals("请填写开户行", next());
        }
        // Selects index 1 of the loaded list and checks the spinner shows that entry's text.
        bank.select(1);
        assertEquals("中国建设银行", bank.getText());
        if (checks) {
            assertEquals("请填写银行账号", next());
        }
        type(R.id.ee_bank_account_number, "6222000000000000");
        if (checks) {
            assertEquals("请填写转账人姓名", next());
        }
        type(R.id.ee_bank_person, "李四");
    }

    private void open(String mobile) throws Exception {
        // Logging in first means the screen is created for that user's role, which decides the
        // step count.
        login(mobile);
        activity = start(AuthenticationActivity.class, new Intent());
    }

    private void assertSubmitted() throws Exception {
        // A successful submit finishes the screen.
        waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // one toast: no earlier submission was refused for a missing upload
        assertEquals(1, ShadowToast.shownToastCount());
        // The server must now hold the typed name for the user whose mobile starts with 139.
        assertTrue(post("getUserInfo", "token=" + user().Token).contains("\"username\":\"李四\",\"mobile\":\"139"));
        assertTrue(post("getUserInfo", "token=" + user().Token).contains("\"certification_status\":0"));
        // the bank account went to the server and nowhere else
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("6222000000000000")));
        // A new instance is started because the finished one cannot show the state for an already
        // submitted user: stepper on its final index (count minus one) and no next button.
        activity = start(AuthenticationActivity.class, new Intent());
        assertEquals(stepper().getStepCount() - 1, stepper().getCurrentStep());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void personalRolesSubmitFromTheBankPage() throws Exception {
        // Only the mobile ending in 3 goes through the checks; the second round shows a fully
        // filled form passes without any earlier refusal.
        for (String mobile : new String[]{"13900000003", "13900000004"}) {
            boolean first = mobile.endsWith("3");
            open(mobile);
            assertEquals(4, stepper().getStepCount());
            assertEquals(0, stepper().getCurrentStep());
            passPersonalPage(first);
            passBankPage(first);
            // For personal roles next on the bank page submits directly; there is no company page.
            click(activity.findViewById(R.id.btn_next));
            assertSubmitted();
        }
    }

    @Test
    public void companyRolesGoThroughTheCompanyPage() throws Exception {
        for (String mobile : new String[]{"13900000001", "13900000002"}) {
            // The mobile ending in 2 acts as legal representative and skips the commission photo;
            // the other must upload it.
            boolean legal = mobile.endsWith("2");
            open(mobile);
            assertEquals(5, stepper().getStepCount());
            passPersonalPage(false);
            passBankPage(false);
            click(activity.findViewById(R.id.btn_next));
            // Index 2 is the company page, reached only by company roles.
            assertEquals(2, stepper().getCurrentStep());
            waitFor(() -> activity.findViewById(R.id.ee_company) != null);
            assertEquals("请填写公司名称", next());
            type(R.id.ee_company, "示例贸易公司");
            // Phone is typed together with the company name, so no refusal for the phone is
            // expected.
            type(R.id.ee_company_phone, "01088888888");
            assertEquals("请填写公司地址", next());
            type(R.id.ee_company_address, "北京市海淀区");
            assertEquals("请添加营业执照图片", next());
            pickImage(activity, activity.findViewById(R.id.ib_business_license));
            // Turning the switch on hides the legal block, so the next refusal is about the credit
            // code, not the commission photo.
            if (legal) {
                ((SwitchButton) activity.findViewById(R.id.sb_is_legal)).setChecked(true);
                assertEquals(View.GONE, activity.findViewById(R.id.rl_legal).getVisibility());
            } else {
                assertEquals("请添加授权委托书图片", next());
                pickImage(activity, activity.findViewById(R.id.ib_commission));
            }
            assertEquals("请填写社会信用统一代码", next());
            type(R.id.ee_unified_credit_code, "91110000MA00000000");
            click(activity.findViewById(R.id.btn_next));
            assertSubmitted();
        }
    }

    @Test
    public void certifiedUsersSeeTheLastStep() throws Exception {
        // A user the server already holds as certified opens on step index 5 with no next button.
        open("13800000001");
        assertEquals(5, stepper().getCurrentStep());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void failedLivenessShowsTheMessageOfItsCode() throws Exception {
        open("13900000003");
        pickImage(activity, activity.findViewById(R.id.tv_pic_idcard_positive));
        pickImage(activity, activity.findViewById(R.id.tv_pic_idcard_negative));
        // The address is never typed here, yet next still reaches the liveness check.
        type(R.id.ee_username, "李四");
        type(R.id.ee_idcard_number, "110101199001011234");
        // Codes and expected messages pair by index: code 1 expects no toast (0 in messages), 9
        // the timeout text and 17 the license text.
        int[] codes = {1, 9, 17};
        int[] messages = {0, R.string.txt_error_timeout, R.string.txt_error_license};
        for (int i = 0; i < codes.length; i++) {
            click(activity.findViewById(R.id.btn_next));
            Intent liveness = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Cleared before delivering each result so only a toast caused by that result is read.
            ShadowToast.reset();
            shadowOf(activity).receiveResult(liveness, codes[i], null);
            assertEquals(messages[i] == 0 ? null : activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // No failed result moves the stepper off the personal page.
        assertEquals(0, stepper().getCurrentStep());
    }
}
