/*
 * Runs the home screen of a signed-in user. On the first launch it logs the user out and shows a
 * consent dialog that cannot be dismissed, and only accepting it opens the waybill tab; a later
 * launch opens that tab at once. Every resume checks the login, starts location, requests company
 * invoice data through the shared handler, asks for permissions, sets the role text and whether
 * the goods tab is visible, reschedules the location alarm and checks for an app update. Tabs are
 * fragments created once, kept by button id and switched by hiding and showing them.
 */
package com.melredor.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.alertview.AlertView;
import com.commlib.service.DaemonHolder;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.melredor.R;
import com.melredor.fragment.GoodsManagerFragment;
import com.melredor.fragment.WaybillManageFragment;
import com.melredor.service.LocationService;
import com.melredor.utils.AndPermissionUtils;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.JPushUtil;
import com.melredor.utils.OkGoUpdateHttpUtil;
import com.melredor.utils.SPUtils;
import com.melredor.utils.SharedPreferencesHelper;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final String APP_VERSION = "v3.2.0";
    private static final String IS_HAVE_UPDATE = "IS_HAVE_UPDATE";
    /**
     * Preference key set to true whenever either agreement link in the consent dialog is tapped.
     */
    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    /**
     * Tag passed to CommonStringCallback with the company-info request and matched in updateUI to
     * pick out that response.
     */
    protected static final int MSG_HB_INFO = 0x01;
    @ViewInject(R.id.tv_role)
    private TextView tv_role;
    @ViewInject(R.id.btn_goods)
    private TextView btn_goods;
    @ViewInject(R.id.btn_waybill)
    private TextView btn_waybill;
    private SharedPreferencesHelper spHelper;
    /**
     * Boolean extra read in onNewIntent; when it is true this activity finishes.
     */
    public static final String TAG_EXIT = "exit";
    /**
     * Created by startDialog and cancelled by enterApp, which is reached only from that dialog's
     * agree button, so it is set whenever enterApp runs.
     */
    private AlertDialog alertDialog;
    private boolean first;
    private boolean firstEnterApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before handleFirstEnterApp, because the non-first path calls
        // onMenuClick, which begins a transaction on it.
        fragmentManager = this.getSupportFragmentManager();
        handleFirstEnterApp();
    }

    private void handleFirstEnterApp() {
        firstEnterApp = loginUser.isFirstEnterApp();
        // On a first entry any stored session is logged out before the consent dialog appears, so
        // the waybill tab stays closed until the user agrees.
        if (firstEnterApp) {
            loginUser.logout();
            startDialog();
        } else {
            onMenuClick(btn_waybill);
        }
    }

    private void enterApp() {
        // Records that the first entry is done before closing the dialog, so the next launch skips
        // the dialog and goes straight to the waybill tab.
        loginUser.saveFirstEnterApp();
        alertDialog.cancel();
        onMenuClick(btn_waybill);
    }

    private void startFinish() {
        // The cancel button in the consent dialog ends the whole process rather than just this
        // activity.
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the login screen and skips all later setup; because onResume runs again on return,
        // everything below runs only after a login succeeds.
        if (!loginUser.isLogin()) {  //用户未登录
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        loginUser.startLocation(this);
        // The response comes back through handler tagged with MSG_HB_INFO and is handled in
        // updateUI.
        HttpUtils.getIntance().getHbInfo(loginUser.Token, new CommonStringCallback(handler,MSG_HB_INFO));
        getPermissions();
        tv_role.setText(loginUser.getUserRoleString());
        btn_goods.setVisibility(loginUser.getGoodsVisibility());
        // Called on every resume; startAlarm cancels the earlier alarm first, so repeated resumes
        // do not stack alarms.
        startAlarm(loginUser.needLocation());
        LogUtil.d("================app version is "+JPushUtil.getVersion(this));
        autoUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Defaults to false, so an intent without the extra leaves the activity running.
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                this.finish();
            }
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if ( message.what == MSG_HB_INFO){
            // A missing invoice_info object or any missing key raises JSONException, which is
            // caught and printed; the read values are not stored.
            try {
                JSONObject companyInfo = message.jsonData.getJSONObject("invoice_info");
                companyInfo.getString("company_name");
                companyInfo.getString("company_address");
                companyInfo.getString("company_phone");
                companyInfo.getString("company_bank");
                companyInfo.getString("credit_code");
                companyInfo.getString("bank_account_num");
                companyInfo.getString("bank_union_num");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a tab button's view id to its fragment, so each tab fragment is created once and then
     * reused by onMenuClick.
     */
    HashMap<Integer, Fragment> fragmentList = new HashMap<Integer, Fragment>();
    private FragmentManager fragmentManager;
    /**
     * The tab button that is currently selected; it is deselected on the next switch.
     */
    private View lastView;
    /**
     * The visible tab fragment, hidden at the start of each switch before the next one is shown or
     * added.
     */
    private Fragment currFragment;
    private static boolean isExit = false;

    private void startDialog () {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // With cancelling turned off, back presses and outside taps cannot close the dialog, so
        // the user must press agree or cancel.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            //设置窗口内容
            window.setContentView(R.layout.widget_user_dialog);
            //设置窗口位置
            window.setGravity(Gravity.CENTER);
            TextView tvContent = window
                    .findViewById(R.id.tv_content);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvCancel.setOnClickListener(v -> startFinish());
            tvAgree.setOnClickListener(v -> enterApp());
            String content = "    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" +
                    " 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n" +
                    " 2. 约定我们的限制责任、免责条款;\n" +
                    " 3.其他以颜色或加粗进行标识的重要条款。\n" +
                    "如您对以上协议有任何疑问，可通过人工客服与我们联系。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(content);
            // The span covers six characters: for example, the first 《 plus 隐私政策 plus 》 gives 1 +
            // 4 + 1 = 6, so only 《隐私政策》 is clickable.
            int start = content.indexOf("《");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Toast.makeText(MainActivity.this, "《隐私政策》", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this,PrivacyPolicyActivity.class);
                    startActivity(intent);
                    // Opening the privacy policy also writes the preference flag; it does not
                    // close the dialog or call enterApp.
                    SPUtils.put(getApplicationContext(),SP_IS_FIRST_ENTER_APP, true);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.darkslateblue));
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(clickableSpan, start, start+6, 0);
            // lastIndexOf finds the second 《 in the text, which starts 《用户协议》, again six
            // characters long.
            int end = content.lastIndexOf("《");
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(MainActivity.this,RegisterAgreementActivity.class);
                    startActivity(intent);
                    SPUtils.put(getApplicationContext(),SP_IS_FIRST_ENTER_APP, true);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.darkslateblue));
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(clickableSpan1, end, end+6, 0);
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Bound to both tab buttons and also called directly from code. Example: the first waybill
     * call creates and adds WaybillManageFragment; tapping goods then hides it and adds
     * GoodsManagerFragment; tapping waybill again hides goods and shows the cached waybill
     * fragment without creating a new one.
     */
    @Event({R.id.btn_waybill, R.id.btn_goods})
    private void onMenuClick(View view) {
        // Only one tab button is marked selected at a time; the previously selected one is cleared
        // here.
        if (lastView != null)
            lastView.setSelected(false);
        view.setSelected(true);
        lastView = view;
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (currFragment != null)
            fragmentTransaction.hide(currFragment);
        if (fragmentList.containsKey(view.getId())) {
            currFragment = fragmentList.get(view.getId());
            fragmentTransaction.show(currFragment);
        } else {
            switch (view.getId()) {
                case R.id.btn_waybill:
                    currFragment = new WaybillManageFragment();
                    break;
                case R.id.btn_goods:
                    currFragment = new GoodsManagerFragment();
                    break;
                default:
                    // An unknown id leaves no current fragment, so the commit below only hides the
                    // previous tab.
                    currFragment = null;
            }
            if (currFragment != null) {
                fragmentList.put(view.getId(), currFragment);
                fragmentTransaction.add(R.id.ly_content, currFragment);                  //将fragment添加到Activity
            }
        }
        fragmentTransaction.commit();
    }

    @Event(R.id.tv_setting)
    private void onMineClick(View view) {
        Intent intent = new Intent(this, MimeActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_kf)
    private void  onKeFuClick(View view) {
        new AlertView("拨打客服号码", "01000000000",
                "取消", null, new String[]{"确定"},
                this,
                AlertView.Style.Alert, (o, position) -> {
            LogUtil.i("position" + position);
            // Only position 0 in this callback places the call; the cancel choice does nothing.
            if (position == 0) {
                Intent intent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:"+"01000000000"));
                // ACTION_CALL needs the CALL_PHONE runtime permission; without it the code asks
                // for the permission and returns, so the user must tap the button again once it is
                // granted.
                if (ActivityCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this,"请设置拨打电话权限",Toast.LENGTH_SHORT).show();
                    AndPermissionUtils.requestAndPermissions(MainActivity.this, this, 0, 17);
                    return;
                }
                startActivity(intent);
            }
        }).show();
    }

    private void getPermissions() {
        // Runs on every resume, after the login check has passed.
        AndPermissionUtils.requestAndPermissions(this, this, 1, new int[]{8, 14});
    }

    public void startAlarm(boolean needLocation) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent startIntent = new Intent(this, LocationService.class);
        startIntent.putExtra("mobile",loginUser.UserMobile);
        startIntent.putExtra("token",loginUser.Token);
        // The fixed request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each
        // call, so the cancel below removes any earlier alarm, and the extras carry the current
        // mobile number and token.
        PendingIntent pendSender = PendingIntent.getService(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendSender);
        // When location is not needed, the earlier alarm stays cancelled and no new one is set.
        if(!needLocation)
            return;
        DaemonHolder.startService();
        // The first firing is immediate; after that the service is started every 30 * 1000 =
        // 30,000 ms and wakes the device if it is asleep.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30*1000, pendSender);
    }

    private void autoUpdate() {
        // The update library uses the root of external storage as the download directory.
        String path= Environment.getExternalStorageDirectory().getAbsolutePath();  //新版本apk保存路径
        Map<String,String> params = new HashMap<>();
        // A new manager and check are created on every resume, so the update check runs each time
        // the screen returns.
        UpdateAppManager manager = new UpdateAppManager.Builder()
                //必须设置，当前Activity
                .setActivity(this)
                //必须设置，实现httpManager接口的对象
                .setHttpManager(new OkGoUpdateHttpUtil(loginUser.Token))
                //可选，设置更新地址
                .setUpdateUrl("/appk")
                //可选，设置post请求方式，默认get请求
                .setPost(false)
                //可选，添加所需的请求参数
                .setParams(params)
                //可选，设置apk下载的文件路径，fileprovider路径正确可直接启动安装界面
                .setTargetPath(path)
                .dismissNotificationProgress()
                .build();
        //检测是否有新版本
        manager.checkNewApp(new UpdateCallback() {
            /**
             * 解析json,自定义协议
             *
             * @param json 服务器返回的json
             * @return UpdateAppBean
             */
            @Override
            protected UpdateAppBean parseJson(String json) {
                // Returned as created, with no update fields set, when ret_data has no client_info
                // or parsing fails.
                UpdateAppBean updateAppBean = new UpdateAppBean();
                try {
                    JSONObject retData = new JSONObject(json).getJSONObject("ret_data");
                    if (retData.has("client_info")) {
                        JSONObject clientInfo = retData.getJSONObject("client_info");
                        // An update is reported only when compareVersion returns a positive result
                        // for the server's version against the installed version.
                        boolean isUpdate = StringUtils.compareVersion(clientInfo.optString("version"), JPushUtil.getVersion(MainActivity.this)) >0;
                        updateAppBean
                                //（必须）是否更新Yes,No
                                .setUpdate(isUpdate ? "Yes" : "No")
                                //（必须）新版本号，
                                .setNewVersion(clientInfo.optString("version"))
                                //（必须）下载地址
                                .setApkFileUrl("none")
                                //（必须）更新内容
                                .setUpdateLog("   ")
                                //是否强制更新，可以不设置：没有下载地址，不强制
                                .setConstraint(false);
                    }
                } catch (JSONException e) {
                    // Also reached when the response has no ret_data object, because getJSONObject
                    // throws in that case.
                    e.printStackTrace();
                }
                //以上字段为UpdateAppBean中的字段，可以任意添加

                return updateAppBean;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                // Uses the library's default handling for an available update.
                super.hasNewApp(updateApp, updateAppManager);
            }

            /**
             * 网络请求之前
             */
            @Override
            public void onBefore() {

            }

            /**
             * 网路请求之后
             */
            @Override
            public void onAfter() {

            }

            @Override
            protected void noNewApp(String error) {
                // Uses the library's default handling when no update is found or the check fails.
                super.noNewApp(error);
            }
        });
    }
}
