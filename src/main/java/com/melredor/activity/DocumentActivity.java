/*
 * Base screen with a title, one text body and a back button. onCreate fills the title and body
 * once from two abstract hooks, so subclasses only supply text. Later changes to the body must be
 * written to tv_content directly.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melredor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 只有标题、一段文字和返回按钮的界面
 */
@ContentView(R.layout.activity_document)
public abstract class DocumentActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    protected TextView tv_title;
    @ViewInject(R.id.tv_content)
    protected TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks are called once, after super.onCreate, and their results are not re-read.
        tv_title.setText(getDocumentTitle());
        tv_content.setText(getDocumentText());
    }

    protected abstract String getDocumentTitle();

    protected abstract CharSequence getDocumentText();

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        finish();
    }
}
