package com.lanravio.service.main.account;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The feedback screen; the extra "type" says what the feedback is about (1008: a payment). */
public class FeedbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.feedback_title);
        setContentView(title);
    }
}
