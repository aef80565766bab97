/*
 * Shows the logged-in user's evaluation summary. onCreate requests it, and updateUI parses the
 * reply with Gson. It either fills the views through init or, when there are no records, shows the
 * empty notice and hides the summary layout. init sets the average, the record count, the category
 * bars from the first record and the list adapter, and wires the history link to pass the whole
 * parsed item on.
 */
package com.melredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commlib.SimpleRatingBar;
import com.google.gson.Gson;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.PingJiaItem;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ping_jia_show)
public class PingJiaShowActivity extends BaseActivity {

    private static final int MSG_PIN_JIA_AVERAGE = 0;
    @ViewInject(R.id.show_historical)
    private TextView tv_show_historical;
    @ViewInject(R.id.is_show)
    TextView isShow;
    @ViewInject(R.id.show_ll)
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The user ID is sent as a string; the reply comes back to updateUI under
        // MSG_PIN_JIA_AVERAGE.
        HttpUtils.getIntance().pingjiaXiangQ(loginUser.Token, "" + loginUser.ID , "5", loginUser.UserName,
                new CommonStringCallback(handler, MSG_PIN_JIA_AVERAGE));


    }

    private double avg_score;

    /**
     * Precondition: ret_data holds at least one record, as updateUI checks, because the category
     * bars below read ret_data.get(0).
     */
    private void init(final PingJiaItem pingJiaItem) {
        avg_score = pingJiaItem.getAvg_score();//平均评价
        // The bar takes the average as it is and rounds it to its whole stars, so 4.7 shows 5
        // beside "4.7" rather than 4.
        ratingBar_average.setRating((float) avg_score);
        // Concatenation prints the double as Java writes it, so an average of 4 shows "4.0".
        tv_pingjia_average.setText("" + avg_score);

        List<PingJiaItem.RetDataBean> ret_data = pingJiaItem.getRet_data();
        // Three records give "3次".
        tv_pingjia_numer.setText(ret_data.size() + "次");
        PingJiaItem.RetDataBean retDataBean = ret_data.get(0);

        // Only the first record feeds these bars, and the (int) cast drops any fraction, so 4.9
        // sets 4; effectiveness takes the speed score, Safety the complete score, quality the
        // manner score.
        ratingBar_all.setRating((int) retDataBean.getScore());
        effectiveness.setRating((int) retDataBean.getSpeed_score());
        Safety.setRating((int) retDataBean.getComplete_score());
        quality.setRating((int) retDataBean.getManner_score());
        Satisfaction.setRating((int) retDataBean.getSatisfaction_score());

        rv_pingjia.setLayoutManager(new LinearLayoutManager(this));
        rv_pingjia.setAdapter(new PingjiaRecycleyAdapter(this, ret_data));

        tv_show_historical.setOnClickListener((view) -> {
            //跳转到一个查看的页面
            Intent intent = new Intent(PingJiaShowActivity.this, PingjiaShowHistoryActivity.class);
            // putExtra with this object compiles only if PingJiaItem is Serializable or
            // Parcelable, and the history screen receives the same parsed item.
            intent.putExtra("pingJiadata", pingJiaItem);
            Log.e("TAG", pingJiaItem.getRet_data() + "");

            startActivity(intent);
        });

    }

    @ViewInject(R.id.ratingBar_all)
    private SimpleRatingBar ratingBar_all;//总评价
    @ViewInject(R.id.effectiveness) //信息反馈效率
    private SimpleRatingBar effectiveness;
    @ViewInject(R.id.Safety)
    private SimpleRatingBar Safety;
    @ViewInject(R.id.quality)   //服务质量
    private SimpleRatingBar quality;
    @ViewInject(R.id.Satisfaction)//满意程度
    private SimpleRatingBar Satisfaction;

    @ViewInject(R.id.ratingBar_average)//平均分数
    private SimpleRatingBar ratingBar_average;
    @ViewInject(R.id.tv_pingjia_average)//平均评分
    private TextView tv_pingjia_average;
    @ViewInject(R.id.tv_pingjia_numer)//评价次数
    private TextView tv_pingjia_numer;
    @ViewInject(R.id.tv_all_pingjia)//全部评价
    private TextView tv_all_pingjia;

    @ViewInject(R.id.rv_pingjia)
    private RecyclerView rv_pingjia;


    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_PIN_JIA_AVERAGE:
                Log.e("datas", msg.jsonData.toString());
                PingJiaItem pingJiaItem = new Gson().fromJson(msg.jsonData.toString(), PingJiaItem.class);
                try {
                    // Exceptions thrown inside init are caught and printed, and any views set
                    // before the throw stay as they were.
                    if (pingJiaItem.getRet_data() != null && pingJiaItem.getRet_data().size() > 0) {


                        init(pingJiaItem);
                    } else {
                        isShow.setVisibility(View.VISIBLE);
                        ll.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

}
