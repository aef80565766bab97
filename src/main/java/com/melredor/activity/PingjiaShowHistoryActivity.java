/*
 * Shows a list of evaluations handed over in the launching intent and opens the detail screen for
 * the one tapped. The PingJiaItem extra "pingJiadata" is read once in onCreate, each entry of its
 * ret_data list becomes a three-line row in a TextRowAdapter, and a tap looks the entry up again
 * by row position to pass its id on.
 */
package com.melredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melredor.R;
import com.melredor.usercontrol.TextRowAdapter;
import com.melredor.vo.PingJiaItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 历史评价：列出给定的评价，点击一条查看详情
 */
@ContentView(R.layout.activity_list)
public class PingjiaShowHistoryActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_list)
    private RecyclerView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("历史评价");
        // The extra is required, because its ret_data list is iterated directly below.
        final PingJiaItem pingJiaItem = (PingJiaItem) getIntent().getSerializableExtra("pingJiadata");
        TextRowAdapter adapter = new TextRowAdapter();
        for (PingJiaItem.RetDataBean bean : pingJiaItem.getRet_data()) {
            // Row lines in order: user name and evaluation time, then waybill id and score, then
            // the evaluation text.
            adapter.getRows().add(new String[]{bean.getUsername() + "  " + bean.getEvaluate_time(),
                    "运单：" + bean.getWaybill_id() + "  评分：" + bean.getScore(), bean.getEvaluate_content()});
        }
        // Rows are added in ret_data order and never changed, so the tapped position indexes the
        // same entry in ret_data.
        adapter.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("id", pingJiaItem.getRet_data().get(position).getId());
            Intent intent = new Intent(this, PingjiaAllActivity.class);
            // The id travels inside a Bundle stored under extra "id", not as a plain int extra.
            intent.putExtra("id", bundle);
            startActivity(intent);
        });
        lv_list.setLayoutManager(new LinearLayoutManager(this));
        lv_list.setAdapter(adapter);
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }
}
