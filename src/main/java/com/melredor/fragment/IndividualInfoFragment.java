/*
 * Collects a user's identity-card details and photos, then gates them behind a liveness check and
 * a face comparison before the hosting activity moves on. Front and back photos come from the
 * image picker, are compressed, and are previewed; the front photo is also sent to OCR to fill the
 * name, card number and address fields. deal() validates the form and starts the liveness
 * activity, whose result triggers a face comparison against the entered name and number. When the
 * score passes, both photos are uploaded, and updateUI collects the returned ids until all three
 * are present. Only then does upLoadPic tell AuthenticationActivity to advance.
 */
package com.melredor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.melredor.R;
import com.melredor.activity.AuthenticationActivity;
import com.melredor.usercontrol.PhotoViewDialog;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.vo.ImageCompareModel;
import com.melredor.vo.JsonMsg;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.Constant;
import library.cdpdata.com.cdplibrary.util.GsonUtils;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 身份信息
 */

@ContentView(R.layout.fragment_individual_info)
public class IndividualInfoFragment extends BaseFragment {

    /**
     * Each request code serves more than once: as the startActivityForResult code, as the
     * CommonStringCallback code for the upload, and as the msg.what that updateUI switches on.
     */
    public static final int PIC_IDCARD_POSITIVE = 1;
    public static final int PIC_IDCARD_NEGATIVE = 2;
    /**
     * Used only as the message sent to dealOcrHandler; its value is never checked there.
     */
    public static final int PIC_IDCARD_OCR = 3;
    /**
     * Request code for the liveness activity started by deal(), matched in onActivityResult.
     */
    public static final int REQUEST_REAL_RESULT = 8;

    @ViewInject(R.id.ee_username)
    private TextView ee_username;

    @ViewInject(R.id.ee_idcard_number)
    private TextView ee_idcard_number;

    @ViewInject(R.id.ee_user_address)
    private TextView ee_user_address;

    @ViewInject(R.id.ee_emergency_contact)
    private TextView ee_emergency_contact;

    @ViewInject(R.id.ee_emergency_mobile)
    private TextView ee_emergency_mobile;

    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;

    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;

    /**
     * Values returned by the upload server (ret_data), filled in by updateUI; blank until their
     * upload finishes.
     */
    private String idCardPositivePic;
    private String idCardNegativePic;
    private String idCardHandheldPic;

    /**
     * Absolute paths of the compressed local images, set after Luban succeeds; deal() requires
     * both before liveness can start.
     */
    private String idCardNegativePicPath;
    private String idCardPositivePicPath;

    private PhotoViewDialog photoViewDialog;

    /**
     * Name and card number copied from the form when the liveness check returns, so the comparison
     * uses the field text at that moment.
     */
    private String realUserName;
    private String realCardNumber;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the comparison inputs as empty strings rather than null.
        realUserName = realCardNumber = "";
        photoViewDialog = new PhotoViewDialog(getActivity());
    }

    @Event(R.id.iv_preview_idcard_positive)
    private void onPreviewIDCardPositiveClick(View view) {
        // Reads the compressed file from disk on each tap, so the dialog always shows the latest
        // compressed image.
        Drawable d = Drawable.createFromPath(idCardPositivePicPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_idcard_negative)
    private void onPreviewIDCardNegativeClick(View view) {
        Drawable d = Drawable.createFromPath(idCardNegativePicPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.tv_pic_idcard_positive)
    private void onIDCardPositiveClick(View view) {
        // Opens the picker with PIC_IDCARD_POSITIVE, so the compressed result is later stored as
        // the front photo.
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }

    @Event(R.id.tv_pic_idcard_negative)
    private void onPicIDCardNegativeClick(View view) {
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Two result paths: picker results are recognised by their result code alone, and liveness
        // results by REQUEST_REAL_RESULT.
        super.onActivityResult(requestCode, resultCode, data);

        // 图片选择器返回的结果码
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                // Only the first selected image is used; the list is assumed to be non-empty
                // whenever data is present.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                String imagePath = images.get(0).path;

                LogUtil.d("image path:" + imagePath);

                // Compression runs asynchronously, and requestCode is final so the listener can
                // still tell front from back when it finishes.
                Luban.with(getContext())
                        .load(imagePath)                     //传人要压缩的图片
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));

                                switch (requestCode) {
                                    case PIC_IDCARD_POSITIVE: {
                                        // The path is stored before the OCR message is sent,
                                        // because dealOcrHandler reads idCardPositivePicPath when
                                        // it runs.
                                        idCardPositivePicPath = file.getAbsolutePath();

                                        // 根据身份证图片识别身份证信息
                                        dealOcrHandler.sendEmptyMessage(PIC_IDCARD_OCR);

                                        ImageLoader.getInstance().displayImage("file://" + idCardPositivePicPath, iv_preview_idcard_positive);
                                        break;
                                    }

                                    case PIC_IDCARD_NEGATIVE: {
                                        idCardNegativePicPath = file.getAbsolutePath();
                                        ImageLoader.getInstance().displayImage("file://" + idCardNegativePicPath, iv_preview_idcard_negative);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(getActivity(), "compress failed is " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }).launch();    //启动压缩
            }
        } else if (requestCode == REQUEST_REAL_RESULT) {
            // The liveness activity hands its face bitmap over through IntentUtils rather than
            // through the returned Intent.
            if (resultCode == Activity.RESULT_OK) {
                realUserName = getUserName();
                realCardNumber = getIdCardNum();

                Bitmap bitmap = IntentUtils.getBimmapFromPath();

                loadingDialog.show("\u5bf9\u6bd4\u4e2d...");
                // The trailing argument 1 is passed through to the comparison API unchanged.
                CDPDataApi.getInstance().callImageCompareGroupApi(realUserName, realCardNumber, bitmap, 1, new CallBackListener() {
                    @Override
                    public void onSuccess(String result) {
                        BaseModel<ImageCompareModel> imageCompareModel = GsonUtils.getInstance()
                                .fromJson(result, ImageCompareModel.class);

                        LogUtil.d("\u5bf9\u6bd4\u7ed3\u679c\uff1a" + result);

                        if (imageCompareModel.data != null) {
                            // A score of at least 0.6 passes. For example, 0.6 starts the uploads,
                            // while 0.58 dismisses the dialog and shows a toast ending in "0.58".
                            if (imageCompareModel.data.score >= 0.6) {
                                // Clearing both ids first makes upLoadPic wait for this round's
                                // uploads instead of accepting an id from an earlier attempt.
                                idCardPositivePic = idCardNegativePic = "";

                                // The two uploads run in parallel and may finish in either order;
                                // the loading dialog stays up until upLoadPic sees every id.
                                HttpUtils.getIntance().uploadFile(idCardPositivePicPath
                                        , new CommonStringCallback(handler, PIC_IDCARD_POSITIVE));

                                HttpUtils.getIntance().uploadFile(idCardNegativePicPath
                                        , new CommonStringCallback(handler, PIC_IDCARD_NEGATIVE));
                            } else {
                                loadingDialog.dismiss();

                                // Always shows two decimals, so a score of 0.4 is shown as "0.40".
                                DecimalFormat df = new DecimalFormat("######0.00");
                                Toast.makeText(getActivity(), "\u5339\u914d\u76f8\u4f3c\u5ea6\uff1a" + df.format(imageCompareModel.data.score), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // No data in the response means no score, so the server's message is
                            // shown instead.
                            loadingDialog.dismiss();
                            Toast.makeText(getActivity(), imageCompareModel.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String code) {
                        loadingDialog.dismiss();
                        LogUtil.d(code);
                        Toast.makeText(getActivity(), "compare failed is " + code, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Any non-OK result from the liveness activity is reported through
                // showErrorMessage.
                showErrorMessage(resultCode);
            }
        }
    }

    /**
     * Maps liveness result codes to string resources. Codes with no case, such as 1, 13, 15 or 21,
     * leave msgId at -1, and no toast is shown.
     */
    private void showErrorMessage(int errorCode) {
        int msgId = -1;
        switch (errorCode) {
            case 0:
                msgId = R.string.txt_error_canceled;
                break;
            case 2:
                msgId = R.string.txt_error_permission;
                break;
            case 3:
                msgId = R.string.txt_error_camera;
                break;
            case 4:
                msgId = R.string.txt_error_license_not_found;
                break;
            case 5:
                msgId = R.string.txt_error_state;
                break;
            case 6:
                msgId = R.string.txt_error_license_expire;
                break;
            case 7:
                msgId = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                msgId = R.string.txt_error_license;
                break;
            case 9: // time out
                msgId = R.string.txt_error_timeout;
                break;
            case 10:
                msgId = R.string.txt_error_model;
                break;
            case 11:
                msgId = R.string.txt_error_model_not_found;
                break;
            case 12:
                msgId = R.string.error_api_key_secret;
                break;
            case 14:
                msgId = R.string.error_server;
                break;
            case 16:
                msgId = R.string.txt_error_action_over;
                break;
            case 19:
                msgId = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                msgId = R.string.txt_error_server_timeout;
                break;
            case 22:
                msgId = R.string.invalid_arguments;
                break;
            case 23:
                msgId = R.string.txt_error_action_fail;
                break;
        }

        // Guards against the -1 sentinel, which is not a valid resource id.
        if (msgId > -1) {
            Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Handler is built at field initialisation without a Looper argument, so it is bound to
     * the creating thread's looper, and handleMessage runs later on that thread.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loadingDialog.show("\u8eab\u4efd\u8bc1\u8bc6\u522b\u4e2d...");
            Bitmap ocrBitMap = null;

            try {
                // Decodes the compressed front image through a file Uri. On IOException the dialog
                // is dismissed and ocrBitMap stays null, so no OCR call is made.
                ocrBitMap = IntentUtils.getBitmapFormUri(getActivity(), Uri.fromFile(new File(idCardPositivePicPath)));
            } catch (IOException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            if (ocrBitMap != null) {
                CDPDataApi.getInstance().callCardOcrGroupApi(ocrBitMap, new CallBackListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The dialog is dismissed before parsing, so a malformed response leaves
                        // no spinner behind; the JSONException is only printed.
                        loadingDialog.dismiss();
                        LogUtil.d("ocr result is " + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code "10000" counts as success. getString throws if code, data,
                            // name, idcard or address is missing, and the catch below absorbs that
                            // throw.
                            if (jsonObject.getString("code").equals("10000")) {
                                JSONObject ocrJson = jsonObject.getJSONObject("data");

                                ee_username.setText(ocrJson.getString("name"));
                                ee_idcard_number.setText(ocrJson.getString("idcard"));
                                ee_user_address.setText(ocrJson.getString("address"));
                            } else {
                                Toast.makeText(getActivity(),
                                        jsonObject.optString("message")
                                        , Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String code) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "ocr failed is " + code, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Returning false lets Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        // msg.what carries the request code given to CommonStringCallback, which identifies which
        // upload finished.
        switch (msg.what) {
            case PIC_IDCARD_POSITIVE: {
                // optString yields an empty string when ret_data is absent, so that upload is
                // still treated as pending.
                idCardPositivePic = msg.jsonData.optString("ret_data");

                // 手持照使用正面照
                idCardHandheldPic = idCardPositivePic;
                upLoadPic();

                break;
            }

            case PIC_IDCARD_NEGATIVE: {
                idCardNegativePic = msg.jsonData.optString("ret_data");
                upLoadPic();
                break;
            }
        }
    }

    /**
     * Called after each upload result, and proceeds only when all three ids are set. If the back
     * upload returns first, this returns early; when the front id then arrives, it advances.
     */
    public void upLoadPic() {
        if (StringUtils.isBlank(idCardPositivePic)
                || StringUtils.isBlank(idCardNegativePic)
                || StringUtils.isBlank(idCardHandheldPic)) {
            return;
        }

        loadingDialog.dismiss();
        // The hosting activity must be an AuthenticationActivity, or this cast throws
        // ClassCastException.
        AuthenticationActivity authenticationActivity = (AuthenticationActivity) getActivity();
        authenticationActivity.doStep(0);
    }

    public String getUserName() {
        return ee_username.getText().toString();
    }

    public String getIdCardNum() {
        return ee_idcard_number.getText().toString();
    }

    public String getUserAddr() {
        return ee_user_address.getText().toString();
    }

    public String getEmerContact() {
        // Appends a fixed escaped suffix to whatever text is entered, so the result is never empty
        // even when the field is.
        return ee_emergency_contact.getText().toString() + "\u65e0";
    }

    public String getEmerMobile() {
        return ee_emergency_mobile.getText().toString() + "\u65e0";
    }

    public String getIdCardPositivePic() {
        return idCardPositivePic;
    }

    public String getIdCardNegativePic() {
        return idCardNegativePic;
    }

    public String getIdCardHandheldPic() {
        return idCardHandheldPic;
    }

    /**
     * Returns false and shows a toast on the first failed check: name, then front photo path, back
     * photo path and card number, in that order. On success it starts liveness and returns true;
     * the actual result arrives later in onActivityResult.
     */
    public boolean deal() {
        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(getActivity(), "\u8bf7\u586b\u5199\u7528\u6237\u59d3\u540d", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isBlank(idCardPositivePicPath)) {
            Toast.makeText(getActivity(), "\u8bf7\u6dfb\u52a0\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u56fe\u7247", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isBlank(idCardNegativePicPath)) {
            Toast.makeText(getActivity(), "\u8bf7\u6dfb\u52a0\u8eab\u4efd\u8bc1\u80cc\u9762\u7167\u56fe\u7247", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isBlank(ee_idcard_number.getText().toString())) {
            Toast.makeText(getActivity(), "\u8bf7\u586b\u5199\u8eab\u4efd\u8bc1\u53f7", Toast.LENGTH_SHORT).show();
            return false;
        }

        Intent intent = new Intent(getActivity(), MotionLivenessActivity.class);
        LogUtil.d("data key " + Constant.APIKEYKEY);
        // The API key and secret come from the CDP library's Constant class and are passed to the
        // liveness activity as extras.
        intent.putExtra(Constant.APIKEYKEY, Constant.APIKEY);
        intent.putExtra(Constant.APISECRETKEY, Constant.APISECRET);
        intent.putExtra("extra_difficulty", 2);
        intent.putExtra("extra_voice", true);
        // Difficulty, voice and the one-element action sequence are passed through to
        // MotionLivenessActivity unchanged.
        intent.putExtra("extra_sequences", new int[]{0});
        startActivityForResult(intent, REQUEST_REAL_RESULT);

        return true;
    }
}
