/* Stand-in for com.lzy.imagepicker, not served by any registry: a small working picker. It lists the
 * image files in the device's pictures folder and returns the tapped one as a one-item list with
 * RESULT_CODE_ITEMS. Its views are built in code. */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().matches("(?i).+\\.(jpe?g|png|webp|bmp)")) {
                    images.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> pick(position));
        setContentView(listView);
    }

    private void pick(int position) {
        ImageItem item = new ImageItem();
        item.name = images.get(position).getName();
        item.path = images.get(position).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
