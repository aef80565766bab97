/*
 * Pairs the view that shows a picked picture with its local path and upload name; both start empty
 * until set.
 */
package com.melredor.vo;

import android.widget.ImageView;

/**
 * 一张待上传的图片：本地路径、上传后的文件名和显示它的控件
 */
public class ImagePickItem {
    public String picPath = "";
    public String picUploadName = "";
    public ImageView showImage;

    public ImagePickItem(ImageView showImage) {
        this.showImage = showImage;
    }
}
