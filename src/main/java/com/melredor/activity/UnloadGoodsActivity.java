/*
 * Records the unloading of a waybill: the user adds a sign-off photo, enters the received weight
 * and optional volume and price, then submits. The waybill and a location text come from the
 * launching Intent, and without a location the screen closes at once. A picked image is compressed
 * with Luban and stored in imageHashMap under its request code, together with the ImageView that
 * shows it. On commit each mapped photo is uploaded. Each upload reply returns through updateUI
 * under that code and records the server file name. Once every entry has a name, doUnloadGoods
 * sends the unload request, and its reply closes the screen.
 */
package com.melredor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melredor.R;
import com.melredor.usercontrol.PhotoViewDialog;
import com.melredor.utils.BitmapUtils;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.utils.TimeUtils;
import com.melredor.vo.ImagePickItem;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.WaybillItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_unload_goods)
public class UnloadGoodsActivity extends BaseActivity {
    /**
     * The picture codes serve three roles: request code for the picker, key of imageHashMap, and
     * what of the matching upload reply. MSG_UNLOAD_GOODS must stay distinct from all of them.
     */
    public static final int PIC_UNLOAD_BILL = 1;
    public static final int PIC_UNLOAD_WEIGHT = 2;
    public static final int MSG_UNLOAD_GOODS = 3;
    public static final int PIC_UNXH_FJ = 4;

    @ViewInject(R.id.iv_preview_unload_bill)
    private ImageView iv_preview_unload_bill;
    @ViewInject(R.id.iv_preview_unload_weight)
    private ImageView iv_preview_unload_weight;
    @ViewInject(R.id.iv_preview_unxh_fj)//随车单
    private ImageView iv_preview_unxh_fj;

    @ViewInject(R.id.et_rece_weight)
    private EditText et_rece_weight;
    @ViewInject(R.id.et_rece_volume)
    private EditText et_rece_volume;
    @ViewInject(R.id.et_final_price)
    private EditText et_final_price;

    /**
     * onCreate fills this map with PIC_UNLOAD_BILL alone, so that photo is the only one kept,
     * uploaded and required. onActivityResult drops any pick made under a code that has no entry.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    private WaybillItem waybillItem;
    /**
     * weight, volume and freight are set in onCommit. doUnloadGoods sends weight and freight.
     */
    private double weight;
    private double volume;
    private double freight;
    private PhotoViewDialog photoViewDialog;
    /**
     * The text that is drawn into the watermark of PIC_UNXH_FJ photos.
     */
    private String waybillAddress;//卸货
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The waybill arrives as a Serializable extra. Its ID, carrier and quote fields are sent
        // with the unload request.
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
        if(getIntent().hasExtra("waybill_address")){
            waybillAddress=getIntent().getStringExtra("waybill_address");
        }
        Log.e("======mapUnLoad====","" + waybillAddress);
        // Returning here leaves imageHashMap and the dialog unset. That is why finish() is called
        // before any handler can run.
        if(StringUtils.isBlank(waybillAddress)){
            Toast.makeText(this,"定位数据不正确，请重新进入",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();
        // Each ImagePickItem ties a preview ImageView to the local path and the uploaded name of
        // one photo. Both start empty.
        imageHashMap.put(PIC_UNLOAD_BILL, new ImagePickItem(iv_preview_unload_bill));//签收单


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's result code is handled. Any other result leaves the current photos
        // unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                //返回已选择的图片数据
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used, even when the picker returns several.
                String imagePath = items.get(0).path;
                LogUtil.d("image path:" + imagePath);
                String imageWMPath = imagePath;
                // Only the PIC_UNXH_FJ pick gets a watermark. The bitmap is stamped with the
                // current time and waybillAddress. It is then saved as a JPG in the cache
                // directory, and the file is named by the time string. The path of that copy
                // replaces imagePath for compression.
                if (requestCode == PIC_UNXH_FJ) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    if(StringUtils.isBlank(waybillAddress)){
                        Toast.makeText(this,"定位数据不正确，请重新进入",Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    bitmap = BitmapUtils.drawWaterMarker(bitmap, TimeUtils.getCurrentTimeInString(), waybillAddress);//当时时间+地点
                    imageWMPath = new File(StorageUtils.getCacheDirectory(this), TimeUtils.getCurrentTimeInString() + "_water.jpg").getPath();
                    BitmapUtils.saveAsJPG(bitmap, imageWMPath);
                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(new File(imageWMPath)));
                }

                if (imageHashMap.get(requestCode) != null) {
                    Luban.with(this)
                            .load(imageWMPath)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    //已经构造的是ImagePickItem
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // When compression fails, picPath keeps its earlier value, so
                                    // a photo picked before stays in use.
                                    Toast.makeText(UnloadGoodsActivity.this, "compress failed is " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }).launch();
                }
            }
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        // Upload replies carry their request code as what, so PIC_UNLOAD_BILL here means the
        // sign-off photo's upload has finished.
        switch (message.what) {
            case PIC_UNLOAD_BILL:
                // ret_data is the name the server gave the uploaded file, and it is sent with the
                // unload request.
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                // Every upload reply calls doUnloadGoods. Only the reply that completes the last
                // outstanding upload gets past its check.
                doUnloadGoods();
                break;
            case MSG_UNLOAD_GOODS:
                // Closes the dialog that onCommit opened before the uploads started.
                loadingDialog.dismiss();
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    private void doUnloadGoods() {
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Example with two entries. The first reply fills one name, the other is still blank,
            // and the method returns. The second reply fills both names, so the request goes out.
            if (StringUtils.isBlank(entry.getValue().picUploadName)) return;//如果照片正在上传，则返回
        }
        // Sends the waybill's ID, carrier, quote method and quote price, along with the typed
        // freight, the uploaded sign-off name and the weight. The reply comes back as
        // MSG_UNLOAD_GOODS.
        HttpUtils.getIntance().unloadGoods(waybillItem.ID, waybillItem.CarrierID, waybillItem.QuoteWay,
                waybillItem.QuotePrice, freight, imageHashMap.get(PIC_UNLOAD_BILL).picUploadName , weight,
                loginUser.Token, new CommonStringCallback(handler, MSG_UNLOAD_GOODS));
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    //点击图片显示大图
    @Event(R.id.iv_preview_unload_bill)
    private void onPreViewUnloadBillClick(View v) {
        // Builds the full-size image from the local compressed file, not from the uploaded copy.
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_UNLOAD_BILL).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_unload_weight)
    private void onPreviewUnloadWeightClick(View v) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_UNLOAD_WEIGHT).picPath);
        photoViewDialog.show(d);
    }
    //随车凭证
    @Event(R.id.iv_preview_unxh_fj)
    private void onPreviewUnloadGoodsClick(View v) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_UNXH_FJ).picPath);
        photoViewDialog.show(d);
    }


    //签收单照片
    @Event(R.id.rl_unload_bill)
    private void onUnloadBillClick(View v) {
        Intent intent=new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_UNLOAD_BILL);
    }
    //过磅单
    @Event(R.id.rl_unload_weight)
    private void onUnloadWeightClick(View v) {
        Intent intent=new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_UNLOAD_WEIGHT);
    }

    //随车单
    @Event(R.id.rl_unxh_fj)
    private void onUnloadGoodsClick(View v) {
        Intent intent=new Intent(this, ImageGridActivity.class);
        // Only this pick passes the TAKE flag to the picker.
        intent.putExtra("TAKE",true);
        startActivityForResult(intent, PIC_UNXH_FJ);
    }

    //提交
    @Event(R.id.btn_commit)
    private void onCommit(View v) {
        // The sign-off photo is required. Its path is blank until a compression has succeeded.
        if (StringUtils.isBlank(imageHashMap.get(PIC_UNLOAD_BILL).picPath)) {
            Toast.makeText(this, "请添加签收单图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(et_rece_weight.getText().toString())) {
            Toast.makeText(this, "请填写货物重量", Toast.LENGTH_SHORT).show();
            return;
        }
        // doUnloadGoods reads weight and freight. Text that is not a number, such as ".", stops
        // here before any upload starts. Blank volume and price become 0.
        try {
            weight = Double.parseDouble(et_rece_weight.getText().toString());
            volume = StringUtils.isBlank(et_rece_volume.getText().toString()) ? 0 : Double.parseDouble(et_rece_volume.getText().toString());
            freight = StringUtils.isBlank(et_final_price.getText().toString()) ? 0 : Double.parseDouble(et_final_price.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请填写正确的数值", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show("提交中。。。");
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Names are cleared before uploading. Otherwise, on a second commit, names left from
            // the first one would let the earliest reply submit before the new uploads finish.
            entry.getValue().picUploadName = "";
            // The map key goes in as the callback's what, and updateUI uses it to route the reply
            // back to this entry.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
        }

    }
}
