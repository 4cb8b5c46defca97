package com.lanravio.service.main.account;

import android.os.Bundle;
import android.widget.TextView;

import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.service.base.activity.BaseActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The help centre screen (a plain screen here). */
public class HelpCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.help_center);
        title.setTextSize(20);
        int padding = DimensionUtil.dpToPx(16f);
        title.setPadding(padding, padding, padding, padding);
        setContentView(title);
    }
}
