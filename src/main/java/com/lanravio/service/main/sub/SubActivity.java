package com.lanravio.service.main.sub;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The subscription offer screen. */
public class SubActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.sub_title);
        setContentView(title);
    }
}
