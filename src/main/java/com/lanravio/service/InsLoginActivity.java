package com.lanravio.service;

import android.os.Bundle;
import android.widget.TextView;

import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.service.base.activity.BaseActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The Instagram sign-in screen: Instagram is a sign-in service that is not rebuilt, so a plain screen. */
public class InsLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.ins_login);
        title.setTextSize(20);
        int padding = DimensionUtil.dpToPx(16f);
        title.setPadding(padding, padding, padding, padding);
        setContentView(title);
    }
}
