/*
 * Lists the waybills the logged-in user can withdraw money from. onCreate attaches an empty
 * TextRowAdapter and asks HttpUtils for the withdrawal list with the user's token, tagging the
 * reply MSG_TIXIAN_LIST. updateUI parses that reply into two-line rows, or swaps in a notice when
 * no rows result.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melredor.R;
import com.melredor.usercontrol.SpacesItemDecoration;
import com.melredor.usercontrol.TextRowAdapter;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 账户管理：可提现的运单
 */
@ContentView(R.layout.activity_list)
public class ZhangHuGuanLiActivity extends BaseActivity {
    /**
     * Message id carried by the list reply; updateUI ignores every other id.
     */
    private static final int MSG_TIXIAN_LIST = 1;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_list)
    private RecyclerView lv_list;
    @ViewInject(R.id.srl_list)
    private SmartRefreshLayout srl_list;

    private TextRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("账户管理");
        lv_list.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 10 px gap below each row.
        lv_list.addItemDecoration(new SpacesItemDecoration(10));
        adapter = new TextRowAdapter();
        lv_list.setAdapter(adapter);
        // The adapter is attached before the request, so updateUI can append to it whenever the
        // reply arrives.
        HttpUtils.getIntance().getTiXianList(loginUser.Token, new CommonStringCallback(handler, MSG_TIXIAN_LIST));
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg message) {
        // The base class handles the message first; rows are only added for MSG_TIXIAN_LIST.
        super.updateUI(message);
        if (message.what == MSG_TIXIAN_LIST) {
            // Rows are appended, not replaced, so a second reply would add to the rows already
            // shown.
            for (WaybillItem item : WaybillItem.parseTiXianList(message.jsonData)) {
                adapter.getRows().add(new String[]{"运单号：" + item.ConsignNumber, "可提现金额：" + item.withdrawable_amount + "元"});
            }
            adapter.notifyDataSetChanged();
            // With zero rows the refresh layout's content is replaced by a centred notice instead
            // of the empty list.
            if (adapter.getItemCount() == 0) {
                TextView tips_listEmpty = new TextView(this);
                tips_listEmpty.setGravity(Gravity.CENTER);
                tips_listEmpty.setText("您当前没有可提现的运单！");
                srl_list.setRefreshContent(tips_listEmpty);
            }
        }
    }
}
