/*
 * Only inflates its layout. It extends AppCompatActivity directly, so it has no login user, dialog
 * or reply handler, and onBackClick does nothing.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melredor.R;

public class CheLiangXiangQingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_che_liang_xiang_qing);
    }

    public void onBackClick(View view) {

    }
}
