/*
 * Shows one evaluation in detail. onCreate reads the id from the launching Intent and requests
 * that record. updateUI parses the reply with Gson into PingJiaAllitem and hands it to init, which
 * fills five rating bars and the name, phone and content fields.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.commlib.SimpleRatingBar;
import com.google.gson.Gson;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.PingJiaAllitem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pingjia_all)
public class PingjiaAllActivity extends BaseActivity {
    @ViewInject(R.id.all)
    SimpleRatingBar all;
    @ViewInject(R.id.effectiveness_all)
    SimpleRatingBar effectiveness_all;
    @ViewInject(R.id.Satisfaction_all)
    SimpleRatingBar Satisfaction_all;
    @ViewInject(R.id.Safety_all)
    SimpleRatingBar Safety_all;
    @ViewInject(R.id.quality_all)
    SimpleRatingBar quality_all;
    @ViewInject(R.id.tv_pingjia_name)
    TextView tv_pingjia_name;
    @ViewInject(R.id.tv_pingjia_phone)
    TextView tv_pingjia_phone;
    @ViewInject(R.id.pingjiaall_content)
    TextView pingjiaall_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the Intent carries a Bundle under "id" whose int is also keyed "id"; a
        // missing inner key gives 0, which is then sent as "0".
        Bundle bundleExtra = getIntent().getBundleExtra("id");
        int id = bundleExtra.getInt("id");
        // Code 0 here is the case updateUI matches.
        HttpUtils.getIntance().pinJiaAll(loginUser.Token, "" + id, new CommonStringCallback(handler, 0));
    }

    private void init(PingJiaAllitem item) {

        int average_score = item.getAverage_score();
        String evaluate_content = item.getEvaluate_content();
        String evaluate_user_bei_name = item.getEvaluate_user_bei_name();
        long evaluate_user_bei_phone = item.getEvaluate_user_bei_phone();
        int complete_score = item.getComplete_score();
        int manner_score = item.getManner_score();
        int satisfaction_score = item.getSatisfaction_score();
        int speed_score = item.getSpeed_score();

        // Same category mapping as the summary screen: speed to effectiveness_all, complete to
        // Safety_all, manner to quality_all.
        all.setRating(average_score);
        effectiveness_all.setRating(speed_score);
        Safety_all.setRating(complete_score);
        quality_all.setRating(manner_score);
        Satisfaction_all.setRating(satisfaction_score);
        tv_pingjia_name.setText(evaluate_user_bei_name);
        // The phone is a long, so it prints as plain decimal digits and cannot show a leading
        // zero.
        tv_pingjia_phone.setText("" + evaluate_user_bei_phone);
        pingjiaall_content.setText(evaluate_content);
    }

    @Event(R.id.btn_back)
    private void onBack(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case 0:
                Log.e("pingjiaAllData", msg.jsonData.toString());
                // init gets the parsed item unchecked; fields missing from the reply keep Java
                // defaults, such as 0 stars and null text.
                PingJiaAllitem item = new Gson().fromJson(msg.jsonData.toString(), PingJiaAllitem.class);
                init(item);
                break;
        }
    }
}
