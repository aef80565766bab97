/*
 * Shows the logged-in user's complaint records in a vertical list. onCreate sends the list request
 * with the user's token and connects the RecyclerView to an inner adapter. The reply comes back
 * through the shared handler as a JsonMsg tagged MSG_TOUSU_LIST. updateUI parses that reply and
 * hands the items to the adapter. The menu button opens ConsultActivity through
 * loginUser.checkLogin, and the back button closes the screen.
 */
package com.melredor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.R;
import com.melredor.usercontrol.SpacesItemDecoration;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.TouSuItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tou_su_manager)
public class TouSuManagerActivity extends BaseActivity {

    private static final int MSG_TOUSU_LIST = 0;
    @ViewInject(R.id.rv_item)
    private RecyclerView rv_item;
    private TouSuAdapter touSuAdapter;
    private List<TouSuItem> httpList;
    private TouSuItem touSuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent before the list is set up. Its reply reaches updateUI with what set
        // to MSG_TOUSU_LIST, which is the only code this screen acts on.
        HttpUtils.getIntance().getTouSuList(loginUser.Token, new CommonStringCallback(handler, MSG_TOUSU_LIST));

        rv_item.setLayoutManager(new LinearLayoutManager(this));
        rv_item.addItemDecoration(new SpacesItemDecoration(10));
        touSuAdapter = new TouSuAdapter();
        rv_item.setAdapter(touSuAdapter);
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == MSG_TOUSU_LIST) {
            // parseList turns the reply's jsonData into items. The two log lines print the parsed
            // list and the raw JSON side by side.
            httpList = TouSuItem.parseList(message.jsonData);
            Log.e("MSG_TOUSU_LIST  ", "" + httpList);
            Log.e("MSG_TOUSU_Json ", "" + message.jsonData);

            // The adapter keeps its own copy and appends to it, so each reply adds rows and does
            // not replace them.
            touSuAdapter.setData(this, httpList);
        }
    }

    @Event(R.id.btn_menu)
    private void onConsultClick(View view) {
        loginUser.checkLogin(this, new Intent(this, ConsultActivity.class));


    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();

    }

    /**
     * Holds its own list, which only setData fills. getItemCount is 0 until then, so no row is
     * inflated before setData has stored the context that onCreateViewHolder uses.
     */
    public class TouSuAdapter extends RecyclerView.Adapter<TouSuAdapter.TouSuHolder> {

        private Context context;
        private List<TouSuItem> touSuList = new ArrayList<>();

        public void setData(Context context, List<TouSuItem> list) {
            this.context = context;
            // addAll appends. Calling setData twice with the same three items shows six rows.
            this.touSuList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public TouSuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with no parent, using the context saved by setData.
            View v = View.inflate(context, R.layout.item_tousu, null);
            return new TouSuHolder(v);
        }

        @Override
        public void onBindViewHolder(TouSuHolder holder, int position) {
            holder.item_tousu_per.setText(touSuList.get(position).BeComplained);
            // The raw Complaint_state number is written first, then overwritten below for the
            // values 0, 1, 3 and 4. Any other value, for example 2, stays on screen as its digits.
            holder.item_tousu_stutas.setText("" + touSuList.get(position).Complaint_state);

            Log.e("haha   ", "" + touSuList.get(position).Complaint_state);
            holder.item_tousu_time.setText(touSuList.get(position).Time);
            holder.item_tousu_type.setText(touSuList.get(position).Type);
            holder.item_tousu_content.setText("" + touSuList.get(position).ComplaintContent);

            if (touSuList.get(position).Complaint_state == 0) {
                holder.item_tousu_stutas.setText("未处理");
            }
            if (touSuList.get(position).Complaint_state == 1) {
                holder.item_tousu_stutas.setText("处理中");
            }
            if (touSuList.get(position).Complaint_state == 3) {
                holder.item_tousu_stutas.setText("成功");
            }
            if (touSuList.get(position).Complaint_state == 4) {
                holder.item_tousu_stutas.setText("失败");
            }
        }


        @Override
        public int getItemCount() {
            return touSuList.size();
        }


        /**
         * Caches the five TextViews of one row so onBindViewHolder does not search the view tree
         * on every bind.
         */
        public class TouSuHolder extends RecyclerView.ViewHolder {
            TextView item_tousu_per, item_tousu_stutas, item_tousu_type, item_tousu_time, item_tousu_content;

            public TouSuHolder(View itemView) {
                super(itemView);
                item_tousu_per = itemView.findViewById(R.id.item_tousu_per);
                item_tousu_stutas = itemView.findViewById(R.id.item_tousu_stutas);
                item_tousu_type = itemView.findViewById(R.id.item_tousu_type);
                item_tousu_time = itemView.findViewById(R.id.item_tousu_time);
                item_tousu_content = itemView.findViewById(R.id.item_tousu_content);
            }
        }
    }

}
