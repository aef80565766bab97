/*
 * Checks that confirming goods with a blank receipt code is refused with a toast and leaves the
 * screen open.
 */
package com.melredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.melredor.AppTestBase;
import com.melredor.R;
import com.melredor.vo.WaybillItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConfirmGoodsActivityTest extends AppTestBase {

    @Test
    public void blankCodeToastsAndStays() throws Exception {
        login("13800000002");
        WaybillItem waybill = new WaybillItem();
        // Only the ID is set on the waybill; the refusal comes before anything else in it is
        // needed.
        waybill.ID = 1;
        ConfirmGoodsActivity activity = start(ConfirmGoodsActivity.class,
                new Intent().putExtra("waybill", waybill));
        ((EditText) activity.findViewById(R.id.et_code)).setText(" ");
        // A code of a single space counts as missing.
        click(activity.findViewById(R.id.btn_commit));
        assertEquals("请填写收货验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
