/*
 * A plain Dialog whose finishGuide first stores true under "hasGuideFree" through SpUtils and only
 * then dismisses, so closing it that way always leaves the flag written.
 */
package com.lanravio.service.widget.guide;

import android.app.Dialog;
import android.content.Context;

import com.lanravio.common.utils.SpUtils;

/** The guide to the free offer; it ends once the free offer has been claimed. */
public class GuideDialog extends Dialog {
    public GuideDialog(Context context) {
        super(context);
    }

    /** Marks the guide as done and closes it. */
    public void finishGuide() {
        SpUtils.put(getContext(), "hasGuideFree", true);
        dismiss();
    }
}
