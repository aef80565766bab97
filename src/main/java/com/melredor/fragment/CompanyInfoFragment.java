/*
 * Company-details step of authentication. It collects the text fields, company nature and the
 * legal switch. Each picture is picked with ImageGridActivity, compressed with Luban, then its
 * local path is stored and previewed. deal checks the inputs and uploads the licence, plus the
 * commission picture when not legal. Upload replies come back with the same codes, updateUI stores
 * the returned names, and upLoadPic moves AuthenticationActivity to step 2 once every needed name
 * has arrived.
 */
package com.melredor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.SwitchButton;
import com.commlib.enhancededittext.EnhancedEditText;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melredor.R;
import com.melredor.activity.AuthenticationActivity;
import com.melredor.usercontrol.PhotoViewDialog;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 公司信息
 */
@ContentView(R.layout.fragment_company_info)
public class CompanyInfoFragment extends BaseFragment {
  /**
   * Each value is both the request code for picking that picture and the what-code of its upload
   * reply, which keeps the two paths matched.
   */
  public static final int PIC_BUSINESS_LICENSE = 4;
  public static final int PIC_COMMISSION = 5;


  @ViewInject(R.id.ee_company)
  private EnhancedEditText ee_company;   // 公司名
  @ViewInject(R.id.ee_company_phone)
  private EnhancedEditText ee_company_phone;
  @ViewInject(R.id.ee_company_address)
  private EnhancedEditText ee_company_address;
  @ViewInject(R.id.ee_unified_credit_code)
  private TextView ee_unified_credit_code;  // 统一信用代码

  @ViewInject(R.id.cb_company_nature_0)
  private RadioButton cb_company_nature_0;  // 公司性质

  /**
   * When checked, the commission area is hidden, and deal and upLoadPic do not need a commission
   * picture.
   */
  @ViewInject(R.id.sb_is_legal)
  private SwitchButton sb_is_legal;
  @ViewInject(R.id.rl_legal)
  private LinearLayout rl_legal;
  @ViewInject(R.id.iv_preview_business_license)
  private ImageView iv_preview_business_license;
  @ViewInject(R.id.iv_preview_commission)
  private ImageView iv_preview_commission;

  /**
   * Local paths are set after compression, and deal checks them. Upload names come from the
   * replies; deal resets both to "" so upLoadPic waits for fresh replies.
   */
  private String businessLicensePicPath;          // 本地营业照
  private String businessLicensePic;              // 营业照
  private String commissionPicPath;               // 授权委托照
  private String commissionPic = "";

  private PhotoViewDialog photoViewDialog;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    sb_is_legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked means legal, so the commission area is GONE; unchecked shows it again.
        rl_legal.setVisibility(b ? View.GONE : View.VISIBLE);
      }
    });
    photoViewDialog = new PhotoViewDialog(getActivity());
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a result from the image picker that carries data is handled. The first selected image
    // is used.
    if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
      ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
      String imgPath = images.get(0).path;
      LogUtil.d("image path:" + imgPath);
      // 使用Luban进行图片压缩
      Luban.with(getContext())
          .load(imgPath)
          .setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
              LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
              // The outer requestCode decides which picture slot the compressed file fills. Any
              // other code is ignored.
              switch (requestCode) {
                case PIC_BUSINESS_LICENSE:
                  businessLicensePicPath = file.getAbsolutePath();
                  ImageLoader.getInstance().displayImage("file://" + businessLicensePicPath, iv_preview_business_license);
                  break;
                case PIC_COMMISSION:
                  commissionPicPath = file.getAbsolutePath();
                  ImageLoader.getInstance().displayImage("file://" + commissionPicPath, iv_preview_commission);
                  break;
              }
            }

            @Override
            public void onError(Throwable e) {
              // If compression fails, the earlier path and preview stay unchanged.
              Toast.makeText(getActivity(), "compress failed is " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
          }).launch();

    }
  }

  @Event(value = R.id.iv_preview_business_license)
  private void onPreviewBusinessLicenseClick(View view) {
    Drawable drawable = Drawable.createFromPath(businessLicensePicPath);
    photoViewDialog.show(drawable);
  }

  @Event(value = R.id.iv_preview_commission)
  private void onPreviewCommissionClick(View view) {
    Drawable drawable = Drawable.createFromPath(commissionPicPath);
    photoViewDialog.show(drawable);
  }

  @Event(value = R.id.ib_business_license)
  private void onBusinessLicenseClick(View view) {
    Intent i = new Intent(getActivity(), ImageGridActivity.class);
    startActivityForResult(i, PIC_BUSINESS_LICENSE);
  }

  @Event(value = R.id.ib_commission)
  private void onCommissionClick(View view) {
    Intent i = new Intent(getActivity(), ImageGridActivity.class);
    startActivityForResult(i, PIC_COMMISSION);
  }

  @Override
  protected void updateUI(JsonMsg message) {
    super.updateUI(message);
    switch (message.what) {
      case PIC_BUSINESS_LICENSE: {
        // Here ret_data is a string, so the handler passed the whole reply. optString gives ""
        // when the field is missing.
        businessLicensePic = message.jsonData.optString("ret_data");
        Log.e("d+  businessLicensePic",businessLicensePic);
        upLoadPic();
        break;
      }
      case PIC_COMMISSION: {
        commissionPic = message.jsonData.optString("ret_data");
        Log.e("d+ businessLicensePic ",commissionPic);
        upLoadPic();
        break;
      }
    }
  }

  /**
   * Runs after each upload reply. Once the business licence and, unless legal, the commission
   * picture have their names, it dismisses the dialog and moves the host activity to step 2.
   */
  public void upLoadPic() {
    // Moves on only when every needed name is present. If legal, the licence reply alone is
    // enough. If not, whichever of the two replies comes second triggers step 2.
    if (!StringUtils.isBlank(businessLicensePic) && (isLegal() || !StringUtils.isBlank(commissionPic)))
    {
      loadingDialog.dismiss();
    ((AuthenticationActivity) getActivity()).doStep(2);
  }
    Log.e("q+  businessLicensePic",businessLicensePic);
    Log.e("q+  commissionPic",commissionPic);
  }
  public boolean isLegal() {
    return sb_is_legal.isChecked();
  }

  public String getCompanyName() {
    return ee_company.getText().toString();
  }

  public String getCompanyPhone() {
    return ee_company_phone.getText().toString();
  }

  public String getCompanyAddr() {
    return ee_company_address.getText().toString();
  }

  public String getCreditCode() {
    return ee_unified_credit_code.getText().toString();
  }

  public int getCompanyNature() {
    // Returns 0 when the first nature option is checked and 1 otherwise.
    return !cb_company_nature_0.isChecked() ? 1 : 0;
  }

  public String getBusinessLicensePic() {
    return businessLicensePic;
  }

  public String getCommissionPic() {
    return commissionPic;
  }

  /**
   * Checks run in order, and the first failure shows a toast and returns false. True means the
   * uploads have started, not finished; step 2 comes later from upLoadPic.
   */
  public boolean deal() {
    if (StringUtils.isBlank(ee_company.getText().toString())) {
      Toast.makeText(getActivity(), "请填写公司名称", Toast.LENGTH_SHORT).show();
      return false;
    }
    if (StringUtils.isBlank(ee_company_phone.getText().toString())) {
      Toast.makeText(getActivity(), "请填写公司电话", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (StringUtils.isBlank(ee_company_address.getText().toString())) {
      Toast.makeText(getActivity(), "请填写公司地址", Toast.LENGTH_SHORT).show();
      return false;
    }

    // The picture checks look at the local paths, because upload names exist only after a submit.
    if (StringUtils.isBlank(businessLicensePicPath)) {
      Toast.makeText(getActivity(), "请添加营业执照图片", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (!sb_is_legal.isChecked() && StringUtils.isBlank(commissionPicPath)) {
      Toast.makeText(getActivity(), "请添加授权委托书图片", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (StringUtils.isBlank(ee_unified_credit_code.getText().toString())) {
      Toast.makeText(getActivity(), "请填写社会信用统一代码", Toast.LENGTH_SHORT).show();
      return false;
    }
    // Clears the names from any earlier submit so upLoadPic waits for this round's replies.
    businessLicensePic = "";
    commissionPic = "";
    loadingDialog.show("提交中。。。");
    Log.e("  uploadFile  ",businessLicensePicPath+"  "+commissionPicPath);
    HttpUtils.getIntance().uploadFile(businessLicensePicPath, new CommonStringCallback(handler, PIC_BUSINESS_LICENSE));
     // The commission picture is uploaded only when not legal, which matches what upLoadPic waits
     // for.
     if (!isLegal())
     {
       HttpUtils.getIntance().uploadFile(commissionPicPath, new CommonStringCallback(handler, PIC_COMMISSION));
     }
    Log.e("hhahhaahha  ",isLegal()+"");
    return true;
  }
}
