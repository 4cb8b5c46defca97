// Stand-in for the TikTok sign-in (a sign-in service, not rebuilt): a plain screen.
package com.lanravio.service;

import com.lanravio.service.base.activity.TextScreenActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The login screen for switching the TikTok account (a plain screen here). */
public class LaunchLoginActivity extends TextScreenActivity {
    /**
     * Android creates the activity through this public no-argument constructor, which gives
     * TextScreenActivity the text to show.
     */
    public LaunchLoginActivity() {
        super(R.string.tiktok_login);
    }
}
