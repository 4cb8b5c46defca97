/*
 * Shows a text screen titled with the help centre string; TextScreenActivity does the rest.
 */
package com.lanravio.service.main.account;

import com.lanravio.service.base.activity.TextScreenActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The help centre screen (a plain screen here). */
public class HelpCenterActivity extends TextScreenActivity {
    public HelpCenterActivity() {
        super(R.string.help_center);
    }
}
