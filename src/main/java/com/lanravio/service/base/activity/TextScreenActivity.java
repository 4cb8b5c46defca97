/*
 * Activity whose whole content is one TextView showing the string resource a subclass passes in,
 * at 20sp with 16dp padding.
 */
package com.lanravio.service.base.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanravio.common.utils.DimensionUtil;

/** A plain screen showing one text: the screens of parts of the program this app doesn't hold. */
public class TextScreenActivity extends BaseActivity {
    private final int text;

    /**
     * text is a string resource id; each subclass needs a public no-argument constructor that
     * calls this one.
     */
    protected TextScreenActivity(int text) {
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(text);
        title.setTextSize(20);
        int padding = DimensionUtil.dpToPx(16f);
        title.setPadding(padding, padding, padding, padding);
        setContentView(title);
    }
}
