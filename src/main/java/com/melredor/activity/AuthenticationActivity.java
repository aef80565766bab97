/*
 * Runs a step-by-step verification wizard: personal info, then bank card, then company info for
 * roles 1 and 2, and finally a submit request chosen by role. The StepperIndicator's current step
 * holds the wizard state. onNextClicked reads that step, and the public doStep takes the index of
 * a finished step; both swap the form shown in fl_renzheng. doAuthen gathers values from all three
 * fragments and sends them with a CommonStringCallback. BaseActivity's handler passes the reply to
 * updateUI, which marks the user as under review. onCreate sets up the CDP SDK once for
 * uncertified users, sets the step labels by role and shows the review or success state when the
 * user is already submitted or certified.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.StepperIndicator;
import com.melredor.R;
import com.melredor.fragment.BankCardInfoFragment;
import com.melredor.fragment.BaseFragment;
import com.melredor.fragment.CompanyInfoFragment;
import com.melredor.fragment.IndividualInfoFragment;
import com.melredor.utils.AndPermissionUtils;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.bean.CheckUserModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.GsonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {

	/**
	 * Wizard state: onNextClicked switches on its current step, and a step count of 4 versus 5 is
	 * how the code tells individual roles from company roles.
	 */
	@ViewInject(R.id.si_renzheng)
	private StepperIndicator si_auth;
	private FragmentManager fragmentManager;
	private IndividualInfoFragment individualInfoFragment;
	private BankCardInfoFragment bankCardInfoFragment;
	private CompanyInfoFragment companyInfoFragment;
	@ViewInject(R.id.btn_next)
	private TextView btn_next;

	/**
	 * Request code carried through CommonStringCallback so updateUI can tell the submit reply
	 * apart.
	 */
	public static final int AUTHENTICATION_USER = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndPermissionUtils.requestAndPermissions(this, this, 1, 1);

		// SDK setup is skipped for certified users (status 1) and once loginUser.InitCDP has been
		// set by an earlier success.
		if (1 != loginUser.CertificationStatus&&!loginUser.InitCDP) {//已认证的不需要重新初始化cdp
			CDPDataApi.getInstance().init(this.getApplicationContext(), "YOUR_CDP_APP_KEY", new CallBackListener() {
				@Override
				public void onSuccess(String s) {
					// Set only on success, so after a failure the next onCreate tries setup again.
					loginUser.InitCDP = true;

					// Parses the SDK reply as BaseModel<CheckUserModel>; a null model or null data
					// skips the product list checks.
					BaseModel<CheckUserModel> model=GsonUtils.getInstance().fromJson(s,CheckUserModel.class);

					if (model != null&&model.data != null) {
						if (model.data.interfaceProductOne != null) {
							model.data.interfaceProductOne.size();
						}
						if (model.data.interfaceProductTwo != null) {
							model.data.interfaceProductTwo.size();
						}
					}
				}

				@Override
				public void onFailure(String s) {
					Toast.makeText(AuthenticationActivity.this, s, Toast.LENGTH_SHORT).show();
				}
			});
		}
		fragmentManager = getSupportFragmentManager();
		individualInfoFragment = new IndividualInfoFragment();
		bankCardInfoFragment = new BankCardInfoFragment();
		companyInfoFragment = new CompanyInfoFragment();
		// Roles 1 and 2 get five labels, including company info; roles 3 and 4 get four. Any other
		// role leaves the indicator's labels and count as the layout set them.
		if (loginUser.UserRole == 2 || loginUser.UserRole == 1) {//企业用户需要填写公司信息
			String[] label = { "个人信息", "银行卡信息", "公司信息", "认证中", "成功" };
			si_auth.setLabels(label);
			si_auth.setStepCount(5);
		} else if (loginUser.UserRole == 4 || loginUser.UserRole == 3) {
			String[] label = { "个人信息", "银行卡信息", "认证中", "成功" };
			si_auth.setLabels(label);
			si_auth.setStepCount(4);
		}

		// Certified users see the last step, for example 5 of 5; users under review (status 0) see
		// count minus one. The next button is hidden in both cases, so the wizard can't be re-run.
		if (1 == loginUser.CertificationStatus) {
			si_auth.setCurrentStep(si_auth.getStepCount());
			btn_next.setVisibility(View.GONE);
		} else if (0 == loginUser.CertificationStatus) {// 审核中
			si_auth.setCurrentStep(si_auth.getStepCount() - 1);
			btn_next.setVisibility(View.GONE);
		} else if (loginUser.UserRole == 3 || loginUser.UserRole == 2 || loginUser.UserRole == 4 || loginUser.UserRole == 1) { // 未认证
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fl_renzheng, individualInfoFragment);
			fragmentTransaction.commit();
		}

	}

	/**
	 * Each role calls a different HttpUtils method, and the methods take their arguments in
	 * different orders; for example, the token comes first only for role 1. For roles 1 and 2,
	 * isLegal chooses the flag "0" or "1", and "1" also sends the commission picture. Any other
	 * role sends no request.
	 */
	private void doAuthen() {
		loadingDialog.show("提交中。。。");
		switch (loginUser.UserRole) {
		case 1:
			// Role 1 when isLegal is false: flag "1", with the commission picture.
			if (!companyInfoFragment.isLegal()) {// 非法人货主认证
				HttpUtils.getIntance().authenticateHuoZhuCompanyUser(loginUser.Token, individualInfoFragment.getUserName(), individualInfoFragment.getIdCardNum(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
						individualInfoFragment.getUserAddr(), companyInfoFragment.getCompanyName(), companyInfoFragment.getCompanyNature(), companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(),
						companyInfoFragment.getBusinessLicensePic(), "1", companyInfoFragment.getCommissionPic(), companyInfoFragment.getCreditCode(), bankCardInfoFragment.getBankName(),
						bankCardInfoFragment.getBankAccount(), bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
			} else if (companyInfoFragment.isLegal()) {// 法人货主认证
				HttpUtils.getIntance().authenticateHuoZhuCompanyUser(loginUser.Token, individualInfoFragment.getUserName(), individualInfoFragment.getIdCardNum(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
						individualInfoFragment.getUserAddr(), companyInfoFragment.getCompanyName(), companyInfoFragment.getCompanyNature(), companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(),
						companyInfoFragment.getBusinessLicensePic(), "0", companyInfoFragment.getCommissionPic(), companyInfoFragment.getCreditCode(),
						bankCardInfoFragment.getBankName(), bankCardInfoFragment.getBankAccount(),
						bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
			}
			break;
		case 3:
			// Role 3 is the only one that sends the emergency contact and mobile; like role 4, it
			// sends the handheld ID picture.
			HttpUtils.getIntance().authenticateHuoZhuIndividialUser(individualInfoFragment.getUserName(), individualInfoFragment.getEmerContact(), individualInfoFragment.getEmerMobile(), individualInfoFragment.getIdCardPositivePic(),
					individualInfoFragment.getIdCardNegativePic(), individualInfoFragment.getIdCardHandheldPic(), individualInfoFragment.getIdCardNum(),
					individualInfoFragment.getUserAddr(), loginUser.Token,
					bankCardInfoFragment.getBankName(), bankCardInfoFragment.getBankAccount(),
					bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
			break;
		case 2:
            Log.e("ischeck",""+companyInfoFragment.isLegal());
            // Role 2 with isLegal true sends flag "0" and an empty commission picture; with
            // isLegal false it sends flag "1" and the picture.
            if (companyInfoFragment.isLegal()) {
				HttpUtils.getIntance().authenticateChengYunRenCompanyUser(individualInfoFragment.getUserName(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
						individualInfoFragment.getIdCardNum(), individualInfoFragment.getUserAddr(), loginUser.Token, companyInfoFragment.getCompanyName(),
						companyInfoFragment.getCompanyNature(), companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(),
						companyInfoFragment.getBusinessLicensePic(), "0", "", companyInfoFragment.getCreditCode(),
						bankCardInfoFragment.getBankName(), bankCardInfoFragment.getBankAccount(),
						bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
			} else if (!companyInfoFragment.isLegal()) {
				HttpUtils.getIntance().authenticateChengYunRenCompanyUser(individualInfoFragment.getUserName(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
						individualInfoFragment.getIdCardNum(), individualInfoFragment.getUserAddr(), loginUser.Token, companyInfoFragment.getCompanyName(),
						companyInfoFragment.getCompanyNature(), companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(),
						companyInfoFragment.getBusinessLicensePic(), "1", companyInfoFragment.getCommissionPic(), companyInfoFragment.getCreditCode(),
						bankCardInfoFragment.getBankName(), bankCardInfoFragment.getBankAccount(),
						bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
			}
			break;
		case 4:
			// Role 4 sends personal and bank data only, with no company fields.
			HttpUtils.getIntance().authenticateChengYunRenIndividialUser(individualInfoFragment.getUserName(), individualInfoFragment.getIdCardPositivePic(),
					individualInfoFragment.getIdCardNegativePic(), individualInfoFragment.getIdCardHandheldPic(), individualInfoFragment.getIdCardNum(),
					individualInfoFragment.getUserAddr(), loginUser.Token,  bankCardInfoFragment.getBankName(),
					bankCardInfoFragment.getBankAccount(), bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
			break;
        default:break;
		}
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		// Only ret_status 1 replies reach here. Saving status 0 means the next onCreate opens on
		// the review step.
		if (message.what == AUTHENTICATION_USER) {
            loadingDialog.dismiss();
			loginUser.saveCertificationStatus(0);
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Event(R.id.ll_back)
	private void onBackClick(View view) {
		finish();
	}

	/**
	 * Steps: 0 moves to the bank card form (step 1). 1 submits when the wizard has four steps,
	 * otherwise it moves to the company form (step 2). 2 submits. Any other value only dismisses
	 * the dialog.
	 */
	public void doStep(int step) {
		loadingDialog.dismiss();
		switch (step) {
		case 0:// 个人信息完成
			si_auth.setCurrentStep(1);
			changeFragment(bankCardInfoFragment);
			break;
		case 1:// 银行卡完成
			if (4 == si_auth.getStepCount()) {//个人用户认证
				doAuthen();
			} else {
				si_auth.setCurrentStep(2);
				changeFragment(companyInfoFragment);
			}

			break;
		case 2:// 公司信息
			doAuthen();
			break;
		}
	}

	/**
	 * replace rather than add, so fl_renzheng holds one form at a time.
	 */
	private void changeFragment(BaseFragment fragment) {
		fragmentManager.beginTransaction().replace(R.id.fl_renzheng, fragment).commit();
	}

	/**
	 * Steps 0 and 2 hand off to the fragment's deal(), whose result is ignored here. Step 1 moves
	 * on only when bankCardInfoFragment.deal() returns true, using the same branch as doStep case
	 * 1.
	 */
	@Event(R.id.btn_next)
	private void onNextClicked(View view) {
		int step = si_auth.getCurrentStep();
		Log.e("step    ",""+step);
		switch (step) {
		case 0:
			individualInfoFragment.deal();
			break;
		case 1:
			Log.e("ssad1",""+si_auth.getStepCount());
			if (bankCardInfoFragment.deal()) {
				if (4 == si_auth.getStepCount()) {//个人用户认证
					doAuthen();
				} else {
					si_auth.setCurrentStep(2);
					changeFragment(companyInfoFragment);
				}
			}
			break;
		case 2:
			companyInfoFragment.deal();
			break;
		}
	}
}
