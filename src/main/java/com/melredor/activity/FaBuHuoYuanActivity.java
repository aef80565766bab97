/*
 * Form for publishing goods, or editing them when a "goodsItem" extra is present. In edit mode it
 * retitles the screen, fills every field, converts the stored load_time seconds to a yyyy-MM-dd
 * date, and selects both addresses by name. Commit needs the listed text fields and a province at
 * both ends. It then parses the date back to seconds and sends publishGoods with the item's id, or
 * -1 for new goods. The MSG_PUBLISH_GOODS reply closes the dialog and finishes the screen.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.NiceAddressSelector;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.vo.GoodsItem;
import com.melredor.vo.JsonMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布货源；带"goodsItem"打开时显示该货源，提交即修改它
 */
@ContentView(R.layout.activity_fa_bu_huo_yuan)
public class FaBuHuoYuanActivity extends BaseActivity {
    private static final int MSG_PUBLISH_GOODS = 1;
    /**
     * One pattern serves both formatting in onCreate and parsing on commit, so a prefilled date
     * parses back to the same day.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_goods_name)
    private EditText et_goods_name;
    @ViewInject(R.id.et_goods_type)
    private EditText et_goods_type;
    @ViewInject(R.id.et_goods_weight)
    private EditText et_goods_weight;
    @ViewInject(R.id.et_goods_volume)
    private EditText et_goods_volume;
    @ViewInject(R.id.et_price)
    private EditText et_price;
    @ViewInject(R.id.et_car_num)
    private EditText et_car_num;
    @ViewInject(R.id.et_goods_desc)
    private EditText et_goods_desc;
    @ViewInject(R.id.et_load_time)
    private EditText et_load_time;
    @ViewInject(R.id.nas_from)
    private NiceAddressSelector nas_from;
    @ViewInject(R.id.et_from_other)
    private EditText et_from_other;
    @ViewInject(R.id.nas_to)
    private NiceAddressSelector nas_to;
    @ViewInject(R.id.et_to_other)
    private EditText et_to_other;

    /**
     * Null means new goods, and -1 is then sent as the id.
     */
    private GoodsItem goodsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsItem = (GoodsItem) getIntent().getSerializableExtra("goodsItem");
        if (goodsItem != null) {
            tv_title.setText("修改货源");
            et_goods_name.setText(goodsItem.goods_name);
            et_goods_type.setText(goodsItem.goods_type);
            // Concatenating with "" turns the numeric fields into text for the EditTexts.
            et_goods_weight.setText("" + goodsItem.goods_weight);
            et_goods_volume.setText("" + goodsItem.goods_volume);
            et_price.setText("" + goodsItem.price);
            et_car_num.setText("" + goodsItem.car_num);
            et_goods_desc.setText(goodsItem.goods_desc);
            // load_time is in seconds; multiplying by the long literal 1000l gives milliseconds as
            // a long before building the Date.
            et_load_time.setText(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(goodsItem.load_time * 1000l)));
            // Only names found in the address data get selected; an unmatched level stays empty
            // and must be picked again before commit.
            nas_from.setAddress(goodsItem.from_province, goodsItem.from_city, goodsItem.from_district);
            et_from_other.setText(goodsItem.from_other);
            nas_to.setAddress(goodsItem.to_province, goodsItem.to_city, goodsItem.to_district);
            et_to_other.setText(goodsItem.to_other);
        }
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View view) {
        // Volume, description and the two extra address lines may be left empty.
        if (!checkFilled(et_goods_name, et_goods_type, et_goods_weight, et_price, et_car_num, et_load_time)) {
            return;
        }
        // Only the provinces are required; city and area may be sent as empty strings.
        if (StringUtils.isBlank(nas_from.getProvince()) || StringUtils.isBlank(nas_to.getProvince())) {
            Toast.makeText(this, "请选择装货地和目的地", Toast.LENGTH_SHORT).show();
            return;
        }
        long loadTime;
        try {
            // The parsed date is midnight in the default time zone; dividing its milliseconds by
            // 1000 gives seconds, the unit load_time uses.
            loadTime = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(et_load_time.getText().toString()).getTime() / 1000;
        } catch (ParseException e) {
            // Parsing fails when the text does not start with a date in this pattern; the toast
            // shows the expected pattern.
            Toast.makeText(this, "装货日期格式为" + DATE_FORMAT, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("提交中。。。");
        HttpUtils.getIntance().publishGoods(goodsItem == null ? -1 : goodsItem.id, et_goods_name.getText().toString(),
                et_goods_type.getText().toString(), et_goods_weight.getText().toString(),
                et_goods_volume.getText().toString(), et_price.getText().toString(), et_car_num.getText().toString(),
                et_goods_desc.getText().toString(), loadTime, nas_from.getProvince(), nas_from.getCity(),
                nas_from.getArea(), et_from_other.getText().toString(), nas_to.getProvince(), nas_to.getCity(),
                nas_to.getArea(), et_to_other.getText().toString(), loginUser.Token,
                new CommonStringCallback(handler, MSG_PUBLISH_GOODS));
    }

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == MSG_PUBLISH_GOODS) {
            loadingDialog.dismiss();
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
