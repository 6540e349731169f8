package com.braredor.common.utils;

import android.content.Context;

/**
 * View and app helpers.
 */
public class ViewUtils {

    /**
     * The channel, from the manifest meta-data UMENG_CHANNEL ("" when missing).
     */
    public static String getAppMetaData(Context context) {
        return AppKitUtil.getAppMetaData(context, "UMENG_CHANNEL");
    }
}
