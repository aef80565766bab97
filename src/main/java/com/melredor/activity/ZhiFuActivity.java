/*
 * Runs the payment screen for one fuel pump: onCreate reads the station id and gun number from the
 * intent and builds a notice from the user's reward fields. onZhiFuClick turns the typed amount
 * into cents and asks HttpUtils to create an order, with the reply tagged MSG_CREATE_ORDER.
 * updateUI parses that reply into payOrder and opens the password popup. When the password is
 * entered, inputFinish pays payOrder.ID, so a created order must come first. A MSG_ZHI_FU reply
 * returns RESULT_OK and closes the screen, and onActivityResult handles a "pay_result" sent back
 * by another activity.
 */
package com.melredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.GridPasswdPopupWindow;
import com.melredor.R;
import com.melredor.utils.AppUtils;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.L;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.PayOrder;
import com.melredor.vo.User;

/**
 * 支付界面
 * 1、创建订单
 * 2、选择支付方式
 */
public class ZhiFuActivity extends BaseActivity implements GridPasswdPopupWindow.OnPasswordInputFinish {

    /**
     * Set once in onCreate. Its Token goes with both the create-order and pay requests, and its
     * reward fields make up the notice text.
     */
    private User loginUser;
    /**
     * Read from the "gasid" extra, which defaults to 0. A value of 0 or less makes onCreate show a
     * toast and finish.
     */
    private int gasStationId;
    private int gasStationGunNumber;
    /**
     * Filled from the MSG_CREATE_ORDER reply. Its ID is the order that inputFinish pays, and it is
     * cleared when the reply cannot be parsed.
     */
    private PayOrder payOrder;
    private String orderInfo;
    /**
     * 创建订单
     */
    private static final int CREATEORDER = 11;

    /**
     * 发验证码
     */
    private static final int MSG_SEND_CODE = 12;

    /**
     * The what-code put on the create-order reply so updateUI can tell it apart from the
     * MSG_ZHI_FU reply.
     */
    private static final int MSG_CREATE_ORDER = 13;

    //钱包余额支付
    private static final int MSG_ZHI_FU = 14;

   /**控件*/
   //支付金额
   private EditText edt_pay_money;
    //选择支付方式
    LinearLayout layout_zhifufangshi;
    //1支付宝
   private RadioButton btn_zhifubao;
    //2微信
    private RadioButton btn_weixin;
    //3银联
    private RadioButton btn_yinlian;
    //4现超
    private RadioButton btn_xianchao;
    //5信用卡支付
    private RadioButton btn_xinyong;
    //6钱包余额支付
    private RadioButton btn_zhanghuyue;
    //提交按钮
    private TextView btn_commit;
    //注意信息
    private TextView txt_attention;

    //自定义的支付框
    private GridPasswdPopupWindow gridPasswdPopupWindow;

    //支付类型
    /***支付宝*/
    private static final int EXTRA_ZHIFU_ZHIFUBAO = 8;

    /***微信*/
    private static final int EXTRA_ZHIFU_WEIXIN = 9;

    /***银联*/
    private static final int EXTRA_ZHIFU_YINLIAN = 10;

    /***余额*/
    private static final int INNER_ZHIFU = 7;
    /**
     * 微信支付
     */
    public static final int ZHIFU_TYPE_WEI_XIN = 2;

    /**
     * 支付宝支付
     */
    public static final int ZHIFU_TYPE_ZHI_FU_BAO = 1;

    /**
     * 银联支付
     */
    public static final int ZHIFU_TYPE_YIN_LIAN = 3;

    /**
     * 账户余额
     */
    public static final int ZHIFU_TYPE_ZHANGHUYUE = 6;

    /**
     * 现超支付
     */
    public static final int ZHIFU_TYPE_XIAN_CHAO = 4;

    /**
     * 信用卡支付
     */
    public static final int ZHIFU_TYPE_XIN_YONG = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu);
        loginUser = AppUtils.getApplication().getLoginUser();
        payOrder = new PayOrder();
        gasStationId = getIntent().getIntExtra("gasid", 0);
        gasStationGunNumber = getIntent().getIntExtra("gunnumber", 0);
        if (gasStationId <= 0) {
            Toast.makeText(this, "对方加油站不存在", Toast.LENGTH_SHORT).show();
            finish();
        }

        edt_pay_money = findViewById(R.id.edt_pay_money);
        /**
         * 支付方式选择*/
        btn_zhifubao = findViewById(R.id.btn_zhifubao);
        btn_weixin = findViewById(R.id.btn_weixin);
        btn_yinlian = findViewById(R.id.btn_yinlian);
        btn_xianchao = findViewById(R.id.btn_xianchao);
        btn_xinyong = findViewById(R.id.btn_xinyong);
        btn_zhanghuyue = findViewById(R.id.btn_zhanghuyue);

        btn_commit = findViewById(R.id.btn_commit);

        txt_attention = findViewById(R.id.txt_attention);

        layout_zhifufangshi = findViewById(R.id.layout_zhifufangshi);

        // The activity is passed in as the finish listener, so finishing the password entry calls
        // inputFinish.
        gridPasswdPopupWindow = new GridPasswdPopupWindow(this, this);


        // The payment-method buttons stay hidden because onZhiFuClick always uses account balance.
        layout_zhifufangshi.setVisibility(View.GONE);

        // Joins the non-blank RewardPayonline, LimitReward and MinfeeFirst with "， ", adding the
        // separator only after text already present. For example, with RewardPayonline blank,
        // LimitReward "A" and MinfeeFirst "B", the result is "A， B".
        String strAttention = "";
        if (!StringUtils.isBlank(loginUser.RewardPayonline)) {
            strAttention += loginUser.RewardPayonline;
        }
        if (!StringUtils.isBlank(loginUser.LimitReward)) {
            if (!StringUtils.isBlank(strAttention))
                strAttention += "， ";
            strAttention += loginUser.LimitReward;
        }
        if (!StringUtils.isBlank(loginUser.MinfeeFirst)) {
            if (!StringUtils.isBlank(strAttention))
                strAttention += "， ";
            strAttention += loginUser.MinfeeFirst;
        }

        txt_attention.setText(strAttention);
        // When all three fields are blank the notice is made INVISIBLE, which keeps its space in
        // the layout.
        if (StringUtils.isBlank(strAttention))
            txt_attention.setVisibility(View.INVISIBLE);
    }


    /**
     * 返回点击事件
     *
     * @param v
     */
    public void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent returns at once. Otherwise "pay_result" is compared without regard to
        // case. "success" sets RESULT_OK and finishes, "fail" and "cancel" only show a toast and
        // keep the screen open, and any other value does nothing.
        L.d("YinLian requestCode:" + requestCode);
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else if (str.equalsIgnoreCase("fail")) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            Toast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 验证金额的合法性
     *
     * @return 以分为单位的金额，不合法时为-1
     */
    private int validateMoney() {
        // Converts the yuan text to whole cents, rounded to the nearest cent. "19.99" becomes
        // 1999, and "0.004" becomes 0 and is rejected. Blank text, text that is not a number such as
        // ".", and amounts under one cent all return -1.
        String strmoney = edt_pay_money.getText().toString();
        if (StringUtils.isBlank(strmoney)) {
            Toast.makeText(ZhiFuActivity.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
            return -1;
        }
        double dmoney;
        try {
            // Double.parseDouble trims surrounding whitespace and also accepts exponent forms. For
            // example, "1e1" parses to 10.0 and becomes 1000 cents.
            dmoney = Double.parseDouble(strmoney);
        } catch (NumberFormatException e) {// 如只有小数点
            Toast.makeText(ZhiFuActivity.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
            return -1;
        }
        int money = (int) Math.round(dmoney * 100);

        if (money <= 0) {
            Toast.makeText(ZhiFuActivity.this, "请输入大于1分的金额", Toast.LENGTH_SHORT).show();
            return -1;
        }
        return money;
    }

    /**
     * 支付按钮点击事件
     *
     * @param v
     */
    public void onZhiFuClick(View v) {
        int money = validateMoney();
        // A result of -1 means validateMoney has already shown a toast, so no request is sent.
        if (money <= 0) {
            return;
        }
        // Every order is created for ZHIFU_TYPE_ZHANGHUYUE. The reply arrives on the handler as
        // MSG_CREATE_ORDER.
        HttpUtils.getIntance().CreateOrder(loginUser.Token, gasStationId, gasStationGunNumber, ZHIFU_TYPE_ZHANGHUYUE, money,
                new CommonStringCallback(handler, MSG_CREATE_ORDER));

        // The dialog stays up until the MSG_CREATE_ORDER branch of updateUI dismisses it.
        loadingDialog.show("创建订单...");
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        switch (message.what) {
            case MSG_CREATE_ORDER: {
                loadingDialog.dismiss();
                // On a parsed order, the popup is anchored to layout_pay and shows PayMoney and
                // CouponUse. If parsing fails, payOrder is reset and no popup opens.
                if (payOrder.parsePayOrder(message.jsonData)) {
                    gridPasswdPopupWindow.show(findViewById(R.id.layout_pay), payOrder.PayMoney, payOrder.CouponUse);
                } else {
                    payOrder.clear();
                }
                break;
            }
            // The balance-payment reply. It closes the password popup and the loading dialog, then
            // hands RESULT_OK to the caller.
            case MSG_ZHI_FU: {
                gridPasswdPopupWindow.dismiss();
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                loadingDialog.dismiss();
                finish();
                break;
            }

        }
    }


    @Override
    public void inputFinish(String pwd) {
        loadingDialog.show("支付中...");
        // Pays the order from the latest MSG_CREATE_ORDER reply with the entered password. The
        // reply comes back tagged MSG_ZHI_FU.
        HttpUtils.getIntance().ZhiFu(loginUser.Token, payOrder.ID, pwd,
                new CommonStringCallback(handler, MSG_ZHI_FU));
    }

    public void startCount() {
        // Runs for 120000 ms with 1000 ms ticks. Each tick shows the whole seconds left, so 119500
        // ms shows "119s".
        CountDownTimer timer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_commit.setText(millisUntilFinished / 1000 + "s");
            }

            public void onFinish() {
                btn_commit.setText("获取支付验证码");
                btn_commit.setEnabled(true);
            }
        };

        // The button stays disabled until onFinish puts back its label and enables it again.
        btn_commit.setEnabled(false);
        timer.start();
    }

}
