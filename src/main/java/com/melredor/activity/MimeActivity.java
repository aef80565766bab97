/*
 * Builds the account screen. onCreate sends three requests: the driver list, the vehicle list and
 * the user info. Their replies come back through updateUI under the codes their callbacks carry.
 * Each code's branch sets only its own status view, so the replies may arrive in any order.
 * onResume sets the login header and picks which entries to show from loginUser's login state and
 * UserRole, and onQuitClick calls it again right after logout to redraw at once. Most entry clicks
 * hand a target Intent to loginUser.checkLogin rather than starting it here.
 */
package com.melredor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.DriverItem;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.UserInfo;
import com.melredor.vo.VehicleItem;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mime)
public class MimeActivity extends BaseActivity {

    /**
     * Used twice: as the message code for the user-info reply and as page index 0 for both list
     * requests in onCreate.
     */
    private static final int DISPLAY_ON_SCREEN = 0;
    /**
     * Codes for the vehicle-list and driver-list replies; updateUI switches on them, so they must
     * differ from each other and from DISPLAY_ON_SCREEN.
     */
    private static final int MSG_VEHICLE_LIST_REFRESH = 2;
    protected static final int MSG_DRIVER_LIST_REFRESH = 1;

    @ViewInject(R.id.btn_mobile)
    TextView btn_mobile;//登录按钮

    @ViewInject(R.id.img_head)
    ImageView img_head;//头像id

    @ViewInject(R.id.btn_zhanghuguanli)
    private TextView btn_zhanghuguanli;//账户管理

    @ViewInject(R.id.btn_quit)
    private TextView btn_quit;//退出登录

    @ViewInject(R.id.ly_anquanjiashi)
    LinearLayout ly_anquanjiashi;//安全驾驶外层布局

    @ViewInject(R.id.ly_driver_vehicle_manager)
    LinearLayout ly_driver_vehicle_manager;//司机车辆外层布局

    @ViewInject(R.id.btn_cancellation_account)
    private TextView btn_cancellation_account;//注销账户

    @ViewInject(R.id.btn_guanfangrenzheng)
    private TextView btn_guanfangrenzheng;//官方认证

    @ViewInject(R.id.btn_pingjia)
    private TextView btn_pingjia;//评价管理

    @ViewInject(R.id.btn_tousu)
    private TextView btn_tousu;//投诉管理

    @ViewInject(R.id.car_shenhe)
    private TextView car_shenhe;//车辆状态

    @ViewInject(R.id.driver_shenhe)
    private TextView driver_shenhe;//司机状态

    @ViewInject(R.id.geren_shenhe)
    private TextView geren_shenhe;//个人状态

    /**
     * Replaced on each user-info reply and read only inside that branch of updateUI.
     */
    private UserInfo userInfo;//用户信息

    /**
     * Both lists are rebuilt on each reply and read only by the loops in updateUI that set the
     * driver and vehicle status views.
     */
    private List<DriverItem> driverHttpList;//司机列表
    private List<VehicleItem> carHttpList;//车辆列表

    /**
     * Only ever assigned 0, in onCreate, before each list request.
     */
    private int pageIndex;//司机和车辆的分页加载
    /**
     * Sent with page index 0 for both lists, and no further page is requested, so the driver and
     * vehicle status views are set from that first page alone.
     */
    protected static final int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageIndex = DISPLAY_ON_SCREEN;
        // Each request gets its own code in its CommonStringCallback, and updateUI matches that
        // code in msg.what to choose the parser: driver list here, vehicle list next, user info
        // last.
        HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
        pageIndex = DISPLAY_ON_SCREEN;
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE,loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));

        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));//请求用户信息，用于判断认证状态
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Login state is read on every resume, so returning from LoginActivity or logging out
        // updates the header without recreating the screen.
        if (loginUser.isLogin()) {
            btn_mobile.setText(loginUser.UserMobile);
            img_head.setVisibility(View.VISIBLE);
            btn_quit.setVisibility(View.VISIBLE);
        } else {
            btn_mobile.setText("登录");
            img_head.setVisibility(View.GONE);
            btn_quit.setVisibility(View.GONE);
        }
        // Hidden before the role switch so that a role change, for example after logout, does not
        // leave it shown from an earlier pass; only roles 2 and 4 turn it back on.
        btn_zhanghuguanli.setVisibility(View.GONE);
        btn_cancellation_account.setVisibility(View.GONE);//注销账户: only role 5 shows it again below

        loginUser.refreshInfo();

        // 按用户角色显示对应的功能入口
        switch (loginUser.UserRole) {
            // Roles 1 and 3 keep official certification and complaints and hide safe driving,
            // driver and vehicle management and evaluation; 2 and 4 show every entry, account
            // management included; 5 drops certification and driver and vehicle management but
            // adds account cancellation.
            case 1:
            case 3:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);//官方认证

                ly_anquanjiashi.setVisibility(View.GONE);//安全驾驶
                ly_driver_vehicle_manager.setVisibility(View.GONE);//车辆管理

                btn_pingjia.setVisibility(View.GONE);//评价管理
                btn_tousu.setVisibility(View.VISIBLE);//投诉管理
                break;
            case 2:
            case 4:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);//官方认证

                ly_anquanjiashi.setVisibility(View.VISIBLE);//安全驾驶
                ly_driver_vehicle_manager.setVisibility(View.VISIBLE);//车辆管理

                btn_zhanghuguanli.setVisibility(View.VISIBLE);//账户管理
                btn_pingjia.setVisibility(View.VISIBLE);//评价管理
                btn_tousu.setVisibility(View.VISIBLE);//投诉管理
                break;
            case 5:
                btn_guanfangrenzheng.setVisibility(View.GONE);//官方认证

                ly_anquanjiashi.setVisibility(View.VISIBLE);//安全驾驶
                ly_driver_vehicle_manager.setVisibility(View.GONE);//车辆管理

                btn_cancellation_account.setVisibility(View.VISIBLE);//注销账户
                btn_pingjia.setVisibility(View.VISIBLE);//评价管理
                btn_tousu.setVisibility(View.VISIBLE);//投诉管理
                break;
            // Any other role, 0 included, changes none of these views, so they keep the layout
            // defaults or what an earlier resume set, apart from the two buttons hidden above.
            default:
                break;
        }
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        // Without a login, back opens LoginActivity and this screen stays beneath it instead of
        // closing; with a login it just finishes.
        if (!loginUser.isLogin()) {
            Intent i = new Intent(MimeActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            finish();
        }
    }


    //点击登录
    @Event(R.id.btn_mobile)
    private void onLoginClick(View view) {
        if (!loginUser.isLogin()) {
            Intent i = new Intent(MimeActivity.this, LoginActivity.class);
            startActivity(i);
        }
    }

    //官方认证
    @Event(R.id.btn_guanfangrenzheng)
    private void onGuanFangRenZhengClick(View view) {
        // This and the following entries pass their target Intent to checkLogin with this activity
        // as context instead of calling startActivity, so checkLogin decides whether the target
        // opens.
        loginUser.checkLogin(this, new Intent(this, AuthenticationActivity.class));
    }

    //个人信息
    @Event(R.id.btn_gerenxinxi)
    private void onGeRenXinXiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, GeRenXinXiActivity.class));
    }


    @Event(R.id.btn_driver_manager)
    private void onDriverManagerClick(View view) {
        loginUser.checkLogin(this, new Intent(this, DriverManagerActivity.class));
    }

    @Event(R.id.btn_vehicle_manager)
    private void onVehicleManagerClick(View view) {
        loginUser.checkLogin(this, new Intent(this, VehicleManagerActivity.class));
    }

    @Event(R.id.btn_zhanghuguanli)
    private void onZhangHuGuanLiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, ZhangHuGuanLiActivity.class));
    }

    @Event(R.id.btn_pingjiaguanli)
    private void onPingJiaGuanLiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, PingJiaShowActivity.class));
    }

    @Event(R.id.btn_tousuguanli)
    private void onTouSuHuGuanLiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, TouSuManagerActivity.class));
    }

    @Event(R.id.btn_jiayouguanli)
    private void onJiaYouGuanLiClick(View view) {
        // Both btn_jiayouguanli and btn_jiayouji_lu only show a toast; they open nothing and skip
        // the login check.
        Toast.makeText(this,"敬请期待",Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.btn_jiayouji_lu)
    private void onJiaYouJiLuClick(View view) {
        Toast.makeText(this,"敬请期待",Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.btn_anquanjiashi)
    private void onAnQuanJiaShiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, AnQuanJiaShiActivity.class));
    }

    @Event(R.id.btn_cancellation_account)
    private void onCancellationAccountClick(View view) {
        loginUser.checkLogin(this,new Intent(this,CancellationAccountActivity.class));

    }

    @Event(R.id.btn_quit)
    private void onQuitClick(View view) {

        // Logout happens only from the positive button; the negative button or dismissing the
        // dialog leaves the session as it was.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("退出当前账号");
        normalDialog.setMessage("您确定要退出当前账号吗?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onResume is then called directly to redraw at once: the header turns
                        // back to the login text, the head image and quit button hide, and the
                        // role switch runs again with whatever UserRole holds after logout.
                        loginUser.logout();
                        Toast.makeText(MimeActivity.this,"退出成功！",Toast.LENGTH_SHORT).show();
                        onResume();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }

    @Event(R.id.btn_system_setting)
    private void onSheZhiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, SettingActivity.class));
    }

    @Event(R.id.btn_senddd)
    private void onTest(View view) {
        // Opens the real-name screen with fixed username and cardnumber extras, not the logged-in
        // user's data, and with no login check.
        Intent intent = new Intent(this, ESignShiMingRenZhengActivity.class);
        intent.putExtra("username","测试用户");
        intent.putExtra("cardnumber","000000000000000000");
        startActivity(intent);

    }

    @Override
    protected void updateUI(JsonMsg msg) {
        // The base class handles the message first; the switch then acts only on the three codes
        // sent from onCreate and ignores any other.
        super.updateUI(msg);
        switch (msg.what) {
            case DISPLAY_ON_SCREEN:
                userInfo = UserInfo.parseUserInfo(msg.jsonData);
                // Only the exact value 否 shows the personal status view; any other value, null
                // included since equals is called on the literal, hides it.
                String status = userInfo.getIsCertification();
                Log.e("TAg",msg.jsonData.toString());
                if ("否".equals(status)) {
                    geren_shenhe.setVisibility(View.VISIBLE);
                } else {
                     geren_shenhe.setVisibility(View.GONE);
                }
                break;

            case MSG_DRIVER_LIST_REFRESH://查询全部司机
                driverHttpList = DriverItem.parseList(msg.jsonData);
                Log.e("driverHttpList  " , msg.jsonData.toString());
            // With an empty list, no badge. Otherwise the first driver not certified shows it and
            // ends the loop, so statuses [0, 1] show it and [1, 1] hide it.
            if (driverHttpList.size() == 0) {
                    driver_shenhe.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < driverHttpList.size(); i++) {
                        // Any status other than 1 counts as not certified, so 0 and 2 both show
                        // the view.
                        int driverStatus = driverHttpList.get(i).CertificationStatus;//司机认证状态
                        if (driverStatus != 1) {
                            driver_shenhe.setVisibility(View.VISIBLE);
                            Log.e("no","");
                            break;
                        } else {
                             driver_shenhe.setVisibility(View.GONE);
                            Log.e("ok","");
                        }
                    }
            }
                break;
            case MSG_VEHICLE_LIST_REFRESH:
                carHttpList = VehicleItem.parseList(msg.jsonData);
                if (carHttpList.size() == 0) {
                    car_shenhe.setVisibility(View.GONE);
                } else {

                    // Unlike drivers, vehicles are judged by text: an empty Warningcontent shows
                    // the view and any other text hides it, so ["x", ""] ends shown and ["x", "y"]
                    // ends hidden.
                    for (int i = 0; i < carHttpList.size(); i++) {
                        String text = carHttpList.get(i).Warningcontent;//车辆认证失败原因
                        // A null Warningcontent hides the badge, because equals is called on the
                        // literal. As with drivers, the first vehicle that shows it ends the loop.
                        if ("".equals(text)) {
                            car_shenhe.setVisibility(View.VISIBLE);
                            break;

                        } else {
                            car_shenhe.setVisibility(View.GONE);
                        }

                    }

                }
                break;
        }
    }
}
