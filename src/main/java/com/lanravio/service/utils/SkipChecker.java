package com.lanravio.service.utils;

import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.SpUtils;

public class SkipChecker {
    /** A skip is active until the end time (ms) stored under SP_TRIGGER_SKIP_CONTROL_TIME. */
    public static boolean isSkipActive(long now) {
        return now < SpUtils.getLong(AppContext.instance.getContext(), "SP_TRIGGER_SKIP_CONTROL_TIME", 0);
    }
}
