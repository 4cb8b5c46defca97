// Stand-in for the Instagram sign-in (a sign-in service, not rebuilt): a plain screen.
package com.lanravio.service;

import com.lanravio.service.base.activity.TextScreenActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The Instagram sign-in screen: a plain screen. */
public class InsLoginActivity extends TextScreenActivity {
    /**
     * Passes its string resource to TextScreenActivity, which shows it as the screen's only text.
     */
    public InsLoginActivity() {
        super(R.string.ins_login);
    }
}
