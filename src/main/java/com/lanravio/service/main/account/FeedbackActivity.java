/*
 * Shows a text screen titled with the feedback title string, handing only that resource id up to
 * TextScreenActivity.
 */
package com.lanravio.service.main.account;

import com.lanravio.service.base.activity.TextScreenActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The feedback screen; the extra "type" says what the feedback is about (1008: a payment). */
public class FeedbackActivity extends TextScreenActivity {
    public FeedbackActivity() {
        super(R.string.feedback_title);
    }
}
