/*
 * Shows a text screen titled with the subscription title string, passed up to TextScreenActivity.
 */
package com.lanravio.service.main.sub;

import com.lanravio.service.base.activity.TextScreenActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The subscription offer screen (a plain screen here). */
public class SubActivity extends TextScreenActivity {
    public SubActivity() {
        super(R.string.sub_title);
    }
}
