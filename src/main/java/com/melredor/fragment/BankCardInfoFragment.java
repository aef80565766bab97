/*
 * Bank-details step of a form. Once the view is ready, it requests the bank list with the user's
 * token. The GET_BANKS reply fills the spinner with each entry's bank_name. The getters return
 * what was entered, and deal checks that all three fields are filled before the host goes on.
 */
package com.melredor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.NiceSpinner;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 银行信息
 */
@ContentView(R.layout.fragment_bank_card_info)
public class BankCardInfoFragment extends BaseFragment {
  public static final int GET_BANKS = 6;  // 获取银行列表
  @ViewInject(R.id.sp_company_bank)    private NiceSpinner sp_company_bank;
  @ViewInject(R.id.ee_bank_account_number)  private TextView ee_bank_account_number;
  @ViewInject(R.id.ee_bank_person)   private TextView ee_bank_person;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Sent after super.onViewCreated, so the injected spinner exists before the reply fills it.
    HttpUtils.getIntance().getBankList(loginUser.Token, new CommonStringCallback(handler, GET_BANKS));
  }

  @Override
  protected void updateUI(JsonMsg message) {
    super.updateUI(message);
    switch (message.what) {
      case GET_BANKS: {
        try {
          // BaseFragment's handler passes on ret_data only when it is a JSON object. A list is
          // not, so jsonData is the whole reply and the array is read here under "ret_data".
          JSONArray jsonArray = message.jsonData.getJSONArray("ret_data");
          ArrayList<String> bank_list = new ArrayList<>();
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            bank_list.add(jsonObject.getString("bank_name"));
          }
          sp_company_bank.setDataList(bank_list);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        break;
      }
    }
  }

  public String getBankName() {
    return sp_company_bank.getText();
  }

  public String getBankAccount() {
    return ee_bank_account_number.getText().toString();
  }

  public String getBankPerson() {
    return ee_bank_person.getText().toString();
  }


  public boolean deal() {
    // The spinner text "开户行" counts as no bank chosen.
    if ("开户行".equals(sp_company_bank.getText())) {
      Toast.makeText(getActivity(), "请填写开户行", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (StringUtils.isBlank(ee_bank_account_number.getText().toString())) {
      Toast.makeText(getActivity(), "请填写银行账号", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (StringUtils.isBlank(ee_bank_person.getText().toString())) {
      Toast.makeText(getActivity(), "请填写转账人姓名", Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }
}
