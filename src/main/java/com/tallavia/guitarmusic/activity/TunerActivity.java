/*
 * Tuner screen whose shown code only sets the layout and toolbar spacing and closes the screen
 * when the back image is tapped.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;

import com.tallavia.guitarmusic.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

/**
 * 调音器界面
 */
public class TunerActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public View backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuner);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        // onClick compares by identity with this field, so it has to hold the same view that gets
        // the listener.
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }
}
